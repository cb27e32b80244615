/*
 * Receives the notes Notifier dispatches, as receiver name, key and a message that may be null.
 */
package com.telraren.eitvplay.player.players.soldatec;

public interface INotifyListener {
    public void notify(String _receiver, String _key, String _msg);
}
