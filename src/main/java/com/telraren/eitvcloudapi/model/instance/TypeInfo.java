/*
 * Describes one content type: whether it is enabled, plus its display titles.
 */
package com.telraren.eitvcloudapi.model.instance;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TypeInfo implements Serializable {

    /*
    "category": {
      "status": false
    },
     */
    @SerializedName("status")
    public boolean enabled;

    @SerializedName("title")
    public String title;

    @SerializedName("title_singular")
    public String titleSingular;

    /**
     * The field name differs from its JSON key title_items; the annotation keeps the mapping.
     */
    @SerializedName("title_items")
    public String playlist_title_items;
}
