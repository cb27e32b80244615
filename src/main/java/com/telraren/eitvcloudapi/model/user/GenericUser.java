/*
 * Holder for a user and their custom fields. GenericUserDeserializer builds it by hand instead of
 * Gson binding it field by field.
 */
package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.customfields.CustomField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class GenericUser implements Serializable {

    @SerializedName("user")
    public UserInfo userInfo;
    /**
     * Unannotated, so plain Gson would use the key "custom_fields", which matches the field name.
     */
    public LinkedList<CustomField> custom_fields;

    public GenericUser(UserInfo userInfo, LinkedList<CustomField> custom_fields) {
        this.userInfo = userInfo;
        this.custom_fields = custom_fields;
    }
}
