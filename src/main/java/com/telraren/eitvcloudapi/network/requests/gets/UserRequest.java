/*
 * Retrofit endpoint that fetches a User from a fixed path, with no arguments or query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.user.User;

import retrofit2.Call;
import retrofit2.http.GET;

public interface UserRequest {

    @GET("management/users/info.json")
    Call<User> get();
}
