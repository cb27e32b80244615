/*
 * Retrofit endpoint that posts a receipt for a notification. The id fills the path, and each map
 * entry becomes a query parameter rather than a body field.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface NotificationConfirmation {

    @POST("notifications/{notfication_id}/receipts")
    Call<DefaultPostResponse> confirm(@Path("notfication_id") String id, @QueryMap Map<String, String> parameters);
}
