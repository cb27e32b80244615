/*
 * Request body for the parental-control PIN endpoint, serialized by Gson as a single "pin" field.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.SerializedName;

public class ParentalControlPin {

    @SerializedName("pin")
    String pin;

    public ParentalControlPin(String pin) {
        this.pin = pin;
    }
}
