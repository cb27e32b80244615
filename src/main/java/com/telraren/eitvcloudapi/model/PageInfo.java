/*
 * Places one media item on a page: the media, its integer position and, as a String, the page it
 * belongs to.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PageInfo implements Serializable {
    @SerializedName("media")
    public GeneralMediaInfo media;

    @SerializedName("position")
    public int position;

    @SerializedName("page")
    public String page;
}
