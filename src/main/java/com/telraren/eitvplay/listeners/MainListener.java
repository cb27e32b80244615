/*
 * Host callbacks for menu focus, empty home and item clicks; isMenuFocused defaults to false.
 */
package com.telraren.eitvplay.listeners;

public interface MainListener {
    default boolean isMenuFocused(){
        return false;
    }
    void setMenuFocus(boolean requestFocus);
    void notifyEmptyHome();
    void onItemClicked(Object item);
}
