/*
 * Gson model for a scheduled program's details: identity, title and colors, start and end times,
 * counters for views, likes, dislikes, comments and impressions, channel link, custom properties
 * and permission flags. Every field is public and is filled straight from the JSON key in its
 * annotation.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProgramInfo implements Serializable {

   @SerializedName("id")                  public String id;
   @SerializedName("title")               public String title;
   @SerializedName("color")               public String color;
   /**
    * The date, start and end values stay raw strings; no parsing happens here.
    */
   @SerializedName("date")                public String date;
   @SerializedName("type")                public String type;
   @SerializedName("name")                public String name;
   @SerializedName("end")                 public String end;
   @SerializedName("url")                 public String url;
   @SerializedName("views")               public int views;
   @SerializedName("likes")               public int likes;
   @SerializedName("start")               public String start;
   /**
    * allDay and textColor use camelCase JSON keys, unlike most keys in this class.
    */
   @SerializedName("allDay")              public boolean allDay;
   /**
    * The JSON key is spelled deslikes, and the annotation must match it exactly or the count stays
    * 0.
    */
   @SerializedName("deslikes")            public int deslikes;
   @SerializedName("comments")            public int comments;
   @SerializedName("textColor")           public String textColor;
   @SerializedName("thumb_url")           public String thumb_url;
   @SerializedName("recurring")           public boolean recurring;
   @SerializedName("channel_id")          public String channel_id;
   /**
    * Custom field values, each a Property that links a value to a custom field id.
    */
   @SerializedName("properties")          public List<Property> properties;
   @SerializedName("collection")          public String collection;
   @SerializedName("has_dvr")             public boolean has_dvr;
   @SerializedName("impressions")         public int impressions;
   @SerializedName("terminated")          public boolean terminated;
   @SerializedName("description")         public String description;
   @SerializedName("comment_perm")        public boolean comment_perm;
   @SerializedName("rating_perm")         public boolean rating_perm;
   @SerializedName("time_ago_in_words")   public String time_ago_in_words;

}
