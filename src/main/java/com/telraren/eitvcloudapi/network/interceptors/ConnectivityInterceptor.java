/*
 * Fails fast when offline, adds app query parameters to requests for the configured server, adds a
 * key header to external search requests, and retries once after a socket error. The retry budget
 * is a per-instance counter set by the constructor and only ever decremented, so retries used by
 * one request leave fewer for later requests through the same instance.
 */
package com.telraren.eitvcloudapi.network.interceptors;

import android.util.Log;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.exceptions.NoConnectivityException;

import java.io.IOException;
import java.net.SocketException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor responsible for managing the connectivity on OkHttp
 */
public class ConnectivityInterceptor implements Interceptor {

    private static final String TAG = "ConnectivityInterceptor";

    private int retriesLeft = 0;

    public ConnectivityInterceptor(int maxRetries) {
        this.retriesLeft = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (!HttpRequester.isOnline())
            throw new NoConnectivityException();

        try {
            Request request = chain.request();
            HttpUrl originalHttpUrl = request.url();
            String url = originalHttpUrl.toString();
            // Tested first, so a URL matching both branches gets query parameters, not the header;
            // e.g. channels.json?page=2 gains &app=APP_TYPE&app_version=APP_VERSION after its
            // existing parameter.
            if (url.contains(HttpRequester.SERVER_ADDR_HTTPS) || url.contains(HttpRequester.SERVER_ADDR_HTTP)){
                // Add custom query params to requests for the server
                HttpUrl newHttpUrl = originalHttpUrl.newBuilder()
                        .addQueryParameter("app", HttpRequester.APP_TYPE)
                        .addQueryParameter("app_version", HttpRequester.APP_VERSION).build();
                return chain.proceed(request.newBuilder().url(newHttpUrl).build());
            }
            else if (HttpRequester.SERVER.equals("weplay") &&
                       request.url().toString().contains(HttpRequester.SEARCH_EXTERNAL_URL)) {
                // With no header value set, the search request falls through and goes out
                // unchanged.
                if (HttpRequester.SEARCH_EXTERNAL_HEADER != null) {
                    return chain.proceed(request.newBuilder().addHeader("key", HttpRequester.SEARCH_EXTERNAL_HEADER).url(originalHttpUrl).build());
                }
            }
            return chain.proceed(builder.build());
        } catch (SocketException e) {
            Log.d(TAG, "ERROR: " + e.getMessage());
            try {
                // Each socket error spends one retry after a three-second pause; at zero the error
                // becomes NoConnectivityException.
                if (retriesLeft > 0) {
                    Thread.sleep(3000);
                    retriesLeft--;
                } else {
                    throw new NoConnectivityException();
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            Log.d(TAG, "Trying again...");
            // Retries the request as received; because it sits outside the try, a second
            // SocketException reaches the caller.
            return chain.proceed(builder.build());
        }
    }
}
