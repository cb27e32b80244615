/*
 * Retrofit interface offering four searches that each return a Search: one at a caller-given URL,
 * two against "search.json", and one scoped to a channel.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Search;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface SearchRequest {

    /**
     * A full URL here replaces the base URL, and a relative one is resolved against it.
     */
    @GET
    Call<Search> searchExternal(@Url String url);

    /**
     * searchCategories and search send identical requests, so the filters that apply depend only
     * on the options map.
     */
    @GET("search.json")
    Call<Search> searchCategories(@QueryMap Map<String, String> options);

    @GET("channels/{channelId}/search.json")
    Call<Search> searchChannel(@Path("channelId") String channelId, @QueryMap Map<String, String> options);

    @GET("search.json")
    Call<Search> search(@QueryMap Map<String, String> options);

}
