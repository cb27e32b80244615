/*
 * Callbacks for when a PIN dialog unlocks or is cancelled.
 */
package com.telraren.eitvplay.util;

public interface ParentalControlListener {
    void onPinUnlocked();
    void onCancelButtonClicked();
}
