/*
 * Gson-mapped user profile joining the basic user info with channel ids and achievement data.
 */
package com.telraren.eitvcloudapi.model.user;

import com.telraren.eitvcloudapi.model.Achievement;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class User implements Serializable {

    @SerializedName("user")
    public UserInfo userInfo;

    /**
     * The JSON key "channels" is read as a plain list of id strings, not channel objects.
     */
    @SerializedName("channels")
    public
    LinkedList<String> channelsIds;

    @SerializedName("achievement_points")
    public int achievement_points;

    @SerializedName("achievement_rank")
    public int achievement_rank;

    @SerializedName("achievements")
    public List<Achievement> achievements;

    /**
     * Uses the same Achievement type as achievements but sits under its own key.
     */
    @SerializedName("achievements_blocked")
    public List<Achievement> achievements_blocked;

}
