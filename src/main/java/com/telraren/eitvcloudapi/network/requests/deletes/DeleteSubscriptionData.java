package com.telraren.eitvcloudapi.network.requests.deletes;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a subscription cancellation: the cancellation code.
 */
public class DeleteSubscriptionData {

    /**
     * Gson writes package-private fields too; the annotation fixes the JSON key.
     */
    @SerializedName("cancellation_code")
    String cancellation_code;

    public DeleteSubscriptionData(String cancellation_code) {
        this.cancellation_code = cancellation_code;
    }
}
