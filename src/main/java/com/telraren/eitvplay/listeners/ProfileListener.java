/*
 * Single callback fired when a profile has been chosen.
 */
package com.telraren.eitvplay.listeners;

public interface ProfileListener {
    void onProfileSelected();
}
