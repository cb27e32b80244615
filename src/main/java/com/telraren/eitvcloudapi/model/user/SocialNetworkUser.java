/*
 * Reads the JSON keys "user" and "custom_fields" as booleans; FbUserDeserializer returns it.
 */
package com.telraren.eitvcloudapi.model.user;

import com.google.gson.annotations.SerializedName;

public class SocialNetworkUser {



    @SerializedName("user")
    public boolean is_user;

    @SerializedName("custom_fields")
    public boolean have_custom_fields;
}
