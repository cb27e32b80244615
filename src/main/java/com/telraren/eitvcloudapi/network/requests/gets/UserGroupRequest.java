/*
 * Retrofit endpoint that fetches one UserGroup by id, sending the map's entries as query
 * parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.UserGroup;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface UserGroupRequest {

    @GET("user_groups/{id}.json")
    Call<UserGroup> get(@Path("id") String id, @QueryMap Map<String, String> options);
}
