/*
 * Reads the "embeds" array and its pagination and exposes them through the DefaultMediaList
 * accessors, the same way AudioMediaInfoList does for "audios".
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmbedMediaList extends DefaultMediaList {

    @SerializedName("embeds")
    private List<GeneralMediaInfo> mediaList;

    @SerializedName("pagination")
    private Pagination pagination;

    @Override
    public List<GeneralMediaInfo> getMediaList() {
        return mediaList;
    }

    @Override
    public Pagination getPagination() {
        return pagination;
    }
}
