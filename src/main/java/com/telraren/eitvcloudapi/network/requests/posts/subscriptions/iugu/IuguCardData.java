package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu;

/**
 * Card sent under "data" in a card-token request; nothing here fills it yet.
 */
public class IuguCardData {
}
