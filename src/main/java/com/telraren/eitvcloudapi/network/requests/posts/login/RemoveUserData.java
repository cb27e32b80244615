package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a user removal, confirmed by the user's password.
 */
public class RemoveUserData {

    /**
     * Confirms the removal; the password is sent as given, with no hashing here.
     */
    @SerializedName("password")
    String password;

    public RemoveUserData(String password) {
        this.password = password;
    }
}
