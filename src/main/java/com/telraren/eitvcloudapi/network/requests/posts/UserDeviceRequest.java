/*
 * Retrofit endpoints that register a device for a user with a JSON body and remove it by device
 * id. The leading slash makes both paths resolve from the host root, not from any path in the
 * Retrofit base URL.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.model.user.UserDevice;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserDeviceRequest {

    @POST("/management/users/{user_id}/devices")
    Call<DefaultStatusResponse> registerUserDevice(@Path("user_id") String id, @Body UserDevice userDevice);

    @DELETE("/management/users/{user_id}/devices/{device_id}")
    Call<DefaultStatusResponse> unregisterUserDevice(@Path("user_id") String userId, @Path("device_id") String deviceId);
}
