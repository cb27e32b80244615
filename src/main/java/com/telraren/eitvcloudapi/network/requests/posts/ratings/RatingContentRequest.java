/*
 * Retrofit service that POSTs a RatingData body to rate either a channel's program or a media item
 * in a collection, each call returning an unexecuted Call of RatingContentResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts.ratings;

import com.telraren.eitvcloudapi.network.responses.RatingContentResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RatingContentRequest {

    /**
     * The leading slash makes Retrofit resolve the path from the host root, dropping any path part
     * of the base URL.
     */
    @POST("/channels/{channel_id}/programs/{program_id}/ratings.json")
    Call<RatingContentResponse> ratingContentChannels(@Path("channel_id") String channel_id,
                                                                           @Path("program_id") String program_id,
                                                                           @Body RatingData request);

    @POST("/{collection}/{media_id}/ratings.json")
    Call<RatingContentResponse> ratingContentMedia(@Path("collection") String collection,
                                                                          @Path("media_id") String media_id,
                                                                          @Body RatingData request);

}
