package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.SerializedName;

/**
 * Body sent as {"code": ...} to redeem an access code.
 */
public class AccessCodeData {

    @SerializedName("code")
    String code;

    /**
     * The code is sent as given; nothing here trims or checks it.
     */
    public AccessCodeData(String code) {
        this.code = code;
    }
}
