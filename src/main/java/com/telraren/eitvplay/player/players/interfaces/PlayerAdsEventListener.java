/*
 * Callback for an ad being loaded and for an ad ending, flagging a user skip.
 */
package com.telraren.eitvplay.player.players.interfaces;

public interface PlayerAdsEventListener
{
	
	public void onAdFinished(boolean userSkiped);
	public void onAdLoaded();
	
	
}
