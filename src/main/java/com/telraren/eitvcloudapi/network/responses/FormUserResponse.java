/*
 * Extends DefaultStatusResponse with an errors tree in which errors.user carries message lists for
 * name, email and password, and a missing key leaves its list null. Properties pairs a
 * custom_field_id with an Error whose value list holds that field's messages.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormUserResponse extends DefaultStatusResponse {

    @SerializedName("errors")
    public Errors errors;

    public class Error {
        @SerializedName("value")
        public List<String> value;
    }

    public class Errors {
        @SerializedName("user")
        public User user;
    }

    public class Properties {
        @SerializedName("custom_field_id")
        public String custom_field_id;
        @SerializedName("errors")
        public Error errors;
    }

    public class User {
        @SerializedName("name")
        public List<String> name;
        @SerializedName("email")
        public List<String> email;
        @SerializedName("password")
        public List<String> password;
    }
}
