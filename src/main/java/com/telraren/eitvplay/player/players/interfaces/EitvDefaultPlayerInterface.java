/*
 * Declares what a player exposes: ad and live-stream state, current and total time, user-count
 * notices, and progress-bar display.
 */
package com.telraren.eitvplay.player.players.interfaces;

public interface EitvDefaultPlayerInterface
{
	
	public boolean isPlayingAds();
	
	public long getCurrentTime();
	
	public void notifyTooManyUSers();
	public void notifyDisconnectUser();
	
	public long getTotalTime();
	
	public boolean isLiveStreamMedia();
	public void showProgressBar();
	
}
