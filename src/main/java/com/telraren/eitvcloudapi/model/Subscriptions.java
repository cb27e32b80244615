/*
 * Paged list of subscriptions that pairs SubscriptionInfo entries with pagination for later pages.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Subscriptions {

   @SerializedName("subscriptions")   public List<SubscriptionInfo> subscriptions;
   @SerializedName("pagination")      public Pagination pagination;
}
