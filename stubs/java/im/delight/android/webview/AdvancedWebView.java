// Stand-in for im.delight.android.webview.AdvancedWebView (Android-AdvancedWebView, not served):
// a WebView for layouts; the app uses only what WebView itself offers.
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
