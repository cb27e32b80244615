/*
 * Gson-mapped core user record with identity, login flags, profile data, settings and properties.
 * Primitive booleans read false when their keys are absent.
 */
package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.Property;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {


    @SerializedName("collection")
    public String collection;
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("email")
    public String email;
    @SerializedName("name")
    public String name;
    @SerializedName("facebook")
    public boolean facebook;
    @SerializedName("google")
    public boolean google;

    @SerializedName("thumb_url")
    public String thumb_url;
    @SerializedName("user_file")
    public String user_file;
    @SerializedName("language")
    public String language;
    @SerializedName("soldatec")
    public String soldatec;

    @SerializedName("guest")
    public boolean guest;

    @SerializedName("permission")
    public String permission;

    /**
     * Kept as the raw JSON string; nothing here parses it into a date.
     */
    @SerializedName("parental_control_pin_expiration")
    public String parental_control_pin_expiration;

    @SerializedName("email_unsubscribed")
    public boolean email_unsubscribed;

    @SerializedName("properties")
    public List<Property> properties;

    /**
     * A String, so leading zeros such as "0042" are kept.
     */
    @SerializedName("payment_card_last_4_digits")
    public String payment_card_last_4_digits;


}
