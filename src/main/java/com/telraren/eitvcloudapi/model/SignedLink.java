/*
 * Holds the single url value of a JSON response.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

public class SignedLink {

    @SerializedName("url")    public String url;

}
