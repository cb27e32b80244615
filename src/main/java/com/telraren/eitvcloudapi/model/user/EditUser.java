/*
 * Request body pairing a user's info with a custom-field list. Gson writes them under the keys
 * "user" and "custom_fields".
 */
package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.customfields.CustomField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EditUser implements Serializable {

    @SerializedName("user")
    public UserInfo userInfo;

    @SerializedName("custom_fields")
    public List<CustomField> custom_fields;

    /**
     * Stores both references as given; the list is not copied, so later changes by the caller show
     * up in this object.
     */
    public EditUser(UserInfo userInfo, List<CustomField> custom_fields) {
        this.userInfo = userInfo;
        this.custom_fields = custom_fields;
    }
}
