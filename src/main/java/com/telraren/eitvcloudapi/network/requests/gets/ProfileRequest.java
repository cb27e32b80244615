/*
 * Retrofit interface that lists profiles and switches to one, posting the chosen ProfileData as
 * the request body.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.ProfileList;
import com.telraren.eitvcloudapi.network.requests.posts.login.ProfileData;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ProfileRequest {

    @GET("profiles.json")
    Call<ProfileList> get();

    /**
     * The leading slash resolves this path from the host root, unlike the relative "profiles.json"
     * above.
     */
    @POST("/profiles/switch.json")
    Call<DefaultStatusResponse> switchProfile(@Body ProfileData profile);
}
