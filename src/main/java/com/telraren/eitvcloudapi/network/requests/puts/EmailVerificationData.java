package com.telraren.eitvcloudapi.network.requests.puts;

import com.google.gson.annotations.SerializedName;

/**
 * Body carrying the e-mail verification code.
 */
public class EmailVerificationData {

    /**
     * Kept as text, so a code with leading zeros is sent unchanged.
     */
    @SerializedName("code")
    String code;

    public EmailVerificationData(String code) {
        this.code = code;
    }
}
