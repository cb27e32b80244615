/*
 * Describes a single channel: identity, schedule window, live-stream settings, access flags and
 * display data, all filled by Gson except homerunGuideId, whose initializer keeps it non-null even
 * when nothing sets it.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class ChannelInfo implements Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("live_stream_soldatec")
    public String live_stream_soldatec;

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public String type;

    /**
     * The live_stream_* fields describe what the channel streams live; they are plain Strings with
     * no set of allowed values enforced here.
     */
    @SerializedName("live_stream_media_id")
    public String live_stream_media_id;

    @SerializedName("live_stream_media_type")
    public String live_stream_media_type;

    @SerializedName("promote")
    public boolean promote;

    @SerializedName("demote")
    public boolean demote;

    @SerializedName("collection")
    public String collection;

    @SerializedName("thumb_url")
    public String thumb_url;

    /**
     * start and end stay as raw Strings; no date parsing happens in this class.
     */
    @SerializedName("start")
    public String start;

    @SerializedName("end")
    public String end;

    @SerializedName("security")
    public String security;

    @SerializedName("subscribed")
    public boolean subscribed;

    @SerializedName("audio_only")
    public boolean audio_only;

    @SerializedName("description")
    public String description;

    @SerializedName("html_description")
    public String html_description;

    /**
     * parental_rating is an int here, while GeneralMediaInfo reads the same key as a String; a
     * non-numeric value makes Gson fail the whole parse.
     */
    @SerializedName("parental_rating")
    public int parental_rating;

    @SerializedName("has_dvr")
    public boolean has_dvr;

    @SerializedName("live_stream_media_url")
    public String live_stream_media_url;

    @SerializedName("live_stream_type")
    public String live_stream_type;

    @SerializedName("live_stream_event_type")
    public String live_stream_event_type;

    @SerializedName("parental_permission_required")
    public boolean parental_permission_required;

    @SerializedName("properties")
    public LinkedList<Property> properties;

    @SerializedName("live_linear")
    public boolean live_linear;

    /**
     * programs is a single Program object, not a list like the programs field in ChannelGuide.
     */
    @SerializedName("programs")
    public Program programs;

    // Custom field, not retrieved from json response

    public String homerunGuideId="";
    @SerializedName("terminated")
    public boolean terminated;


}
