/*
 * Reads the "audios" array and its pagination, and hands both out through the DefaultMediaList
 * accessors, so callers holding the base type read audio lists the same way as embed and event
 * lists.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AudioMediaInfoList extends DefaultMediaList {

    @SerializedName("audios")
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
