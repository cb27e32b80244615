/*
 * Retrofit endpoints that post a subscribe or unsubscribe action for the channel named by
 * channel_id. Both parse DefaultPostResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SubscribeChannelRequest {

    @POST(" /channels/{channel_id}/subscribe.json ")
    Call<DefaultPostResponse> subscribe(@Path("channel_id") String channel_id);

    @POST(" /channels/{channel_id}/unsubscribe.json ")
    Call<DefaultPostResponse> unsubscribe(@Path("channel_id") String channel_id);

}
