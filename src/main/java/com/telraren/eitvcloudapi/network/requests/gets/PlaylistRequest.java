/*
 * Retrofit endpoint that lists playlists from "playlists.json", sending the map's entries as query
 * parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.PlaylistInfoList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface PlaylistRequest {

    @GET("playlists.json")
    Call<PlaylistInfoList> get(@QueryMap Map<String, String> options);
}
