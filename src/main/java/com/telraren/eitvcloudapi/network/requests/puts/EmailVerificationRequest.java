/*
 * Retrofit service with one PUT that sends EmailVerificationData to the verification record whose
 * id fills the path, returning an EmailVerificationResponse call.
 */
package com.telraren.eitvcloudapi.network.requests.puts;

import com.telraren.eitvcloudapi.network.responses.EmailVerificationResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface EmailVerificationRequest {

    @PUT("/email_verifies/{id}.json")
    Call<EmailVerificationResponse> emailVerification(@Path("id") String verificationId, @Body EmailVerificationData emailVerificationData);

}
