/*
 * Fills a grid adapter with the application's allowed channel list, shown through a
 * ChannelGridPresenter that is given the position. Once the items are in place, it hides the
 * shared loading indicator. Nothing is fetched or paged here, and binding an item does nothing.
 */
package com.telraren.eitvplay.widgets;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.presenters.ChannelGridPresenter;

public class ChannelMediasGrid implements ChannelGridPresenter.OnBindListener{
    private ArrayObjectAdapter adapter;
    private Instance instance;
    /**
     * Guide whose list holds the channels to show.
     */
    private Guide channelList;

    public ChannelMediasGrid(Context context, int position) {
        instance = EitvApplication.getInstance().getCurrentInstance();
        channelList = EitvApplication.getInstance().getAllowedChannelList();
        ChannelGridPresenter grid = new ChannelGridPresenter(context, this, position);
        adapter = new ArrayObjectAdapter(grid);

        // Channels are inserted at 0 in their list order.
        adapter.addAll(0, channelList.list);

        MainActivity.showLoading(false);
    }

    public ArrayObjectAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void onBind(Object item) {}
}
