/*
 * Gson-bound status string; isSuccessful holds only when it is exactly "true", so a missing status
 * counts as failure.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

public class DeleteCommentResponse {

    @SerializedName("status")
    public String status;

    public boolean isSuccessful() {
        return status != null && status.equals("true");
    }
}
