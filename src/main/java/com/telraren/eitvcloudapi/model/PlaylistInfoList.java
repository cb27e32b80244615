/*
 * Maps the playlists and pagination keys onto private fields and exposes them through the
 * DefaultMediaList getters, so callers handle it like other media lists.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaylistInfoList extends DefaultMediaList {

   @SerializedName("playlists")      private List<GeneralMediaInfo> mediaList;
   @SerializedName("pagination")     private Pagination pagination;

   @Override
   public List<GeneralMediaInfo> getMediaList() {
      return mediaList;
   }

   @Override
   public Pagination getPagination() {
      return pagination;
   }

}
