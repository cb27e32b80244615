/*
 * Retrofit service with one POST that sends SubscriptionUserData to the payment endpoint of an
 * item named by a collection segment and id.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

import com.telraren.eitvcloudapi.network.responses.PayTVODMediaResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PayTVODRequest {

    @POST("{collection}/{id}/payment.json")
    Call<PayTVODMediaResponse> payTVODMedia(@Path(value = "collection")String collection, @Path(value = "id") String id, @Body SubscriptionUserData request);

}
