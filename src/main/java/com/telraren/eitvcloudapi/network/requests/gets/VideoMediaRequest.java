/*
 * Retrofit endpoint that fetches one VideoMedia by id, sending the map's entries as query
 * parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.VideoMedia;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface VideoMediaRequest {

    @GET("videos/{id}.json")
    Call<VideoMedia> get(@Path("id") String id, @QueryMap Map<String, String> options);
}
