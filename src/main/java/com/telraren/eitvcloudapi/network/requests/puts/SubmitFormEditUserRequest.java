/*
 * Retrofit service with two PUTs to the same user endpoint. submitEditUser sends a whole FormUser
 * as the body, while submitEditUserWithImage sends the user fields as separate multipart parts
 * plus an image.
 */
package com.telraren.eitvcloudapi.network.requests.puts;

import com.telraren.eitvcloudapi.network.requests.posts.login.FormUser;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

public interface SubmitFormEditUserRequest {

    @PUT("/management/users/{user_id}.json")
    Call<DefaultStatusResponse> submitEditUser(@Path("user_id") String user_id,
                                               @Body FormUser request);

    @Multipart
    @PUT("/management/users/{user_id}.json")
    Call<DefaultStatusResponse> submitEditUserWithImage(@Path("user_id") String user_id,
                                               @Part("user[name]") RequestBody name,
                                               @Part("user[email]") RequestBody email,
                                               @Part("user[email_confirmation]") RequestBody email_confirmation,
                                               @Part("user[password]") RequestBody password,
                                               @Part("user[password_confirmation]") RequestBody password_confirmation,
                                               @Part("user[language]") RequestBody language,
                                               @PartMap Map<String, RequestBody> optional_answers,
                                               @Part MultipartBody.Part image);

}
