/*
 * One channel page: the channel's details, its medias, subchannels and quizzes, plus access flags
 * for the requesting user.
 */
package com.telraren.eitvcloudapi.model;

import com.telraren.eitvcloudapi.model.quizzes.QuizzInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class Channel implements Serializable {
    @SerializedName("channel")
    public ChannelInfo channelInfo;

    @SerializedName("medias")
    public LinkedList<GeneralMediaInfo> medias;

    @SerializedName("subchannels")
    public LinkedList<SubChannelInfo> subchannels;

    @SerializedName("quizzes")
    public LinkedList<QuizzInfo> quizzes;

    /**
     * Two pagination objects arrive side by side, one under "pagination" and a separate one under
     * "quiz_pagination".
     */
    @SerializedName("pagination")
    public Pagination pagination;

    @SerializedName("quiz_pagination")
    public Pagination quiz_pagination;

    /**
     * These booleans fall back to false when the response omits them.
     */
    @SerializedName("parental_permission_required")
    public boolean parental_permission_required;

    @SerializedName("subscribed")
    public boolean subscribed;

    @SerializedName("restricted")
    public boolean restricted;
}
