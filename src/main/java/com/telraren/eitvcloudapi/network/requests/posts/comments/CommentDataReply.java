package com.telraren.eitvcloudapi.network.requests.posts.comments;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a reply to the comment reply_id.
 */
public class CommentDataReply {

    /**
     * Id of the comment being answered, sent as text beside the reply.
     */
    @SerializedName("reply_id")
    String reply_id;

    @SerializedName("value")
    String value;

    public CommentDataReply(String reply_id, String value) {
        this.reply_id = reply_id;
        this.value = value;
    }
}
