/*
 * Gson-bound subscribe reply with a boolean status, the user_group_id and an ErrorsSubscribe whose
 * coupon messages come from FIELD.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

public class SubscribeUserCouponResponse {

    @SerializedName("status")
    public boolean status;
    @SerializedName("errors")
    public ErrorsSubscribe errors;
    @SerializedName("user_group_id")
    public String user_group_id;

}
