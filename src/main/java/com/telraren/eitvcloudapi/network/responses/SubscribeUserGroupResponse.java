/*
 * Gson-bound reply to a user-group subscribe: a boolean status, the applied Coupon, the resulting
 * UserGroupInfo and coupon errors as a message list. A missing status reads as false.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscribeUserGroupResponse {

    @SerializedName("status")
    public boolean status;
    @SerializedName("errors")
    public Errors errors;
    @SerializedName("coupon")
    public Coupon coupon;
    @SerializedName("user_group")
    public UserGroupInfo user_group;

    public class Errors {
        @SerializedName("coupon")
        public List<String> coupon_errors;
    }

}
