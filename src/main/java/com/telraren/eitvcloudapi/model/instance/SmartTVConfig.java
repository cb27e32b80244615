/*
 * Holds the store version strings for Fire TV and Android TV, which InstanceInfo parses as ints
 * when comparing build numbers.
 */
package com.telraren.eitvcloudapi.model.instance;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SmartTVConfig implements Serializable {

   @SerializedName("amazon_firetv_version")
   public String amazon_firetv_version;

   @SerializedName("android_tv_version")
   public String android_tv_version;

}
