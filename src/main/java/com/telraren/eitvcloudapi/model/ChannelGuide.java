/*
 * Holds the "programs" array of a channel's guide as ProgramInfo entries.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

public class ChannelGuide {
    @SerializedName("programs")
    public LinkedList<ProgramInfo> programs;
}
