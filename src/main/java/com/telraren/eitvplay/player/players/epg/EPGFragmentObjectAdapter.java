package com.telraren.eitvplay.player.players.epg;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

/**
 * Leanback adapter of the player's channel list.
 */
public class EPGFragmentObjectAdapter extends ArrayObjectAdapter {

    /**
     * Items are drawn by the given presenter; the list starts empty.
     */
    public EPGFragmentObjectAdapter(Presenter presenter) {
        super(presenter);
    }
}
