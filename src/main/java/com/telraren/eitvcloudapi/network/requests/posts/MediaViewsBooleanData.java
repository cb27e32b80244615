package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.SerializedName;

/**
 * View statistics body without a playlist: action, position played and the completed flag.
 */
public class MediaViewsBooleanData {

    @SerializedName("action")
    String action;

    @SerializedName("played")
    long played;

    @SerializedName("completed")
    boolean completed;

    /**
     * This body has no playlist_id key; MediaViewsStringData covers views inside a playlist.
     */
    public MediaViewsBooleanData(String action, long played, boolean completed) {
        this.action = action;
        this.played = played;
        this.completed = completed;
    }
}
