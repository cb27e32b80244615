/*
 * Declares a Retrofit GET of one event-type media item; the fixed donation=true query is always
 * sent, with the map's entries added after it.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.EventMedia;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface EventRequest {
    @GET("{collection}/{id}.json?donation=true")
    Call<EventMedia> get(@Path("collection") String collection,
                         @Path("id") String id,
                         @QueryMap Map<String, String> options);
}
