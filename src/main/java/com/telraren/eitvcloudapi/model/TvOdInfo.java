package com.telraren.eitvcloudapi.model;

/**
 * A user's TVOD, shaped like a SubscriptionInfo.
 */
public class TvOdInfo extends SubscriptionInfo {
}
