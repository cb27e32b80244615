/*
 * Gson model for one slider entry: the member it points to, a link, an image and its metadata.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SliderItems implements Serializable {

   @SerializedName("member_type")   public String memberType;

   @SerializedName("member_id")     public String memberId;

   @SerializedName("url")           public String url;

   @SerializedName("image_url")     public String image_url;

   @SerializedName("image_metadata")    public ImageMetadata image_metadata;

   /**
    * Has no SerializedName, so Gson fills it only from a validUrl key; otherwise it keeps its
    * initial true.
    */
   public boolean validUrl = true;

}
