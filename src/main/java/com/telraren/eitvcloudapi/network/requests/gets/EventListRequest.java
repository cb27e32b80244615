/*
 * Declares a Retrofit GET of the event list from events.json, with map entries sent as query
 * parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.EventMediaInfoList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface EventListRequest {
    @GET("events.json")
    Call<EventMediaInfoList> get(@QueryMap Map<String, String> options);
}
