package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.activities.WebviewActivity;
import com.telraren.eitvplay.util.html.WebViewActivity;
import com.telraren.eitvplay.util.html.WebviewFragment;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubserver.StubServer;

/**
 * Web screens. Robolectric's WebView draws nothing: a page counts as shown when its address (with
 * the session's cookies) is loaded, a link as followed when the app's WebViewClient is asked to
 * load it, and a key as passed when the page's function is called.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class WebScreensTest {

    @After
    public void close() {
        AppDriver.closeLast();
    }

    private static final String SITE = "https://demotenant.streamhost.example/";
    /**
     * A new driver per test instance; close() shuts the last one.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void freshServer() {
        StubServer.start();
        StubServer.reset();
    }

    /** Starts the app, logs the demo user in and presses the keys. */
    private void loggedIn(String... keys) {
        driver.launch();
        // Logs in through the API with both callbacks ignored. settle() lets the session cookie
        // arrive before any key is pressed.
        HttpRequester.login(new Callback<Object>() {
            public void onResponse(Call<Object> call, Response<Object> response) {}
            public void onFailure(Call<Object> call, Throwable t) {}
        }, "demo@eitv.example", "demo1234");
        driver.settle();
        for (String key : keys)
            driver.press(key);
    }

    private WebView web(Class<? extends Activity> screen, int id) {
        assertEquals(driver.describe(), screen, driver.front().getClass());
        return driver.front().findViewById(id);
    }

    /** As the WebView engine does: the page loaded last goes into the history. */
    private static ShadowWebView loaded(WebView webView) {
        ShadowWebView page = shadowOf(webView);
        // Without this entry the shadow has no history, so BACK could not go back inside the page.
        page.pushEntryToHistory(page.getLastLoadedUrl());
        return page;
    }

    @Test
    public void urlMenuItemOpensItsPageFollowsLinksAndGoesBack() {
        // Down the menu to Sobre.
        loggedIn("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        WebView webView = web(WebViewActivity.class, R.id.webview_activity_webview);
        Activity page = driver.front();
        ShadowWebView shadow = loaded(webView);
        assertEquals(SITE + "urls/1", shadow.getLastLoadedUrl());
        // The session goes with the page as a cookie header, not through the WebView's own cookie
        // store.
        assertTrue(shadow.getLastAdditionalHttpHeaders().get("Cookie").contains("remember_token_cloud="));

        // Another web page of the site opens in place; BACK returns to the first.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, SITE + "urls/2");
        loaded(webView);
        assertEquals(SITE + "urls/2", shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastAdditionalHttpHeaders().get("Cookie").contains("remember_token_cloud="));
        driver.press("BACK");
        // BACK goes back in the page's history rather than closing the screen.
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(WebViewActivity.class, driver.front().getClass());

        // A link to the app's content is handed to the HtmlLinkListener, which returns it.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, SITE + "videos/1");
        driver.settle();
        // A content link closes the web screen and returns the path with the site prefix taken
        // off.
        assertTrue(page.isFinishing());
        assertEquals("/videos/1", shadowOf(page).getResultIntent().getStringExtra("url"));
        assertEquals(MainActivity.class, driver.front().getClass());
    }

    @Test
    public void fullScreenWebAppPassesKeysToThePageAndClosesOnAboutBlank() {
        // Started directly, with no splash and no login.
        driver.start(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), WebviewActivity.class)));
        WebView webView = web(WebviewActivity.class, R.id.webView1);
        ShadowWebView shadow = loaded(webView);
        assertEquals(SITE + "smarttv/index.html?type=androidtv", shadow.getLastLoadedUrl());

        driver.press("MEDIA_PLAY_PAUSE");
        // The page gets Android's key code, 85 for MEDIA_PLAY_PAUSE.
        assertEquals("emulateKeyboardListener(85)", shadow.getLastEvaluatedJavascript());
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, SITE + "videos/1");
        loaded(webView);
        assertEquals(SITE + "videos/1", shadow.getLastLoadedUrl());
        driver.press("BACK");
        // BACK reaches the page as 27, the browser key code of Escape, and does not close the
        // screen.
        assertEquals("emulateKeyboardListener(27)", shadow.getLastEvaluatedJavascript());
        Activity app = driver.front();
        assertFalse(app.isFinishing());

        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "about:blank");
        // about:blank is the page's way to close the full-screen app.
        assertTrue(app.isFinishing());
    }

    @Test
    public void archiveItemPlaysInTheWebPlayer() {
        // Home's Documentary Series, then its third media, the archive Field Guide.
        loggedIn("DPAD_RIGHT", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        ShadowWebView shadow = shadowOf(web(WebviewFragment.class, R.id.web_view_object));
        assertEquals(SITE + "archives/50/play", shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastAdditionalHttpHeaders().get("Cookie").contains("remember_token_cloud="));
    }
}
