/*
 * Declares a Retrofit GET of info.json, resolved relative to the base URL.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.instance.Instance;

import retrofit2.Call;
import retrofit2.http.GET;

public interface InstanceInfoRequest {
    @GET("info.json")
    Call<Instance> get();

}
