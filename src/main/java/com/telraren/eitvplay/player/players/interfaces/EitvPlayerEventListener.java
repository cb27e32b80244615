/*
 * Callback contract for playback events, from start, pause, error and finish to seeks, position
 * updates, user-limit notices and program end.
 */
package com.telraren.eitvplay.player.players.interfaces;

public interface EitvPlayerEventListener
{
	void onPlaybackStart();
	void onPlaybackPaused();
	void onPlaybackError(String message);
	void onPlaybackFinish();
	void onExitRequired();
	void verifyKeepWatching();
	void onDisconnectAllUsers();
	void onSeekProcessed();
	void onPostRollStarted();
	/**
	 * The position arrives as a long, but the duration arrives as an int.
	 */
	void onPositionChange(long newPosition, int duration);
	void onTooMuchUsers();
	void onProgramFinished(boolean hasNext);
}
