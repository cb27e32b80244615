/*
 * Retrofit endpoint that fetches one SubChannel of a channel, identified by both ids, sending the
 * map's entries as query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.SubChannel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface SubchannelRequest {

    @GET("channels/{channel_id}/subchannels/{subchannel_id}.json")
    Call<SubChannel> get(@Path("channel_id") String channelId, @Path("subchannel_id") String subChannelId,
                         @QueryMap Map<String, String> options);
}
