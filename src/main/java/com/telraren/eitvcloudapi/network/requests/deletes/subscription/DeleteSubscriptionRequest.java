/*
 * Declares a Retrofit call that deletes a user's subscription while sending a request body.
 */
package com.telraren.eitvcloudapi.network.requests.deletes.subscription;

import com.telraren.eitvcloudapi.network.requests.deletes.DeleteSubscriptionData;
import com.telraren.eitvcloudapi.network.responses.DeleteSusbscriptionResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Path;

public interface DeleteSubscriptionRequest {
    @HTTP(method = "DELETE", path = "/management/users/{user_id}/subscriptions/{subscription_id}.json", hasBody = true)
    Call<DeleteSusbscriptionResponse> deleteSubscription(@Path("user_id") String userId,
                                                         @Path("subscription_id") String id,
                                                         @Body DeleteSubscriptionData deleteSubscriptionData);

}
