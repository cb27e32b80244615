/*
 * Leanback array adapter that also remembers one channel as live; setting that channel appends it
 * to the adapter's items like any other entry.
 */
package com.telraren.eitvplay.adapters;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

import com.telraren.eitvcloudapi.model.ChannelInfo;

public class ChannelFragmentObjectAdapter extends ArrayObjectAdapter {
    private ChannelInfo liveChannelItem;

    public ChannelFragmentObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    /**
     * Each call appends again, so two calls leave two entries while the getter returns only the
     * latest.
     */
    public void setLiveChannelItem(ChannelInfo liveChannelItem) {
        this.liveChannelItem = liveChannelItem;
        add(this.liveChannelItem);
    }

    public ChannelInfo getLiveChannelItem() {
        return liveChannelItem;
    }
}
