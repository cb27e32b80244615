/*
 * Retrofit endpoint that sends the given social network data as query parameters to
 * "/sessions/new.json" and parses a SocialNetworkUser.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.user.SocialNetworkUser;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface VerifySocialUserRequest {

    @GET("/sessions/new.json")
    Call<SocialNetworkUser> get(@QueryMap Map<String, String> socialNetworkData);
}
