/*
 * Declares a Retrofit GET of the channel list from channels.json, with map entries sent as query
 * parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.ChannelInfoList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ChannelListRequest {
    @GET("channels.json")
    Call<ChannelInfoList> get(@QueryMap Map<String, String> options);
}
