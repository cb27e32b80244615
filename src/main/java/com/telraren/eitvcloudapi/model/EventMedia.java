/*
 * Adds the event's own media item to the comment data inherited from CommentableMedia.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventMedia extends CommentableMedia implements Serializable {
    @SerializedName("media")
    public GeneralMediaInfo media;
}
