/*
 * Retrofit endpoint that posts ResetPasswordData to /password_resets.json, resolved from the host
 * root, and parses DefaultStatusResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ResetPasswordRequest {
    @POST("/password_resets.json")
    Call<DefaultStatusResponse> resetPassword(@Body ResetPasswordData data);
}
