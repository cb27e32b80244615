/*
 * Gson model for a user profile: avatar, name, pin flag and a nested kind with menu items and a
 * parental control level.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class Profile implements Serializable {

   @SerializedName("avatar")          public String  avatar;
   @SerializedName("profile_kind")    public ProfileKind  profile_kind;
   @SerializedName("id")              public String  id;
   @SerializedName("name")            public String  name;
   /**
    * Boxed Boolean, so it stays null when the key is absent instead of defaulting to false.
    */
   @SerializedName("pin_active")      public Boolean pin_active;

   public class ProfileKind implements Serializable {

      @SerializedName("id")              public String id;
      @SerializedName("name")            public String name;
      @SerializedName("menu_items")      public LinkedList<String> menu_items;
      @SerializedName("parental_control")public int    parental_control;

   }
}
