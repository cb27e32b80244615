/*
 * Declares a Retrofit GET of one user's donations, resolved from the host root because of the
 * leading slash, with map entries as query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.DonationsList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface DonationsListRequest {
    @GET("/management/users/{id}/donations.json")
    Call<DonationsList> get(@Path("id") String id,
                            @QueryMap Map<String, String> options);
}
