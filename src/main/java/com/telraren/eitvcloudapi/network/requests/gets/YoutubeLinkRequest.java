package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.YoutubeChannel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface YoutubeLinkRequest {

    /**
     * The argument is a full URL that replaces the base URL.
     */
    @GET
    Call<YoutubeChannel> get(@Url String url);
}
