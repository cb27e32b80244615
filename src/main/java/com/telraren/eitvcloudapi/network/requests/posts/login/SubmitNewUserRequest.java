/*
 * Two ways to create a user at the same path: a JSON body, or a multipart form that can also carry
 * an image.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.FormUserResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface SubmitNewUserRequest {
    @POST("/management/users.json")
    Call<FormUserResponse> submitNewUser(@Body FormUser user);

    /**
     * Each named part uses a user[...] form key, so the server receives the same nested fields as
     * in the JSON form. The PartMap adds more parts by key, and filePart is a prebuilt file part
     * that carries its own name and filename.
     */
    @Multipart
    @POST("/management/users.json")
    Call<FormUserResponse> submitNewUserWithImage(
            @Part("user[name]") RequestBody name,
            @Part("user[email]") RequestBody email,
            @Part("user[email_confirmation]") RequestBody emailConfirmation,
            @Part("user[password]") RequestBody password,
            @Part("user[password_confirmation]") RequestBody passwordConfirmation,
            @Part("user[language]") RequestBody language,
            @PartMap Map<String, RequestBody> parameters,
            @Part MultipartBody.Part filePart );

}
