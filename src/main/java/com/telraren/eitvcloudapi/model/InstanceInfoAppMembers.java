/*
 * One member app instance: its collection, domain, type, app name and icon URL, as listed in
 * AppMembers.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InstanceInfoAppMembers  implements Serializable {

    @SerializedName("collection")
    public String collection;

    @SerializedName("domain")
    public String domain;

    @SerializedName("type")
    public String type;

    @SerializedName("app_name")
    public String app_name;

    @SerializedName("app_icon_url")
    public String app_icon_url;
}
