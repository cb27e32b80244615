/*
 * Retrofit interface that loads a PageInfo from "{id}.json" relative to the base URL, sending the
 * map's entries as query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.PageInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface PageRequest {

    /**
     * Because the path value is encoded=true, slashes in id stay as path separators, so "home/top"
     * requests "home/top.json".
     */
    @GET("{url_id}.json")
    Call<PageInfo> get(@Path(value = "url_id", encoded = true) String id, @QueryMap Map<String, String> options);
}
