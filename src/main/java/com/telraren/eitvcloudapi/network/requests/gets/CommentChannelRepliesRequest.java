/*
 * Declares a Retrofit GET of the replies to a comment on a channel program; the channel, program
 * and comment ids fill the path in that order, and map entries become query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.CommentReplies;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface CommentChannelRepliesRequest {
    @GET("channels/{channel_id}/programs/{program_id}/comments/{comment_id}.json")
    Call<CommentReplies> get(@Path("channel_id") String channel_id,
                             @Path("program_id") String program_id,
                             @Path("comment_id") String commentId,
                             @QueryMap Map<String, String> options);
}
