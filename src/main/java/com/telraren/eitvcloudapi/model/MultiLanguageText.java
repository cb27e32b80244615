/*
 * Holds one text in up to three languages keyed by language code; any language missing from the
 * JSON stays null.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MultiLanguageText implements Serializable {
    @SerializedName("en")
    public String en; // English

    @SerializedName("es")
    public String es; // Spanish

    @SerializedName("pt")
    public String pt; // Portuguese
}
