/*
 * Retrofit service for rating a comment. Both calls POST a RatingData body: one to a comment under
 * a channel's program, the other to a comment under a media item named by a collection segment and
 * id. Each returns an unexecuted Call of RatingCommentResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts.ratings;

import com.telraren.eitvcloudapi.network.responses.RatingCommentResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RatingCommentRequest {

    /**
     * With no leading slash, these paths are appended to the base URL's own path.
     */
    @POST("channels/{channel_id}/programs/{program_id}/comments/{comment_id}/ratings.json")
    Call<RatingCommentResponse> ratingCommentChannels(@Path("channel_id") String channel_id,
                                                                           @Path("program_id") String program_id,
                                                                           @Path("comment_id") String comment_id,
                                                                           @Body RatingData request);

    @POST("{collection}/{media_id}/comments/{comment_id}/ratings.json")
    Call<RatingCommentResponse> ratingCommentMedia(@Path("collection") String collection,
                                                                          @Path("media_id") String media_id,
                                                                          @Path("comment_id") String comment_id,
                                                                          @Body RatingData request);
}
