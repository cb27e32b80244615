/*
 * Account-action callbacks: logout confirmation and execution, profile list, login, exit and
 * unique-ID check.
 */
package com.telraren.eitvplay.listeners;

public interface UserActionListener {
    void logoutConfirm();
    void showProfileList();
    void goToLogin();
    void exitApplication();
    String verifyUniqueID();
    void doLogout(boolean goLogin);

}
