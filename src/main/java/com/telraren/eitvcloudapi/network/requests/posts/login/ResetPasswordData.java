package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a password reset request for the given user.
 */
public class ResetPasswordData {

    /**
     * Sent under the JSON key "user"; nothing here checks its format.
     */
    @SerializedName("user")
    String user;

    public ResetPasswordData(String user) {
        this.user = user;
    }
}
