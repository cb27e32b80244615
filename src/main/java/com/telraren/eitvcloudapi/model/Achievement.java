/*
 * Holds one achievement parsed by Gson; properties is a list of Property entries, and points
 * defaults to 0 when the key is absent.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Achievement implements Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("type")
    public String type;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("html_description")
    public String html_description;

    @SerializedName("points")
    public int points;

    @SerializedName("properties")
    public List<Property> properties;

    public boolean blocked;

}
