/*
 * Wraps a list of channels in a headerless ListRow whose EPGChannelPresenter draws each channel
 * using the cached guide. The presenter is kept so collapseItems can ask it to collapse its items.
 * Binding an item does nothing.
 */
package com.telraren.eitvplay.widgets;

import android.content.Context;

import androidx.leanback.widget.ListRow;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GuideCached;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.player.players.epg.EPGFragmentObjectAdapter;
import com.telraren.eitvplay.presenters.EPGChannelPresenter;
import com.telraren.eitvplay.presenters.GridItemPresenter;

import java.util.List;

public class EPGListRow implements GridItemPresenter.OnBindListener{
    private ListRow listRow;
    private EPGFragmentObjectAdapter adapter;
    EPGChannelPresenter presenter;

    public EPGListRow(Context context, List<ChannelInfo> channelInfoList, GuideCached guideCache, Instance instance) {
        this.presenter = new EPGChannelPresenter(context, this, guideCache);
        adapter = new EPGFragmentObjectAdapter(presenter);

        // Channels are inserted at 0 in their list order.
        adapter.addAll(0, channelInfoList);

        listRow = new ListRow(adapter);
    }

    public void collapseItems(){
        if ( this.presenter != null )
            this.presenter.colapseItems();
    }

    @Override
    public void onBind(Object item) {

    }

    public ListRow getRow() {
        return this.listRow;
    }
    /**
     * Exposes the adapter so callers can reach the channel items directly.
     */
    public EPGFragmentObjectAdapter getAdapter(){ return this.adapter; }
}
