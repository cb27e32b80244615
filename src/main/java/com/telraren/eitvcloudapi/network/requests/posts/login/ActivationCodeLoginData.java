package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the activation polling: the code shown on screen.
 */
public class ActivationCodeLoginData {

    @SerializedName("code")
    String code;

    /**
     * Sent as given on each poll; nothing here checks the code.
     */
    public ActivationCodeLoginData(String code) {
        this.code = code;
    }
}
