/*
 * Declares a Retrofit GET of the replies to a comment on a media item, where collection is the
 * first path segment; e.g. videos, 7 and 3 give videos/7/comments/3.json.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.CommentReplies;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface CommentRepliesRequest {
    @GET("{collection}/{media_id}/comments/{comment_id}.json")
    Call<CommentReplies> get(@Path("collection") String collection,
                             @Path("media_id") String mediaId,
                             @Path("comment_id") String commentId,
                             @QueryMap Map<String, String> options);
}
