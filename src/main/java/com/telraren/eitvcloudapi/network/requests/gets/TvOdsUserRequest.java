/*
 * Retrofit endpoint that lists a user's tvods as TvOdInfoList, where the "id" path segment carries
 * the user id and options become query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.TvOdInfoList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface TvOdsUserRequest {

    @GET("management/users/{id}/tvods.json")
    Call<TvOdInfoList> get(@Path("id") String userId, @QueryMap Map<String, String> options);
}
