/*
 * Retrofit endpoints for signing out a session or a device.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.model.DeviceStatus;
import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface LogoutRequest {
    @POST("/signout")
    Call<DefaultPostResponse> logout();

    @HTTP(method = "DELETE", path = "/device_signout.json", hasBody = true)
    Call<DeviceStatus> deviceSignout(@Body DeviceStatusData deviceStatusData);

    /**
     * Same path as logout, with each map entry added as a query parameter.
     */
    @POST("/signout")
    Call<DefaultPostResponse> logoutRevokeToken(@QueryMap Map<String, String> parameters);
}
