/*
 * Declares a Retrofit GET of download information for one item in a collection; its path has no
 * .json suffix and, with its leading slash, starts at the host root.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface DownloadInfoRequest {
    @GET("/{collection}/{id}/retrieve")
    Call<DownloadInfo> get(@Path("collection") String collection,
                           @Path("id") String id,
                           @QueryMap Map<String, String> options);
}
