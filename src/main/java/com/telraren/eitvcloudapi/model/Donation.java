/*
 * One donation: its id, name, status, integer value, payment method and the id and type of the
 * thing donated to.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Donation implements Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("status")
    public String status;

    /**
     * value is an int, so a fractional JSON amount fails to parse.
     */
    @SerializedName("value")
    public int value;

    @SerializedName("donatable_id")
    public String donatable_id;

    @SerializedName("donatable_type")
    public String donatable_type;

    @SerializedName("payment_method")
    public String payment_method;

}
