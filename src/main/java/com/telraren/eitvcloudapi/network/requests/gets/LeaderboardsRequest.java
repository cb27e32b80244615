/*
 * Declares a Retrofit GET of achievement leaderboards from the host root, with map entries sent as
 * query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Leaderboards;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface LeaderboardsRequest {
    @GET("/achievements/leaderboards.json")
    Call<Leaderboards> get(@QueryMap Map<String, String> options);
}
