/*
 * Shows the channel list as a single-column leanback grid whose adapter is built by EPGListRow
 * from the guide's channels, the cached guide and the instance. The three setters only store
 * values and onCreate reads them, so they must be called before the fragment is created; a guide
 * set afterwards does not change the list.
 */
package com.telraren.eitvplay.player.players.epg;

import android.os.Bundle;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.FocusHighlight;

import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.GuideCached;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.widgets.CustomVerticalGridPresenter;
import com.telraren.eitvplay.widgets.EPGListRow;

/**
 * The player's channel list: one column of the guide's channels, each with its programme now and
 * next from the cached guide. The host listens for clicks and selects the playing channel.
 */
public class EpgChannelFragment extends VerticalGridSupportFragment {

    private Guide guideChannelList;
    private GuideCached guideCached;
    private Instance instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No zoom on focus, no shadow and one column turn the grid into a plain vertical list.
        CustomVerticalGridPresenter gridPresenter = new CustomVerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_NONE,
                CustomVerticalGridPresenter.TYPE_EPG_CHANNEL);
        gridPresenter.setShadowEnabled(false);
        gridPresenter.setNumberOfColumns(1);
        setGridPresenter(gridPresenter);
        // Without a guide the grid gets no adapter and stays empty; this is the only place the
        // adapter is set.
        if (guideChannelList != null)
            setAdapter(new EPGListRow(getActivity(), guideChannelList.list, guideCached, instance).getAdapter());
    }

    public void setGuideChannelList(Guide guideChannelList) {
        this.guideChannelList = guideChannelList;
    }

    public void setGuideCached(GuideCached guideCached) {
        this.guideCached = guideCached;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }
}
