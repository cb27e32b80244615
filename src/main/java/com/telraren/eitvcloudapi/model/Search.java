/*
 * Search results with two lists, media and channels, each paired with its own pagination so that
 * either can advance separately.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

public class Search {

   @SerializedName("medias")    public LinkedList<GeneralMediaInfo>    medias;

   @SerializedName("pagination")    public Pagination   pagination;

   @SerializedName("channels")       public LinkedList<ChannelInfo>    channels;

   @SerializedName("channel_pagination")    public Pagination   channel_pagination;

}
