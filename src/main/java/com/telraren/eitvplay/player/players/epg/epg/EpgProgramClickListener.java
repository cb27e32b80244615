/*
 * Callback that receives the guide program a user confirmed for watching.
 */
package com.telraren.eitvplay.player.players.epg.epg;

import com.telraren.eitvcloudapi.model.ProgramInfo;

public interface EpgProgramClickListener {

    void onProgramClicked(ProgramInfo programInfo);
}
