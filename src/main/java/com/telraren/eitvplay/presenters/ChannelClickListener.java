/*
 * Opens the guide screen for a channel when a view is clicked. It reads the channel from the
 * clicked view's tag, and the activity and instance from the SimpleBannerPresenter that created
 * it.
 */
package com.telraren.eitvplay.presenters;

import android.content.Intent;
import android.view.View;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvplay.activities.EpgActivity;

class ChannelClickListener implements View.OnClickListener
{
    final SimpleBannerPresenter presenter;

    ChannelClickListener(SimpleBannerPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view)
    {
        // The cast needs the tag to be a ChannelInfo, which the presenter sets on the EPG button
        // before attaching this listener.
        ChannelInfo info = (ChannelInfo) view.getTag();
        Intent i = new Intent(presenter.activity, EpgActivity.class);
        i.putExtra("instance_info", this.presenter.instance);
        i.putExtra("selected_channel_info", info);
        presenter.activity.startActivity(i);
    }
}
