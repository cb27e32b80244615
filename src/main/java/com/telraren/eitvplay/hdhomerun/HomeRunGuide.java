/*
 * One program of an HDHomeRun channel guide as parsed from JSON, with start and end dates kept as
 * strings.
 */
package com.telraren.eitvplay.hdhomerun;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeRunGuide implements Serializable {
    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("start_date")
    public String start_date;

    @SerializedName("end_date")
    public String end_date;
}
