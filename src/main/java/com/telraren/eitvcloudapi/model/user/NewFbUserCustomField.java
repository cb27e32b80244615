/*
 * Gson body for a new social-login user with custom fields. Unlike most models here it does not
 * implement Serializable.
 */
package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.customfields.CustomField;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewFbUserCustomField {


    @SerializedName("user")
    public UserInfo newFacebookUser;

    @SerializedName("custom_fields")
    public List<CustomField> custom_fields;


}
