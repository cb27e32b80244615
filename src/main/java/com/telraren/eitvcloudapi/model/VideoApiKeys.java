/*
 * Serializable Gson model holding the Vimeo and YouTube API key strings read from JSON.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoApiKeys implements Serializable{
    @SerializedName("vimeo_api_key")
    public String vimeo_api_key;
    @SerializedName("youtube_api_key")
    public String youtube_api_key;
}
