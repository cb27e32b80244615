/*
 * Wraps the tvod key of a response around a single TvOdInfo.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TvOdInfoId  implements Serializable {

   @SerializedName("tvod")      public TvOdInfo tvod;
}
