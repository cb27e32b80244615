/*
 * Declares a Retrofit GET of appmembers.json from the host root, with each map entry sent as a
 * query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.AppMembers;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface AppMembersRequest {
    @GET("/appmembers.json")
    Call<AppMembers> get(@QueryMap Map<String, String> options);
}
