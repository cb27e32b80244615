package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

import com.telraren.eitvcloudapi.network.responses.SubscribeUserGroupResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SubscribeUserGroupRequest {

    /**
     * Subscribes the user to a group, sending the same payment body the pay-per-media call uses.
     */
    @POST("user_groups/{user_group_id}/subscribe.json")
    Call<SubscribeUserGroupResponse> subscribeUserGroup(@Path("user_group_id") String user_group_id, @Body SubscriptionUserData request);

}
