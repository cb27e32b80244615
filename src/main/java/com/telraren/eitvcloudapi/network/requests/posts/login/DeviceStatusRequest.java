/*
 * Retrofit endpoint that posts a DeviceStatusData body to /device_status.json and parses the reply
 * as DeviceStatus.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.model.DeviceStatus;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DeviceStatusRequest {
    @POST("/device_status.json")
    Call<DeviceStatus> post(@Body DeviceStatusData data);
}
