/*
 * Gson maps an access-code response here: "status" fills success, "errors" holds per-field
 * messages, and user_group_id comes back alongside.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AccessCode implements Serializable {
    @SerializedName("status")
    public boolean success;

    @SerializedName("errors")
    public ValidationErrors validationErrors;

    @SerializedName("user_group_id")
    public String user_group_id;

    public String code;

    /**
     * Only the "code" key of the errors object is read; each list entry is one message.
     */
    public class ValidationErrors {
        @SerializedName("code")
        public List<String> errors;
    }
}
