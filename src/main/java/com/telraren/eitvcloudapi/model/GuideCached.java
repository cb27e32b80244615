/*
 * Holds the "channels" array of a cached guide as ChannelGuideCached entries.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GuideCached {
    @SerializedName("channels")
    public List<ChannelGuideCached> list;
}
