/*
 * Paged list of TvOdInfo entries from the tvods key, with pagination for later pages.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class TvOdInfoList  implements Serializable {

   @SerializedName("pagination")    public Pagination pagination;
   @SerializedName("tvods")         public LinkedList<TvOdInfo> tvods;
}
