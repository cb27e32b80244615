/*
 * Builds a TLS SSLContext around the process-wide default X509 trust manager and forwards every
 * socket and cipher-suite call to that context's factory. getTrustManager looks the manager up on
 * first use and caches it in a static field under the class lock, so all factories share one.
 * Construction turns any security setup failure into an IllegalStateException.
 */
package com.telraren.eitvcloudapi.network.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS socket factory over the platform's default trust manager, the one getTrustManager returns,
 * so the client trusts exactly what the platform trusts.
 */
public class EiTVSSLSocketFactory extends SSLSocketFactory {

    private static X509TrustManager trustManager;

    private final SSLSocketFactory delegate;

    public EiTVSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The null key managers and null random source let the provider choose its defaults;
            // only the trust side is set here.
            sslContext.init(null, new TrustManager[]{getTrustManager()}, null);
            delegate = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Checked security failures become unchecked, so a factory that can't be set up fails
            // in its constructor and delegate is never left unset.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first X509TrustManager of the default TrustManagerFactory, set up with the default key
     * store; made once and kept.
     */
    public static synchronized X509TrustManager getTrustManager() {
        // Checked inside the synchronized method, so concurrent first calls build the manager only
        // once.
        if (trustManager == null) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trusted
                // certificates.
                trustManagerFactory.init((KeyStore) null);

                // Takes the first X509TrustManager; if none is found trustManager stays null and
                // the next call searches again.
                for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        return trustManager;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
