/*
 * Hosts a full-screen web app in an AdvancedWebView and routes TV remote keys into it. onCreate
 * picks a layout by screen size, enables JavaScript, DOM storage and autoplay, keeps every link
 * inside the view, and loads a fixed smart-TV page. Back and media keys become calls to the page's
 * emulateKeyboardListener function, and a navigation to about:blank closes the activity.
 */
package com.telraren.eitvplay.activities;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraren.eitvplay.R;

import im.delight.android.webview.AdvancedWebView;

public class WebviewActivity extends Activity {
    public AdvancedWebView webView;
    public int[] overrideKeyCodes = new int[]{KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceHeight = displayMetrics.heightPixels;
        int deviceWidth = displayMetrics.widthPixels;
        // Screens wider than 1920 or taller than 1080 pixels, such as 3840x2160, get
        // webview_layout2. A 1920x1080 screen or any smaller one gets webview_layout.
        if(deviceWidth > 1920 || deviceHeight > 1080) {
            setContentView(R.layout.webview_layout2);
        } else {
            setContentView(R.layout.webview_layout);
        }
        this.webView = this.findViewById(R.id.webView1);
        this.webView.setScrollbarFadingEnabled(true);
        this.webView.setBackgroundColor(Color.BLACK);
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Remote debugging of page contents is on only for debuggable builds, and this static
        // setting applies to the whole process.
        AdvancedWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Starts the page at 100 percent scale.
        this.webView.setInitialScale(100);
        WebSettings settings = this.webView.getSettings();
        settings.setSaveFormData(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // Lets page media start playing without a user gesture.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadWithOverviewMode(true);
        this.webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Navigating to about:blank closes the activity. Any other URL is loaded in this
                // same view, and returning true keeps the system from handling it.
                if (url.equals("about:blank")) {
                    WebviewActivity.this.finish();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Page console output goes to logcat, and returning true marks each message as
                // handled.
                Log.d("WebView", cm.message());
                return true;
            }
        });
        this.webView.loadUrl("https://demotenant.streamhost.example/smarttv/index.html?type=androidtv");
    }

    @Override
    public void onBackPressed(){
        // When there is history, Back is handed to the page as code 27 and the page decides what
        // happens. The activity closes only when there is no history.
        if(this.webView.canGoBack()) {
            this.webView.evaluateJavascript("emulateKeyboardListener(27)", null);
        } else {
            this.finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int dispatchKeyCode = event.getKeyCode();
        int keyAction = event.getAction();

        // Only ACTION_DOWN of the listed keys is acted on. Their ACTION_UP is consumed, so each
        // press is handled once; both actions of the other keys go through normal dispatch.
        if(keyAction == KeyEvent.ACTION_DOWN || keyAction == KeyEvent.ACTION_UP){
            Log.d("TAG", "dispatchKeyEvent: " + dispatchKeyCode);
            switch (dispatchKeyCode){
                case KeyEvent.KEYCODE_BACK:
                    if(keyAction == KeyEvent.ACTION_DOWN) this.onBackPressed();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    // The Android key code is passed unchanged to the page's listener.
                    if(keyAction == KeyEvent.ACTION_DOWN) this.webView.evaluateJavascript("emulateKeyboardListener(" + dispatchKeyCode + ")", null);
                    break;
                default:
                    return super.dispatchKeyEvent(event);
            }
        }
        // Events with any action other than down or up are also consumed here.
        return true;
    }
}
