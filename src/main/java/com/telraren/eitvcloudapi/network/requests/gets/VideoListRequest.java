/*
 * Retrofit endpoint that lists videos from "videos.json" as a VideoMediaInfoList, sending the
 * map's entries as query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.VideoMediaInfoList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface VideoListRequest {

    @GET("videos.json")
    Call<VideoMediaInfoList> get(@QueryMap Map<String, String> options);
}
