/*
 * Declares a Retrofit GET of a caller-given full URL that returns the raw response body.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DownloadFileRequest {

    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
