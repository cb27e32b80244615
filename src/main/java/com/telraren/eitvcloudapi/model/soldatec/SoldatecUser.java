/*
 * Gson-mapped soldatec credential set. Two Java names differ from their JSON keys: username is
 * read from "user" and key from "license".
 */
package com.telraren.eitvcloudapi.model.soldatec;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SoldatecUser implements Serializable {

    @SerializedName("user")
    public String username;

    @SerializedName("password")
    public String password;

    @SerializedName("license")
    public String key;

    @SerializedName("pin")
    public String pin;


}
