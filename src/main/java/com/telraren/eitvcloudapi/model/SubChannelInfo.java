/*
 * Gson model for a subchannel's id, type, name, collection and custom properties.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SubChannelInfo implements Serializable {

   @SerializedName("id")             public String id;
   @SerializedName("type")           public String type;
   @SerializedName("name")           public String name;
   @SerializedName("collection")     public String collection;
   /**
    * Package-private, unlike the other fields, so only code in this package can read the list.
    */
   @SerializedName("properties")     List<Property> properties;

}
