/*
 * Paged SubscriptionInfo entries under tvods; both fields are package-private and readable only
 * within this package.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TvOdsUser  implements Serializable {

   @SerializedName("tvods")  List<SubscriptionInfo> tvods;

   @SerializedName("pagination") Pagination pagination;
}
