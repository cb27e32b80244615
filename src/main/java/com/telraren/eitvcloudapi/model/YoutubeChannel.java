/*
 * Gson model of a YouTube API list response that keeps only each item's "id" object, so a video id
 * is read as items.get(i).item.videoId, alongside its kind.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class YoutubeChannel implements Serializable{

    @SerializedName("items")
    public LinkedList<YoutubeItem> items;

    public class YoutubeItem implements Serializable{
        @SerializedName("id")
        public Item item;

        public class Item implements Serializable{
            @SerializedName("kind")
            public String kind;
            @SerializedName("videoId")
            public String videoId;
        }

    }
}
