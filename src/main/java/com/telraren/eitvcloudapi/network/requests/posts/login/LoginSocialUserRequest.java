/*
 * Retrofit endpoint that posts a social token and provider to the same /sessions.json path used by
 * credential login.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginSocialUserRequest {
    @POST("/sessions.json")
    Call<DefaultStatusResponse> login(@Body SocialUserData socialUserData);
}
