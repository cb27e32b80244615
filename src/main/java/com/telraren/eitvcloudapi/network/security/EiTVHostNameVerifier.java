package com.telraren.eitvcloudapi.network.security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * The default host name check: the certificate must name the host (OkHttp's verifier, the one
 * Android itself uses).
 */
public class EiTVHostNameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Returning false here makes OkHttp reject the TLS connection before any request is sent.
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
