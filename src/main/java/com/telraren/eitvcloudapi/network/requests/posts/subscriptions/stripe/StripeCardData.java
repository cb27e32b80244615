/*
 * Stripe Card that forwards number, expiry and cvc to Card's constructor and carries a publicKey
 * for the caller to set.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe;

import com.stripe.android.model.Card;

public class StripeCardData extends Card {

    public String publicKey;

    public StripeCardData(String number, Integer expMonth, Integer expYear, String cvc) {
        super(number, expMonth, expYear, cvc);
    }

}
