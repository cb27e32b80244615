/*
 * Gson body for posting a top-level comment; its text is sent under the key value.
 */
package com.telraren.eitvcloudapi.network.requests.posts.comments;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a top-level comment.
 */
public class CommentData {

    @SerializedName("value")
    String value;

    public CommentData(String value) {
        this.value = value;
    }
}
