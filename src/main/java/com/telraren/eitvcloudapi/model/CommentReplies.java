/*
 * Holds one parent comment, read straight from "comment" as a CommentInfo, with a page of its
 * child comments and their pagination.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

public class CommentReplies {
    @SerializedName("comment")
    public Comment.CommentInfo commentInfo;

    @SerializedName("children")
    public LinkedList<Comment.CommentInfo> children;

    @SerializedName("pagination")
    public Pagination pagination;
}
