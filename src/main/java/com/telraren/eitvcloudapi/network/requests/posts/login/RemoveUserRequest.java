/*
 * Retrofit endpoint that removes a user with a POST to /management/users/{id}/remove.json carrying
 * a RemoveUserData body, not with an HTTP DELETE.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RemoveUserRequest {
    @POST("/management/users/{id}/remove.json")
    Call<DefaultStatusResponse> removeUser(@Path("id") String id, @Body RemoveUserData removeUserData);
}
