/*
 * Retrofit call for one channel's guide, with the guide number placed in the path.
 */
package com.telraren.eitvplay.hdhomerun;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface HomeRunGuideRequest {
    @GET("program-guide/{guidenumber}/guide.json")
    Call<HomeRunGuide[]> get(@Path("guidenumber") String guidenumber);
}
