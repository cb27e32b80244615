/*
 * Gson-bound id and status; isSuccessfull is true only for the exact string "true", so null,
 * "false" or "TRUE" all count as failure.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

public class CommentMediaResponse {

    @SerializedName("id")
    public String comment_id;
    @SerializedName("status")
    public String status;

    public boolean isSuccessfull() {
        return status != null && status.equals("true");
    }

}
