/*
 * Retrofit service with one PUT that sends ChangeCreditCardData to a subscription named by user id
 * and subscription id, returning a DefaultStatusResponse call. The leading slash resolves the path
 * from the host root.
 */
package com.telraren.eitvcloudapi.network.requests.puts;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ChangeCreditCardRequest {

    @PUT("/management/users/{user_id}/subscriptions/{subscription_id}.json")
    Call<DefaultStatusResponse> changeCreditCard(@Path("user_id") String user_id,
                                                 @Path("subscription_id") String subscription_id,
                                                 @Body ChangeCreditCardData creditCardData);

}
