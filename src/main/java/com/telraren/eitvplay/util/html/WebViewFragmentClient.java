/*
 * Decides, for each link the page follows, whether it opens outside the app, loads inside the
 * WebView, or goes to the link listener. A link opens in the system viewer when it is not relative
 * and its host is not the instance's domain or either cloud server address. A relative or matching
 * link whose first path segment is "urls" loads in place with the session cookies and is recorded
 * in lasturls. Any other matching link passes only its path to the listener. The optional progress
 * view is shown while a page loads and hidden when it finishes.
 */
package com.telraren.eitvplay.util.html;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class WebViewFragmentClient extends WebViewClient {

    private String customDomain;
    private String cloudSubDomainHttp;
    private String cloudSubDomainHttps;
    private Instance instance;
    private View progressBarLayout;
    private HtmlLinkListener htmlLinkListener;
    /**
     * Addresses loaded in place through "urls" links, oldest first; WebviewFragment reads the
     * newest one back.
     */
    private LinkedList<String> lasturls = null;

    public WebViewFragmentClient(Instance instance, View progressBarLayout, HtmlLinkListener htmlLinkListener) {

        // With no instance the custom domain is empty, and matchesHost treats an empty domain as
        // no match.
        this.customDomain = instance != null ? instance.instanceInfo.domain : "";
        cloudSubDomainHttp = HttpRequester.SERVER_ADDR_HTTP;
        cloudSubDomainHttps = HttpRequester.SERVER_ADDR_HTTPS;

        this.instance = instance;
        this.progressBarLayout = progressBarLayout;
        this.htmlLinkListener = htmlLinkListener;
        this.lasturls = new LinkedList<String>();

    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        boolean openApp = matchesHost(url, this.customDomain) || matchesHost(url, this.cloudSubDomainHttps) || matchesHost(url, this.cloudSubDomainHttp) || url.startsWith("/");
        if (!openApp) {
            if (progressBarLayout != null) {
                progressBarLayout.setVisibility(View.VISIBLE);
            }

            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Cookie", HttpRequester.getCookies());

            if (HttpRequester.SERVER.equals("kryptool")) {
                String cookies = HttpRequester.getCookies();
                if (cookies != null && !cookies.isEmpty()) {
                    String[] cook = cookies.split(";");

                    CookieManager cookieManager = CookieManager.getInstance();
                    for (String cookie : cook) {
                        cookieManager.setCookie("https://app.partner.example", cookie);
                    }
                }
                CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);
            }

            if (progressBarLayout != null) {
                progressBarLayout.setVisibility(View.GONE);
            }

            // The link goes to whichever app handles ACTION_VIEW for it, and this WebView stays on
            // its current page.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            // Get URL segment
            Uri uri = Uri.parse(url);
            String path = uri.getPath();

            // Example: "/urls/12" gives first segment "urls"; "/media/5" gives "media", so the
            // listener receives "/media/5".
            StringTokenizer tokenizer = new StringTokenizer(path, "/", false);
            String firstSegment = null;
            if (tokenizer.hasMoreTokens()) {
                firstSegment = tokenizer.nextToken();
            }


            if (firstSegment != null && firstSegment.equals("urls")) {

                if (progressBarLayout != null) {
                    progressBarLayout.setVisibility(View.VISIBLE);
                }

                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Cookie", HttpRequester.getCookies());

                if (HttpRequester.SERVER.equals("kryptool")) {
                    String cookies = HttpRequester.getCookies();
                    if (cookies != null && !cookies.isEmpty()) {
                        String[] cook = cookies.split(";");

                        CookieManager cookieManager = CookieManager.getInstance();

                        for (String cookie : cook) {
                            cookieManager.setCookie("https://app.partner.example", cookie);
                        }
                    }
                    CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);
                }

                // Loaded with the Cookie header and appended to lasturls, newest last.
                view.loadUrl(url, extraHeaders);

                lasturls.add(url);
            } else {
                if (htmlLinkListener != null) {
                    htmlLinkListener.onLinkClicked(path);
                }
            }
        }

        // Returning true in every branch stops the WebView from loading the link itself; each
        // branch has already dealt with it.
        return true;
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        if (view.getContext() == null) {
            return;
        }


        Runnable onYes = new Runnable() {
            @Override
            public void run() {
                handler.proceed();
            }
        };

        Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                handler.cancel();
            }
        };

        // A page whose certificate is not valid is not loaded.
        onCancel.run();

    }

    /**
     * Returns the live list, so a caller that removes entries changes the client's own record.
     */
    public LinkedList<String> getLasturls() {
        return lasturls;
    }

    private static boolean matchesHost(String url, String domain) {
        if (url == null || domain == null || domain.isEmpty()) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String domainHost = domain.contains("://") ? Uri.parse(domain).getHost() : Uri.parse("http://" + domain).getHost();
        if (host == null || domainHost == null || domainHost.isEmpty()) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        domainHost = domainHost.toLowerCase(Locale.ROOT);
        // Example: domain "example.org" gives host "example.org"; "video.example.org" matches
        // through the dot suffix, but "notexample.org" does not.
        return host.equals(domainHost) || host.endsWith("." + domainHost);
    }


}
