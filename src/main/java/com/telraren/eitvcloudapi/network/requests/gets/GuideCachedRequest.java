/*
 * Declares Retrofit GETs of a cached guide, either from cached_guide.json with query parameters or
 * from a full URL supplied by the caller.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.GuideCached;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface GuideCachedRequest {
    @GET("cached_guide.json")
    Call<GuideCached> get(@QueryMap Map<String,String> options);

    @GET
    Call<GuideCached> getFromInfo(@Url String infoUrl);
}
