/*
 * Retrofit endpoint that lists a user's Subscriptions with query options, resolved from the host
 * root because the path starts with a slash.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Subscriptions;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface UserSubscriptionsRequest {

    @GET("/management/users/{id}/subscriptions.json")
    Call<Subscriptions> get(@Path("id") String userId, @QueryMap Map<String, String> options);
}
