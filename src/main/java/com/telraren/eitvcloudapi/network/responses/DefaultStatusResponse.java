package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Shared status reply; a boolean status arrives as the text "true" or "false".
 */
public class DefaultStatusResponse {

    /**
     * Compare as text, e.g. "true".equals(status); a reply without status leaves it null.
     */
    @SerializedName("status")
    public String status;
}
