/*
 * Wraps the single "key" string of an activation-code response.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

public class ActivationCode {
    @SerializedName("key")
    public String key;
}
