/*
 * Holds the rental and purchase values as plain strings from the JSON.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TvOdType  implements Serializable {

   @SerializedName("rental")        public String rental;

   @SerializedName("purchase")      public String purchase;
}
