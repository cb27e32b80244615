/*
 * Gson body for a view statistics post: the action, the position played, a time value and the
 * completed flag, each serialized under the key its annotation names.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.SerializedName;

/**
 * MediaViewsBooleanData with the time value added.
 */
public class NewMediaViewsBooleanData {

    @SerializedName("action")
    String action;

    @SerializedName("played")
    long played;

    @SerializedName("time")
    long time;

    @SerializedName("completed")
    boolean completed;

    public NewMediaViewsBooleanData(String action, long played, long time, boolean completed) {
        this.action = action;
        this.played = played;
        this.time = time;
        this.completed = completed;
    }
}
