/*
 * Retrofit endpoint that posts LoginData credentials to /sessions.json, resolved from the host
 * root.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginRequest {
    @POST("/sessions.json")
    Call<DefaultStatusResponse> login(@Body LoginData data);
}
