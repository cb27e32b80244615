/*
 * Retrofit endpoint that fetches one media item from a channel's subchannel as GeneralMedia,
 * addressed by four path segments.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.GeneralMedia;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SubChannelMediaRequest {

    /**
     * Path values are URL-encoded, so a slash inside any id becomes %2F rather than starting a new
     * segment.
     */
    @GET("channels/{channel_id}/subchannels/{sub_channel_id}/{collection}/{media_id}.json")
    Call<GeneralMedia> get(@Path("channel_id") String channelId, @Path("sub_channel_id") String subChannelId,
                           @Path("collection") String collection, @Path("media_id") String mediaId);
}
