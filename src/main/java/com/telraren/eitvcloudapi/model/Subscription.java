/*
 * Wraps the subscription key of a response around its SubscriptionInfo details.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

public class Subscription {

   @SerializedName("subscription")    public SubscriptionInfo info;
}
