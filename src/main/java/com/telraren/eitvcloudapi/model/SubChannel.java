/*
 * A subchannel response: its info, its media list and that list's pagination.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class SubChannel implements Serializable {

   @SerializedName("subchannel")          public SubChannelInfo subChannelInfo;
   @SerializedName("medias")              public LinkedList<GeneralMediaInfo> medias;
   @SerializedName("pagination")          public Pagination pagination;
   /**
    * Has no SerializedName, so it stays null unless code assigns it or the JSON has a
    * rootChannelInfo key.
    */
   public ChannelInfo                     rootChannelInfo;
}
