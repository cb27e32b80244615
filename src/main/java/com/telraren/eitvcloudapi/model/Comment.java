/*
 * Wraps a single comment, whose fields sit under the "comment" key in the JSON.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Serializable {
    @SerializedName("comment")
    public CommentInfo info;

    /**
     * Used directly by CommentReplies and CommentableMedia; likes, deslikes and num_children
     * default to 0 when absent, while rating and status stay raw Strings.
     */
    public class CommentInfo implements Serializable {

        @SerializedName("id")
        public String id;

        @SerializedName("user_id")
        public String user_id;

        @SerializedName("user_name")
        public String user_name;

        @SerializedName("user_thumb_url")
        public String user_thumb_url;

        @SerializedName("content")
        public String content;

        /**
         * date and time_ago_in_words both arrive preformatted as Strings.
         */
        @SerializedName("date")
        public String date;

        @SerializedName("time_ago_in_words")
        public String time_ago_in_words;

        @SerializedName("status")
        public String status;

        @SerializedName("num_children")
        public int num_children;

        @SerializedName("likes")
        public int likes;

        @SerializedName("deslikes")
        public int deslikes;

        @SerializedName("rating")
        public String rating;

    }
}
