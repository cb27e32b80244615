/*
 * Gson body for a view statistics post from a playlist: the action, the position played, a time
 * value and the playlist id, each serialized under its annotated key.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.SerializedName;

/**
 * MediaViewsStringData with the time value added.
 */
public class NewMediaViewsStringData {

    @SerializedName("action")
    String action;

    @SerializedName("played")
    long played;

    @SerializedName("time")
    long time;

    @SerializedName("playlist_id")
    String playlist_id;

    public NewMediaViewsStringData(String action, long played, long time, String playlist_id) {
        this.action = action;
        this.played = played;
        this.time = time;
        this.playlist_id = playlist_id;
    }
}
