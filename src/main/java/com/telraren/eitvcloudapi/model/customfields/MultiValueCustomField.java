/*
 * One option of a choice custom field: its text in en, es and pt, plus a parent_value string.
 */
package com.telraren.eitvcloudapi.model.customfields;

import com.google.gson.annotations.SerializedName;

public class MultiValueCustomField {
    @SerializedName("en")
    public String en;
    @SerializedName("es")
    public String es;
    @SerializedName("pt")
    public String pt;

    @SerializedName("parent_value")
    public String parent_value;
}
