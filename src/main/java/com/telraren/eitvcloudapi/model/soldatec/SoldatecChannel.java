/*
 * Gson-mapped channel record holding the serviceId and company strings under matching JSON keys.
 */
package com.telraren.eitvcloudapi.model.soldatec;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SoldatecChannel implements Serializable {

    @SerializedName("serviceId")
    public String serviceId;


    @SerializedName("company")
    public String company;


}
