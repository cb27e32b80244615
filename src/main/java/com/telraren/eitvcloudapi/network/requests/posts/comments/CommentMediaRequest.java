/*
 * Retrofit endpoints that post a comment on a media item or a channel program. Each target has two
 * overloads that differ only in body type, CommentData or CommentDataReply, so the declared type
 * of the argument picks the overload and the JSON shape.
 */
package com.telraren.eitvcloudapi.network.requests.posts.comments;

import com.telraren.eitvcloudapi.network.responses.CommentMediaResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CommentMediaRequest {

    /**
     * The two path values fill the URL in order, e.g. "videos" and "7" give videos/7/comments.json
     * under the base URL.
     */
    @POST("{collection}/{media_id}/comments.json")
    Call<CommentMediaResponse> commentMedia(@Path("collection") String collection,
                                            @Path("media_id") String mediaId,
                                            @Body CommentDataReply commentData);

    @POST("{collection}/{media_id}/comments.json")
    Call<CommentMediaResponse> commentMedia(@Path("collection") String collection,
                                            @Path("media_id") String mediaId,
                                            @Body CommentData commentData);


    @POST("channels/{channel_id}/programs/{program_id}/comments.json")
    Call<CommentMediaResponse> commentChannel(@Path("channel_id") String channelId,
                                              @Path("program_id") String programId,
                                              @Body CommentData commentData);

    @POST("channels/{channel_id}/programs/{program_id}/comments.json")
    Call<CommentMediaResponse> commentChannel(@Path("channel_id") String channelId,
                                              @Path("program_id") String programId,
                                              @Body CommentDataReply commentData);
}
