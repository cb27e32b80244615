/*
 * Base of GeneralMedia and EventMedia, holding a media's rating, a page of comments and its
 * parental flag.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class CommentableMedia implements Serializable {

    @SerializedName("rating")
    public String rating;

    @SerializedName("comments")
    public LinkedList<Comment.CommentInfo> comments;

    /**
     * Maps the "pagination" key; subclasses must not declare another field with a JSON name
     * already used here, or Gson rejects the class.
     */
    @SerializedName("pagination")
    public Pagination comments_pagination;

    @SerializedName("parental_permission_required")
    public boolean parental_permission_required;

}
