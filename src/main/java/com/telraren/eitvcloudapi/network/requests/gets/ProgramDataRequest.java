/*
 * Retrofit endpoint that fetches the Program for one channel, sending the map's entries as query
 * parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Program;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ProgramDataRequest {

    @GET("channels/{channel_id}/program.json")
    Call<Program> get(@Path("channel_id") String channelId, @QueryMap Map<String, String> options);
}
