/*
 * Declares a Retrofit GET of one category by id, resolved relative to the base URL, with map
 * entries as query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Category;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface CategoryRequest {
    @GET("categories/{id}.json")
    Call<Category> get(@Path("id") String id,  @QueryMap Map<String, String> options);

}
