/*
 * Declares a Retrofit GET of home.json, with each map entry sent as a query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Home;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface HomeRequest {
    @GET("home.json")
    Call<Home> get(@QueryMap Map<String,String> options);
}
