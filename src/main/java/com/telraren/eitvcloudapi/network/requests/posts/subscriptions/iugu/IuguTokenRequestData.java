/*
 * Payment-token request body whose JSON keys are fixed by SerializedName; method starts as
 * credit_card and test as false until the caller changes them.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IuguTokenRequestData {

    @SerializedName("test")
    @Expose
    public boolean test;
    @SerializedName("method")
    @Expose
    public String method = "credit_card";
    @SerializedName("data")
    @Expose
    public IuguCardData data;
    @SerializedName("account_id")
    @Expose
    public String account_id;

}
