/*
 * Retrofit endpoint that posts activation-code data to /activate_polling.json, resolved from the
 * host root because of the leading slash.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ActivationCodeLoginRequest {
    @POST("/activate_polling.json")
    Call<DefaultStatusResponse> login(@Body ActivationCodeLoginData data);
}
