/*
 * Holds a page of channels under "channels" together with the pagination for that page.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelInfoList {
    @SerializedName("channels")
    public List<ChannelInfo> list;

    @SerializedName("pagination")
    public Pagination pagination;
}
