/*
 * Gson-bound payment reply whose success flag is read from the status key and whose coupon errors
 * arrive as a message list.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PayTVODMediaResponse implements Serializable{

    @SerializedName("status")
    public boolean success;
    @SerializedName("coupon")
    public Coupon coupon;
    @SerializedName("errors")
    public Errors errors;

    /**
     * alternate lets either a video or an audio key fill mediaInfo; if both appear, the last one
     * read wins.
     */
    @SerializedName(value = "video", alternate = "audio") public GeneralMediaInfo mediaInfo;

    public class Errors {
        @SerializedName("coupon")
        public List<String> coupon_errors;
    }
}
