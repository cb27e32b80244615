/*
 * Gson body for registering a regular user: the "user" info and a "custom_fields" list.
 */
package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.customfields.CustomField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewRegularUser implements Serializable {

    @SerializedName("user")
    public UserInfo newUserInfo;

    @SerializedName("custom_fields")
    public List<CustomField> custom_fields;


}
