/*
 * Fields of a new-user form sent as JSON under user. The confirmation fields are sent as given,
 * and no matching is done here.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.requests.posts.PropertiesAttributes;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class FormUserData {

    /**
     * Custom field values keyed by strings; Gson writes the map as a JSON object, so each key
     * becomes a property name.
     */
    @Expose
    @SerializedName("properties_attributes")
    public Map<String, PropertiesAttributes> properties_attributes;
    @Expose
    @SerializedName("password_confirmation")
    public String password_confirmation;
    @Expose
    @SerializedName("password")
    public String password;
    @Expose
    @SerializedName("email_confirmation")
    public String email_confirmation;
    @Expose
    @SerializedName("email")
    public String email;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("permission")
    public String permission;
    @Expose
    @SerializedName("language")
    public String language;


}
