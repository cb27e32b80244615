/*
 * Gson model for a page of media: a page value, its PageMediaItem list and the pagination state.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class PageMedia implements Serializable {

   @SerializedName("pagination")    public Pagination pagination;

   @SerializedName("page")          public String page;

   @SerializedName("medias")        public LinkedList<PageMediaItem> medias;

}
