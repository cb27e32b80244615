/*
 * Gson wrapper for one page of user groups: the list read from "user_groups" and its pagination
 * data.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserGroupInfoList {
    @SerializedName("pagination")
    public Pagination pagination;
    @SerializedName("user_groups")
    public List<UserGroupInfo> userGroupList;

}
