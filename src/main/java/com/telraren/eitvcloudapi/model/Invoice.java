/*
 * One invoice: status, a double value, a raw date String and a list of InvoiceError entries.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Invoice implements Serializable {
    @SerializedName("status")
    public String status;

    @SerializedName("value")
    public double value;

    @SerializedName("date")
    public String date;

    @SerializedName("errors")
    public List<InvoiceError> errors;
}
