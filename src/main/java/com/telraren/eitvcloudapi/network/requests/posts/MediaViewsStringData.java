/*
 * Gson body for a view statistics post about a media played from a playlist: action, position
 * played and the playlist id, each under its annotated key.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.SerializedName;

/**
 * View statistics body for a media played inside a playlist.
 */
public class MediaViewsStringData {

    @SerializedName("action")
    String action;

    @SerializedName("played")
    long played;

    @SerializedName("playlist_id")
    String playlist_id;

    public MediaViewsStringData(String action, long played, String playlist_id) {
        this.action = action;
        this.played = played;
        this.playlist_id = playlist_id;
    }
}
