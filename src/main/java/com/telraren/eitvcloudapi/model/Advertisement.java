/*
 * Describes one ad attached to a media item, with its tag URL, its duration and where it plays.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Advertisement implements Serializable {

    /**
     * Named display values; ad_display is read as a free String, so nothing here restricts it to
     * these two.
     */
    public static final String AD_DISPLAY_PRE_ROLL = "preroll";
    public static final String AD_DISPLAY_POST_ROLL = "postroll";

    @SerializedName("ad_id")
    public int ad_id;

    @SerializedName("ad_tv_tag_url")
    public String ad_tv_tag_url;

    @SerializedName("ad_duration")
    public int ad_duration;

    @SerializedName("ad_display")
    public String ad_display;

    @SerializedName("ad_inventory_type")
    public String ad_inventory_type;
}
