/*
 * Retrofit endpoints that post a view record for a media item or a channel program. Overloads
 * share a URL and differ only in body type, so the declared type of the argument picks which JSON
 * shape is sent.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MediaViewsRequest {

    /**
     * The two path values fill the URL in order, e.g. collection "videos" and mediaId "42" give
     * videos/42/views.json under the base URL.
     */
    @POST("{collection}/{media_id}/views.json")
    Call<ResponseBody> mediaViews(@Path("collection") String collection, @Path("media_id") String mediaId, @Body MediaViewsStringData mediaViewsStringData);

    @POST("{collection}/{media_id}/views.json")
    Call<ResponseBody> mediaViews(@Path("collection") String collection, @Path("media_id") String mediaId, @Body MediaViewsBooleanData mediaViewsBooleanData);

    @POST("{collection}/{media_id}/views.json")
    Call<ResponseBody> mediaViews(@Path("collection") String collection, @Path("media_id") String mediaId, @Body NewMediaViewsStringData mediaViewsStringData);
    @POST("{collection}/{media_id}/views.json")
    Call<ResponseBody> mediaViews(@Path("collection") String collection, @Path("media_id") String mediaId, @Body NewMediaViewsBooleanData mediaViewsBooleanData);


    /**
     * The channel variants accept only the two boolean body types.
     */
    @POST("channels/{channel_id}/programs/{program_id}/views.json")
    Call<ResponseBody> channelViews(@Path("channel_id") String channelId,
                                    @Path("program_id") String programId,
                                    @Body MediaViewsBooleanData mediaViewsBooleanData);

    @POST("channels/{channel_id}/programs/{program_id}/views.json")
    Call<ResponseBody> channelViews(@Path("channel_id") String channelId,
                                    @Path("program_id") String programId,
                                    @Body NewMediaViewsBooleanData mediaViewsBooleanData);

}
