/*
 * Social login or sign-up body carrying a provider access token. It can also carry language,
 * permission and custom field values.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.requests.posts.PropertiesAttributes;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SocialUserData {

    @Expose
    @SerializedName("language")
    public String language;
    @Expose
    @SerializedName("permission")
    public String permission;
    @Expose
    @SerializedName("properties_attributes")
    public Map<String, PropertiesAttributes> properties_attributes;
    @Expose
    @SerializedName("access_token")
    public String access_token;
    @Expose
    @SerializedName("provider")
    public String provider;

    /**
     * Sets only the token and provider. Language, permission and properties_attributes stay null
     * until the caller assigns them.
     */
    public SocialUserData(String accessToken, String provider) {
        this.access_token = accessToken;
        this.provider = provider;
    }


}
