/*
 * Declares Retrofit DELETE calls that remove a comment, either from a media item in a named
 * collection or from a program on a channel.
 */
package com.telraren.eitvcloudapi.network.requests.deletes.comments;

import com.telraren.eitvcloudapi.network.responses.DeleteCommentResponse;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Path;

public interface DeleteCommentRequest {
    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL; the channel variant below follows the same rule.
     */
    @DELETE("/{collection}/{media_id}/comments/{comment_id}.json")
    Call<DeleteCommentResponse> deleteMediaComment(@Path("collection") String collection,
                                                   @Path("media_id") String mediaId,
                                                   @Path("comment_id") String commentId);

    @DELETE("/channels/{channel_id}/programs/{program_id}/comments/{comment_id}.json")
    Call<DeleteCommentResponse> deleteChannelComment(@Path("channel_id") String channelId,
                                                   @Path("program_id") String programId,
                                                   @Path("comment_id") String commentId);
}
