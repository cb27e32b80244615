/*
 * Lets a component ask its host to show or hide loading.
 */
package com.telraren.eitvplay.listeners;

public interface LoadingListener {
    void showLoading(boolean show);
}
