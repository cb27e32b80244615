/*
 * Wrapper that nests FormUserData under a "user" key for the JSON sign-up body.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FormUser {

    @Expose
    @SerializedName("user")
    public FormUserData user;

}
