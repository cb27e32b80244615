/*
 * Retrofit interface that fetches SignedLink results: a signed link for a stored item, and a QR
 * code.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.SignedLink;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SignedLinkRequest {

    /**
     * Every call sends the fixed query string format=auto&sign=true, and the leading slash
     * resolves the path from the host root.
     */
    @GET("/{collection}/{id}/retrieve?format=auto&sign=true")
    Call<SignedLink> get(@Path("collection") String collection, @Path("id") String id);

    @GET("/qrcode.json")
    Call<SignedLink> getQrCode();

}
