/*
 * Shows one address, passed as the "url" extra, in a WebView and returns to the caller when the
 * page follows a link inside the instance. onCreate wires the back button and applies the shared
 * setup from WebviewFragment.configureWebView, with a WebViewFragmentClient that reports links to
 * this activity. It then loads the page with the session cookies. The client calls onLinkClicked,
 * which hands back the link as the result and finishes.
 */
package com.telraren.eitvplay.util.html;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.activities.EitvBaseActivity;
import com.telraren.eitvplay.util.ColorsManager;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends EitvBaseActivity implements HtmlLinkListener {

    private Instance instance;


    /* COMPONENTES UI */
    private Toolbar toolbar;
    private AppCompatImageButton back_bt;
    private AppCompatImageView action_bar_image;
    private AppCompatTextView title_app_member;


    /* Elementos UI */
    private WebView webview_activity_webview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity_layout);

        instance = (Instance) getIntent().getSerializableExtra("instance");

        back_bt = findViewById(R.id.back_bt);
        back_bt.setVisibility(View.VISIBLE);
        back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Instance instance = (Instance) getIntent().getSerializableExtra("instance");

        configureLayoutColors(instance);

        webview_activity_webview = findViewById(R.id.webview_activity_webview);

        // No progress view is passed, so the client skips its progress toggles on this screen.
        WebViewFragmentClient webViewFragmentClient = new WebViewFragmentClient(instance, null, this);
        WebviewFragment.configureWebView(this, webview_activity_webview, webViewFragmentClient, null);
        // Set after the shared setup, which only turns on zoom support, so pinch zoom here also
        // gets the built-in controls.
        webview_activity_webview.getSettings().setBuiltInZoomControls(true);

        String url = getIntent().getStringExtra("url");
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The session cookies go in as a header on this first request only; the client adds the
        // header again for links it loads itself.
        extraHeaders.put("Cookie", HttpRequester.getCookies());

        // For one server setting, the same cookies, split at each ";", are also written to the
        // WebView cookie store for a fixed address, and third-party cookies are allowed.
        if (HttpRequester.SERVER.equals("kryptool")) {
            String cookies = HttpRequester.getCookies();
            if (cookies != null && !cookies.isEmpty()) {
                String[] cook = cookies.split(";");

                CookieManager cookieManager = CookieManager.getInstance();
                for (String cookie : cook) {
                    cookieManager.setCookie("https://app.partner.example", cookie);
                }
            }
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview_activity_webview, true);
        }
        webview_activity_webview.loadUrl(url, extraHeaders);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webview_activity_webview != null) {
            webview_activity_webview.clearCache(true);
            // clearCache(true) also removes disk-cached files before the WebView is released.
            webview_activity_webview.destroy();
        }
    }


    private void configureLayoutColors(Instance instance) {
        ColorsManager.configureNavImageButtonColors(back_bt);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited in the WebView and closes the screen only when no
        // history remains.
        if (webview_activity_webview != null && webview_activity_webview.canGoBack()) {
            webview_activity_webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLinkClicked(String url) {
        // The client passes the link's path here, so the caller gets that path under the "url"
        // extra with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("url", url);
        setResult(RESULT_OK, intent);
        this.finish();
    }
}
