/*
 * Single-method callback reporting which Epg navigation element was clicked, by index.
 */
package com.telraren.eitvplay.player.players.interfaces;

public interface EpgNavigationClickListener
{
	public void onEpgNavigationElementClicked( int index);
}
