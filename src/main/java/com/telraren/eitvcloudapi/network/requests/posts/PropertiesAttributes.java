/*
 * Gson-mapped value for one custom field, keyed by custom_field_id. It is used inside the
 * properties_attributes maps of the user forms.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PropertiesAttributes {

    @Expose
    @SerializedName("custom_field_id")
    public String custom_field_id;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("value")
    public String value;
}
