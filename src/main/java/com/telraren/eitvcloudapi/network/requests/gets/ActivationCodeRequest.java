/*
 * Declares Retrofit calls that fetch an activation code from activate_generate.json, either by a
 * plain GET or by a POST carrying ActivationCodePostData.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.ActivationCode;
import com.telraren.eitvcloudapi.network.requests.posts.login.ActivationCodePostData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ActivationCodeRequest {

    @GET("/activate_generate.json")
    Call<ActivationCode> get();

    @POST("/activate_generate.json")
    Call<ActivationCode> post(@Body ActivationCodePostData activationCodePostData);
}
