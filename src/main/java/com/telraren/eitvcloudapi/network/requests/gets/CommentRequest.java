/*
 * Declares a Retrofit GET of a single comment on a media item, addressed by collection, media id
 * and comment id.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Comment;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface CommentRequest {
    @GET("{collection}/{id}/comments/{comment_id}.json")
    Call<Comment> get(@Path("collection") String collection,
                      @Path("id") String mediaId,
                      @Path("comment_id") String commentId);
}
