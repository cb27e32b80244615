/*
 * Gson model for a user group response: the group's details, its channels, and pagination.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserGroup implements Serializable {

   @SerializedName("pagination")            public Pagination pagination;

   @SerializedName("user_group")            public UserGroupInfo userGroupInfo;

   @SerializedName("channels")              public List<ChannelInfo> channelsInfo;
}
