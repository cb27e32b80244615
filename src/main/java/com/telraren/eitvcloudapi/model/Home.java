/*
 * Collects the home response's medias, channels, quizzes and user groups in one object, with a
 * single pagination object for them all.
 */
package com.telraren.eitvcloudapi.model;

import com.telraren.eitvcloudapi.model.quizzes.QuizzInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class Home implements Serializable {
    @SerializedName("medias")
    public LinkedList<GeneralMediaInfo> medias;

    @SerializedName("channels")
    public LinkedList<ChannelInfo> channels;

    @SerializedName("quizzes")
    public LinkedList<QuizzInfo> quizzes;

    @SerializedName("user_groups")
    public LinkedList<UserGroupInfo> userGroups;

    @SerializedName("pagination")
    public Pagination pagination;
}
