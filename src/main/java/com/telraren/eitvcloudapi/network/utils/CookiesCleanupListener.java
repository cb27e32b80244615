package com.telraren.eitvcloudapi.network.utils;

/**
 * Told when the server empties remember_token_cloud, that is when it ends the session.
 */
public interface CookiesCleanupListener {
    /**
     * Takes no details: the emptied cookie is the whole signal.
     */
    void onCookiesCleanup();
}
