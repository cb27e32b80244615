package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

/**
 * Payer address sent inside a subscription request body; nothing here fills it yet.
 */
public class Address {
}
