/*
 * Wrapper that nests SocialUserData under a "user" key for the social sign-up body.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FormSocialUser {

    @Expose
    @SerializedName("user")
    public SocialUserData user;
}
