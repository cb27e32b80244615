package com.telraren.eitvcloudapi.network.requests.puts;

import com.google.gson.annotations.SerializedName;

/**
 * Body that replaces the payment method of a subscription.
 */
public class ChangeCreditCardData {

    /**
     * Replaces the subscription's payment method as a whole, sent as the given text.
     */
    @SerializedName("payment_method")
    String payment_method;

    public ChangeCreditCardData(String payment_method) {
        this.payment_method = payment_method;
    }
}
