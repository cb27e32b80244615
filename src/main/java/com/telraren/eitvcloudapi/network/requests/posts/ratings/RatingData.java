package com.telraren.eitvcloudapi.network.requests.posts.ratings;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a content or comment rating.
 */
public class RatingData {

    /**
     * Sent as text; the same body serves content and comment ratings.
     */
    @SerializedName("rating")
    String rating;

    public RatingData(String rating) {
        this.rating = rating;
    }
}
