/*
 * Retrofit endpoint that posts a FormSocialUser to /management/users.json, the same path used for
 * form sign-up.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.FormUserResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NewSocialUserRequest {

    @POST("/management/users.json")
    Call<FormUserResponse> submitFormFbUser(@Body FormSocialUser user);
}
