package com.telraren.eitvplay.player.players.epg;

/**
 * Lets a player's controls open the overlays of its host: the programme guide and the channel
 * list, and go back to the live programme.
 */
public interface EPGVisibilityListener {

    /**
     * setVisible true shows the programme guide; false hides it.
     */
    void setEpgFragmentVisibility(boolean setVisible);

    /**
     * The same, for the channel list.
     */
    void setFragmentVisibility(boolean setVisible);

    void onExitButtonClicked();

    void onLiveButtonClicked();
}
