/*
 * Retrofit endpoint that sends a GET to a caller-supplied relative path, left unencoded so slashes
 * stay separators, and returns a DefaultStatusResponse.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface UpdateRequest {

    @GET("{url_id}")
    Call<DefaultStatusResponse> get(@Path(value = "url_id", encoded = true) String id);
}
