/*
 * Login body with credentials serialized as "login" and "password". Both are set only in the
 * constructor.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.google.gson.annotations.SerializedName;

public class LoginData {

    @SerializedName("login")
    String login;

    @SerializedName("password")
    String password;

    public LoginData(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
