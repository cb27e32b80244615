/*
 * Web chrome client that shows a progress view while a page loads and puts a page's full-screen
 * view on top of the activity's decor view, removing it again on hide. customView and its callback
 * hold at most one full-screen view between the show and hide calls.
 */
package com.telraren.eitvplay.player.players.webview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Chrome client of the app's web views: shows the progress layout while a page loads and puts the
 * page's full-screen video over the whole activity.
 */
public class EitvFullScreenChromeClient extends WebChromeClient {

    private final Activity activity;
    private final View progressLayout;
    private View customView;
    private CustomViewCallback customViewCallback;

    public EitvFullScreenChromeClient(Activity activity, View progressLayout) {
        this.activity = activity;
        this.progressLayout = progressLayout;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressLayout != null) {
            // Visible for any progress under 100, and gone at 100.
            progressLayout.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // While a view is already full screen, a second request is refused at once by telling its
        // callback that it is hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
        customView = null;
        // The page is told last, after its view is off screen and customView is cleared, so a
        // later full-screen request is accepted.
        customViewCallback.onCustomViewHidden();
    }
}
