/*
 * Holds a page of UserRank entries under "user_ranks" with the pagination for that page.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Leaderboards implements Serializable {
    @SerializedName("user_ranks")
    public List<UserRank> user_ranks;

    @SerializedName("pagination")
    public Pagination pagination;
}
