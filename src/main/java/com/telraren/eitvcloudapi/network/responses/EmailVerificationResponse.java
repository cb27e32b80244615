/*
 * Gson-bound status and error, both kept as raw strings with no success check.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

public class EmailVerificationResponse {

    @SerializedName("error")
    public String error;
    @SerializedName("status")
    public String status;

}
