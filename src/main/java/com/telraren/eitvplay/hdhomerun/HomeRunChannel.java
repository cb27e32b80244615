package com.telraren.eitvplay.hdhomerun;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the device lineup; Gson maps the capitalised JSON keys to these fields.
 */
public class HomeRunChannel implements Serializable {
    @SerializedName("AudioCodec")
    public String audioCodec;

    /**
     * DRM and HD are numeric flags, not booleans.
     */
    @SerializedName("DRM")
    public int drmFlag;

    @SerializedName("GuideName")
    public String guideName;

    @SerializedName("GuideNumber")
    public String guideNumber;

    @SerializedName("HD")
    public int hdFlag;

    @SerializedName("URL")
    public String url;

    @SerializedName("VideoCodec")
    public String videoCodec;
}
