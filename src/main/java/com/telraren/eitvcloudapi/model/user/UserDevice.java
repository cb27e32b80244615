/*
 * Body for registering a device token, with the platform fixed at construction.
 */
package com.telraren.eitvcloudapi.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserDevice implements Serializable {
    /**
     * Every instance reports "android"; the fields have no setters and are package-private, so
     * they can only be changed from this package or by Gson.
     */
    public UserDevice(String token) {
        this.token = token;
        this.platform = "android";
    }

    @SerializedName("token")
    String token;
    @SerializedName("platform")
    String platform;

}
