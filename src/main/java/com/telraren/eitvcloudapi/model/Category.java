/*
 * One category response: the category's own details under "category", a page of its medias, and
 * the pagination for that page.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class Category implements Serializable {
    @SerializedName("category")
    public CategoryInfo categoryInfo;

    @SerializedName("medias")
    public LinkedList<GeneralMediaInfo> medias;

    @SerializedName("pagination")
    public Pagination pagination;

    /**
     * Also used on its own by CategoryInfoList; image_metadata carries per-size image dimensions
     * beside the plain thumb and poster URLs.
     */
    public class CategoryInfo implements Serializable {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("thumb")
        public String thumb;

        @SerializedName("thumb_url")
        public String thumb_url;

        @SerializedName("poster_url")
        public String poster_url;

        @SerializedName("image_metadata")
        public ImageMetadata image_metadata;

    }
}
