/*
 * Reads the tvod key as a list of SubscriptionInfo entries.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TvOdUser {

   @SerializedName("tvod")   public List<SubscriptionInfo> tvod;

}
