/*
 * Gson-mapped page of videos that fulfils the DefaultMediaList contract: getMediaList returns the
 * list read from "videos", and getPagination returns the "pagination" object.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoMediaInfoList extends DefaultMediaList{

    @SerializedName("videos")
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
