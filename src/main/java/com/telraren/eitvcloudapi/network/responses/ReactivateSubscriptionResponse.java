package com.telraren.eitvcloudapi.network.responses;

/**
 * Reply to a subscription reactivation.
 */
public class ReactivateSubscriptionResponse {
}
