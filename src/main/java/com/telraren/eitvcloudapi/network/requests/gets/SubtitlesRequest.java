/*
 * Retrofit endpoint that lists subtitles for an item, given its collection path segment and its
 * id.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.SubtitleList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SubtitlesRequest {

    @GET("{collection}/{id}/subtitles.json")
    Call<SubtitleList> get(@Path("collection") String collection, @Path("id") String id);
}
