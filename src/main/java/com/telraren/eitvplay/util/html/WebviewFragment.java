/*
 * An activity that shows either a web address or a block of HTML in a WebView, with optional
 * pull-to-refresh. onCreate takes the address from a "media_info" extra when one is present and
 * builds the link client and the chrome client. It then applies the shared setup in
 * configureWebView, copies the session cookies and loads a page. It tries the newest address the
 * client loaded in place, then the address, then the HTML. The setters feed fields that onCreate
 * or onStart read, and onStart and onStop attach and detach the scroll listener that gates
 * refreshing; configureWebView is also used by WebViewActivity.
 */
package com.telraren.eitvplay.util.html;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.activities.EitvBaseActivity;
import com.telraren.eitvplay.player.players.webview.EitvFullScreenChromeClient;
import com.telraren.eitvplay.util.ColorsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen with one web page (an address or HTML content) and full-screen video of the page; the web
 * player of archive medias (extra media_info).
 */
public class WebviewFragment extends EitvBaseActivity {

    private WebView webView;
    private View progressBarLayout;
    private ProgressBar web_view_progress_bar;
    /**
     * Set from media_info in onCreate or through setUrl; a non-empty value takes precedence over
     * htmlContent.
     */
    private String url;
    private String htmlContent;

    private HtmlLinkListener htmlLinkListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EitvFullScreenChromeClient chromeClient;
    private WebViewFragmentClient webViewFragmentClient;
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;
    /**
     * When true, onCreate gives the WebView full width and a height that follows its content.
     */
    private boolean wrapContent;


    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);

        View view = getLayoutInflater().inflate(R.layout.web_view_fragment_layout, null);
        setContentView(view);

        // Started for an archive media: plays its web player page.
        GeneralMediaInfo mediaInfo = (GeneralMediaInfo) getIntent().getSerializableExtra("media_info");
        if (mediaInfo != null) {
            // A media_info extra overrides any address given through setUrl.
            url = HttpRequester.getDefaultWebViewPlayUrl(mediaInfo.collection, mediaInfo.id);
        }

        progressBarLayout = view.findViewById(R.id.web_view_progress_layout);
        web_view_progress_bar = view.findViewById(R.id.web_view_progress_bar);

        // Runs after the progress bar is looked up, because it tints that view.
        configureLayoutColors(getInstance());


        webView = view.findViewById(R.id.web_view_object);

        if (wrapContent) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            webView.setLayoutParams(params);
        }


        // The client keeps its own copy of the listener now, so calling setHtmlLinkListener after
        // this point does not reach it.
        webViewFragmentClient = new WebViewFragmentClient(getInstance(), progressBarLayout, htmlLinkListener);
        chromeClient = new EitvFullScreenChromeClient(this, progressBarLayout);

        // configureWebView installs this client as the WebView client; the chrome client is set
        // afterwards and also receives the progress view.
        configureWebView(WebviewFragment.this, webView, webViewFragmentClient, progressBarLayout);
        webView.setWebChromeClient(chromeClient);

        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Cookie", HttpRequester.getCookies());

        // For one server setting the cookies, split at ";", are also written to the WebView cookie
        // store for a fixed address, and third-party cookies are allowed.
        if (HttpRequester.SERVER.equals("kryptool")) {
            String cookies = HttpRequester.getCookies();
            if (cookies != null && !cookies.isEmpty()) {
                String[] cook = cookies.split(";");
                CookieManager cookieManager = CookieManager.getInstance();

                for (String cookie : cook) {
                    cookieManager.setCookie("https://app.partner.example", cookie);
                }
            }
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Order of choice: the newest address the client loaded in place, then url, then
        // htmlContent; removeLast also takes that entry out of the client's list.
        if (webViewFragmentClient.getLasturls().isEmpty()) {
            if (url != null && !url.isEmpty()) {
                webView.loadUrl(url, extraHeaders);
            } else {
                // Does nothing when htmlContent is null or empty, which leaves the WebView blank.
                loadHtmlContent(getInstance(), webView, htmlContent);
            }
        } else {
            String lasturl = webViewFragmentClient.getLasturls().removeLast();
            if (lasturl != null && !lasturl.isEmpty()) {
                webView.loadUrl(lasturl, extraHeaders);
            } else if (url != null && !url.isEmpty()) {
                webView.loadUrl(url, extraHeaders);
            } else {
                loadHtmlContent(getInstance(), webView, htmlContent);
            }
        }
    }


    /**
     * Only the progress bar is tinted.
     */
    public void configureLayoutColors(Instance instance) {
        ColorsManager.configureProgressBarColor(web_view_progress_bar);
    }


    /**
     * Método a invocar quando a actividade está prestes a ser visível
     */
    @Override
    public void onStart() {
        super.onStart();

        if (swipeRefreshLayout == null) {
            return;
        }

        // The listener is kept in a field so that onStop removes the same instance.
        swipeRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Refreshing is allowed only while the page is at its top, so a pull while the
                // page is scrolled down scrolls it back instead of refreshing.
                if (webView.getScrollY() == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else
                    swipeRefreshLayout.setEnabled(false);
            }
        });

    }

    /**
     * Método a invocar quando a actividade deixa de estar visível
     */
    @Override
    public void onStop() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
            // Re-enabled so the layout is not left disabled once the listener is gone.
            swipeRefreshLayout.setEnabled(true);
        }

        super.onStop();
        // Any page still loading is stopped when the screen is no longer visible.
        webView.stopLoading();
    }

    /**
     * Método para configurar a vista de HTML em WebView
     *
     * @param webView
     * @param webViewFragmentClient
     */
    public static void configureWebView(Activity activity, WebView webView, WebViewFragmentClient webViewFragmentClient, View progressBarLayout) {

        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setSaveFormData(true);

        // LOAD_DEFAULT uses cached responses while they are valid and the network otherwise.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Enabling the loading images from the web
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Lets page media start playing without a user tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Remote debugging is on only for debuggable builds; the setting is static and applies to
        // every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.setWebViewClient(webViewFragmentClient);

        // Alpha 1 of 255 gives an almost fully transparent black, so views behind show through
        // until the page paints.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
    }

    /**
     * Método para preencher uma WebView com HTML disponível
     * @param webView
     * @param htmlContent
     */
    public static void loadHtmlContent(Instance instance, WebView webView, String htmlContent) {

        if (htmlContent == null || htmlContent.isEmpty()) {
            return;
        }

        String bodyColor;
        // Instance colors are used only when an instance exists and ColorsManager allows them;
        // otherwise the app's default description color is used.
        if (instance != null && ColorsManager.useInstanceColors()) {
            bodyColor = instance.instanceInfo.color_body_font;
        } else {
            // The mask drops the alpha byte so the CSS gets six hex digits: 0xFF333333 becomes
            // 0x333333, formatted as "#333333".
            int color = webView.getResources().getColor(R.color.html_desc_default_text_color) & 0x00ffffff;
            bodyColor = String.format("#%06x", color);
        }

        // The content is wrapped in a page with the body color and with table and image styles, so
        // tables with those classes get borders and padding and images shrink to the view's width.
        String htmlSource =
                "<html><head><style> " +
                        "body{color: " + bodyColor + "; }" +
                        ".table { width: 100%; max-width: 100%; margin-bottom: 20px; }" +
                        ".table-bordered { border: 1px solid #dddddd; }" +
                        ".table { background-color: transparent; }" +
                        ".table { border-collapse: collapse; border-spacing: 0; }" +
                        ".table thead > tr > th, .table tbody > tr > td { border-color: #e6e6e6 !important; }" +
                        ".table-bordered>thead>tr>th, .table-bordered>thead>tr>td, .table-bordered>tbody>tr>th, .table-bordered>tbody>tr>td, .table-bordered>tfoot>tr>th, .table-bordered>tfoot>tr>td { border: 1px solid #dddddd; }" +
                        ".table>thead>tr>th, .table>thead>tr>td, .table>tbody>tr>th, .table>tbody>tr>td, .table>tfoot>tr>th, .table>tfoot>tr>td { " +
                        "padding: 8px; " +
                        "vertical-align: top; " +
                        "border-top: 1px solid #dddddd; " +
                        "}" +
                        "img{ display: inline; height: auto; max-width: 100%; }" +
                        "</style></head><body>" + htmlContent + "</body></html>";

        // Zoom is turned off here, undoing the support that configureWebView enables, so the HTML
        // stays at its laid-out size.
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);

        webView.loadDataWithBaseURL("", htmlSource, "text/html", "UTF-8", "");
    }


    /**
     * Método a executar quando a actividade está em onPause
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's own processing along with the activity.
        webView.onPause();
    }

    /**
     * Método a invocar quando a atividade está em onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.clearCache(true);
            webView.destroy();
        }
        // Fields are cleared after destroy so the activity no longer holds the destroyed WebView
        // or the listener.
        webView = null;
        progressBarLayout = null;
        htmlContent = null;
        htmlLinkListener = null;
    }


    /* Recursos para equipas de desenvolvimento */

    /**
     * Método para definir um conteúdo HTML
     *
     * @param htmlContent
     */
    public void setHtmlContent(String htmlContent) {
        // Read only in onCreate, so it must be set before then.
        this.htmlContent = htmlContent;
    }

    /**
     * Método para definir um listener para links HTML
     */
    public void setHtmlLinkListener(HtmlLinkListener htmlLinkListener) {
        this.htmlLinkListener = htmlLinkListener;
    }

    /**
     * Método para definir um objecto de SWIPE layout
     *
     * @param swipeRefreshLayout
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        // Without one, onStart and onStop skip the scroll listener.
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Método para definir a URL de carregamento
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Método para definir o tamanho do WebView
     *
     * @param wrapContent
     */
    public void setWrapContent(boolean wrapContent) {
        this.wrapContent = wrapContent;
    }

}
