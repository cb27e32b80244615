/*
 * Extends the shared GeneralMediaInfo fields with a realtime flag, a live stream media type and a
 * live linear flag.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

public class PageMediaItem extends GeneralMediaInfo {

   @SerializedName("realtime")                        public boolean realtime;
   @SerializedName("live_stream_media_type")          public String live_stream_media_type;
   @SerializedName("live_linear")                     public boolean live_linear;

}
