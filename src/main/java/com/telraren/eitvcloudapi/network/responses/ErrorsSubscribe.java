/*
 * Error tree whose coupon entry lists its messages under the JSON key FIELD; this inner Coupon is
 * a different class from the top-level Coupon.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorsSubscribe {

    @SerializedName("coupon")
    public Coupon coupon;

    public class Coupon {
        @SerializedName("FIELD")
        public List<String> field;
    }

}
