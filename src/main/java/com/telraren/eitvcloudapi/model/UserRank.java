/*
 * Serializable Gson model of one ranked user entry: its position, display name, thumbnail URL and
 * point total.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserRank implements Serializable {
    @SerializedName("position")
    public int position;
    @SerializedName("name")
    public String name;
    @SerializedName("thumb_url")
    public String thumb_url;
    @SerializedName("points")
    public int points;
}
