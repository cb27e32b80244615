/*
 * Adds a channel click, with an integer direction, to the program click callback.
 */
package com.telraren.eitvplay.player.players.epg.epg;

import com.telraren.eitvcloudapi.model.ChannelInfo;

public interface MultiEpgClickListener extends EpgProgramClickListener {

    void onEpgChannelClick(ChannelInfo channelInfo, int direction);
}
