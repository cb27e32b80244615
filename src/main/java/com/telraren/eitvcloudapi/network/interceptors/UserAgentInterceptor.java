/*
 * Rewrites each outgoing request so its User-Agent names the app, HttpRequester's APP_VERSION and,
 * in parentheses, APP_TYPE, then passes it on down the OkHttp chain.
 */
package com.telraren.eitvcloudapi.network.interceptors;

import com.telraren.eitvcloudapi.network.HttpRequester;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor that names the app and its version in the User-Agent header
 */
public class UserAgentInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent already set instead of adding a second one.
        Request request = chain.request().newBuilder()
                .header("User-Agent", "EiTVPlay/" + HttpRequester.APP_VERSION + " (" + HttpRequester.APP_TYPE + ")")
                .build();

        return chain.proceed(request);
    }
}
