/*
 * Adds to every request passing through a Cookie header built from the stored cookie string, a
 * no-cache directive, and a User-Profile header whenever a profile id is set.
 */
package com.telraren.eitvcloudapi.network.interceptors;

import com.telraren.eitvcloudapi.network.HttpRequester;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor responsible for managing cookies on OkHttp
 */
public class CookieInterceptor implements Interceptor {

    private volatile String cookie;

    public CookieInterceptor(String cookie) {
        this.cookie = cookie;
        // A null cookie becomes empty so the split below never sees null; such requests then carry
        // an empty Cookie header.
        if (this.cookie == null) this.cookie = "";
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // Drop the "columns" entries from the Cookie header before sending
        builder.addHeader("Cookie", removeUnnecessaryCookies(cookie));
        builder.addHeader("Cache-Control", "no-cache");
        if (!HttpRequester.USER_PROFILE_ID.isEmpty())
            builder.addHeader("User-Profile", HttpRequester.USER_PROFILE_ID);
        return chain.proceed(builder.build());
    }

    /**
     * Splits on semicolons and drops every piece containing columns=, keeping the spacing of the
     * rest: "a=1; columns=x; b=2" becomes "a=1; b=2".
     */
    private String removeUnnecessaryCookies(String cookieInformation) {
        List<String> cookies = new ArrayList<>(Arrays.asList(cookieInformation.split(";")));
        Iterator<String> it = cookies.iterator();
        while (it.hasNext()) {
            String cookie = it.next();
            if (cookie.contains("columns="))
                it.remove();
        }
        return String.join(";", cookies);
    }
}
