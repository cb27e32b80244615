/*
 * Retrofit call fetching the channel lineup as a JSON array.
 */
package com.telraren.eitvplay.hdhomerun;

import retrofit2.Call;
import retrofit2.http.GET;

public interface HomeRunRequest {
    @GET("lineup.json")
    Call<HomeRunChannel[]> get();
}
