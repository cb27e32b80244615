/*
 * Gson-bound audio payment reply: a boolean status, a Coupon, the audio GeneralMediaInfo, and
 * errors.audio, whose messages come from the FIELD key.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PayTVODAudiosResponse {

    @SerializedName("status")
    public boolean status;
    @SerializedName("coupon")
    public Coupon coupon;
    @SerializedName("errors")
    public Errors errors;

    /**
     * Package-private, unlike the other fields, so only code in this package can read it.
     */
    @SerializedName("audio")
    GeneralMediaInfo audio;

    public class Errors implements Serializable {
        @SerializedName("audio")
        public Audio audio;
    }

    public class Audio implements Serializable {
        @SerializedName("FIELD")
        List<String> error_message;
    }

}
