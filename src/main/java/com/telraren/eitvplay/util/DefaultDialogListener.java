package com.telraren.eitvplay.util;

/**
 * Receives the button actions of CustomDialog: OK gives exit, logout or accept depending on the
 * dialog code, and cancel on the EPG exit code gives exit. Each action does nothing unless
 * overridden.
 */
public interface DefaultDialogListener {
    /**
     * Called for OK when the dialog code is neither exit nor logout.
     */
    default void onAcceptButtonClicked() {
    }

    default void onExitClicked() {
    }

    default void onLogoutClicked() {
    }
}
