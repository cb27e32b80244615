/*
 * Retrofit endpoints at one path. POST sends a PIN body, and DELETE revokes it without a body;
 * both parse DefaultStatusResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;

public interface ValidateParentalControl {

    @POST("/management/users/parental_control.json")
    Call<DefaultStatusResponse> sendPin(@Body ParentalControlPin parentalControlPin);

    @DELETE("/management/users/parental_control.json")
    Call<DefaultStatusResponse> revokePin();
}
