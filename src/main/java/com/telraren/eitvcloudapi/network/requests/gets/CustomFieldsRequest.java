/*
 * Declares a Retrofit GET of the custom field definitions for a collection, under management/
 * relative to the base URL.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.customfields.CustomFieldsList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface CustomFieldsRequest {
    @GET("management/{collection}/custom_fields.json")
    Call<CustomFieldsList> get(@Path("collection") String collection);
}
