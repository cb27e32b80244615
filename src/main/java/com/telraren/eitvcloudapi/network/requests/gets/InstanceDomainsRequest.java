/*
 * Declares a Retrofit GET of instance domains from a full URL chosen by the caller.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.instance.InstanceDomains;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface InstanceDomainsRequest {
    @GET
    Call<InstanceDomains> get(@Url String url);

}
