/*
 * Sends each request, retries it while the response is unsuccessful and the device is online, then
 * hands the final response's headers to HttpRequester.parseCookies. A socket error on the first
 * attempt leaves no response, which ends in an IOException when online or NoConnectivityException
 * when offline.
 */
package com.telraren.eitvcloudapi.network.interceptors;

import android.util.Log;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.exceptions.NoConnectivityException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor responsible for managing the errors on OkHttp
 */
public class ErrorInterceptor implements Interceptor {

    private static final String TAG = "ErrorInterceptor";

    /**
     * Caps tryCount, so it bounds the retries each request gets; zero disables them.
     */
    private int max_attempts = 0;

    public ErrorInterceptor(int max_attempts) {
        this.max_attempts = max_attempts;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (SocketException e) {
            e.printStackTrace();
        }

        // Retries start only for a non-200 code while online; the loop then tests isSuccessful, so
        // a 204 enters here but is not retried.
        if (response != null && response.code() != HttpURLConnection.HTTP_OK && HttpRequester.isOnline()) {
            // Example with max_attempts 5: most URLs get up to 5 retries, the three status URLs up
            // to 2, and none at all if max_attempts is 3 or less.
            int tryCount = 0;
            // Polling and status requests start with fewer retries left
            if (request.url().toString().contains("activate_polling") ||
                    request.url().toString().contains("device_signout") ||
                        request.url().toString().contains("device_status"))
                tryCount = 3;

            while (!response.isSuccessful() && tryCount < max_attempts) {
                Log.d(TAG, "Request is not successful: " + request.url() + " - tryCount: " + tryCount);
                tryCount++;
                try {
                    // OkHttp refuses a new request while the previous response is open
                    response.close();
                    response = chain.proceed(request);
                } catch (SocketException e) {
                    // A failed retry keeps the previous response, now closed, so the loop
                    // continues with the older result.
                    e.printStackTrace();
                }
            }
        }

        if (response == null) {
            if (HttpRequester.isOnline())
                throw new IOException("ErrorInterceptor: (response == null)");
            else
                throw new NoConnectivityException();
        } else {
            // Cookies are parsed from whatever response is returned, error responses included.
            Map<String, List<String>> headerMap = response.headers().toMultimap();
            HttpRequester.parseCookies(headerMap);
        }
        return response;
    }
}
