/*
 * One channel's entry inside GuideCached: the channel id, a thumbnail URL and its programs.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class ChannelGuideCached implements Serializable {
    @SerializedName("id")
    public String id;

    public String thumb_url;

    @SerializedName("programs")
    public LinkedList<ProgramInfo> programs;
}
