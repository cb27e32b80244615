/*
 * Static helpers shared across the app for images, web pages, media lists and programme times.
 * Relative image paths are turned into absolute HTTPS URLs by normalizeThumbUrl before Glide loads
 * them, and the session cookie from HttpRequester is sent as a request header. The same cookie
 * goes into the first request of a configured WebView. The list filters remove items in place so
 * callers keep their own list objects. The date helpers read the current instance's UTC offset
 * from EitvApplication, so they need that instance and its instanceInfo to be loaded first.
 */
package com.telraren.eitvplay.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.PageMedia;
import com.telraren.eitvcloudapi.model.PageMediaItem;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.SliderItems;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class EitvUtil {
    public static String normalizeThumbUrl(String url) {
        if (!url.startsWith("http") && !url.startsWith("https")) {
            if (url.startsWith("//")) {
                url = "https:" + url;
            } else {
                url = HttpRequester.SERVER_ADDR_HTTPS + url;
            }
        }
        return url;
    }

    /**
     * The switch has only a default branch, so every language gets day/month/year. Day and month
     * are zero-padded to two digits and the year is not: (5, 3, 7) gives "05/03/7".
     */
    public static String formatDateString(int day, int month, int year) {
        switch (Locale.getDefault().getLanguage()) {
            default:
                return String.format(Locale.getDefault(), "%02d/%02d/%d", day, month, year);
        }
    }

    public static void loadImage(Context context, String url_path, ImageView view) {
        loadImage(context, url_path, view, true, false);
    }

    public static void loadImageWithTransparentPlaceholder(Context context, String url_path, ImageView view) {
        loadImage(context, url_path, view, true, true);
    }

    /**
     * Returns 0 for a null context instead of failing, so callers that run before attach get a
     * zero size.
     */
    public static int dpToPx(Context context, int dp) {
        if (context == null) {
            return 0;
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
        // truncating: 3 dp at density 1.5 is 4.5, which becomes 5 and not 4.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Builds a GlideUrl that carries the cookie header, then picks a GIF or a bitmap request. Both
     * branches get the same cache, error, placeholder and scaling settings.
     */
    public static void loadImage(Context context, String url_path, ImageView view, boolean cache, boolean setTransparentPlaceHolder) {
        url_path = normalizeThumbUrl(url_path);

        GlideUrl glideUrl;
        LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder();

        // The cookie is attached only when HttpRequester reports valid cookies, so anonymous
        // sessions send no Cookie header at all.
        if (HttpRequester.haveValidCookies())
            headersBuilder.addHeader("Cookie", HttpRequester.getCookies());

        glideUrl = new GlideUrl(url_path, headersBuilder.build());

        // This is a plain substring test anywhere in the URL, so a path such as "/a.gifts/x.jpg"
        // also takes the animated branch.
        if (url_path.contains(".gif")) {
            GifTypeRequest request = Glide
                    .with(context)
                    .load(glideUrl)
                    .asGif();

            // RESULT keeps only the decoded and transformed image on disk. NONE skips the disk
            // cache, so the image is downloaded again each time.
            if (cache)
                request.diskCacheStrategy(DiskCacheStrategy.RESULT);
            else
                request.diskCacheStrategy(DiskCacheStrategy.NONE);

            request.error(R.drawable.placeholder);

            // The transparent placeholder lets the view behind the ImageView show through while
            // the image loads.
            if (setTransparentPlaceHolder)
                request.placeholder(R.color.colorTransparent);
            else
                request.placeholder(R.color.color_item_placeholder);

            request.fitCenter();
            request.dontTransform();
            request.into(view);
        } else {
            BitmapTypeRequest request = Glide
                    .with(context)
                    .load(glideUrl)
                    .asBitmap();

            if (cache)
                request.diskCacheStrategy(DiskCacheStrategy.RESULT);
            else
                request.diskCacheStrategy(DiskCacheStrategy.NONE);

            request.error(R.drawable.placeholder);

            if (setTransparentPlaceHolder)
                request.placeholder(R.color.colorTransparent);
            else
                request.placeholder(R.color.color_item_placeholder);

            request.fitCenter();
            request.dontTransform();
            request.into(view);
        }
    }

    /**
     * Same cookie and cache handling as the ImageView overload, but it always decodes as a bitmap,
     * even for ".gif" URLs, and hands the result to a custom target. It uses the placeholder
     * drawable both while loading and on error.
     */
    public static void loadImage(Context context, String url_path, SimpleTarget simpleTarget, boolean cache) {
        GlideUrl glide_url;
        LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder();

        url_path = normalizeThumbUrl(url_path);

        if (HttpRequester.haveValidCookies())
            headersBuilder.addHeader("Cookie", HttpRequester.getCookies());

        glide_url = new GlideUrl(url_path, headersBuilder.build());

        BitmapTypeRequest request = Glide
                .with(context)
                .load(glide_url)
                .asBitmap();

        if (cache)
            request.diskCacheStrategy(DiskCacheStrategy.RESULT);
        else
            request.diskCacheStrategy(DiskCacheStrategy.NONE);

        request.error(R.drawable.placeholder);
        request.placeholder(R.drawable.placeholder);
        request.fitCenter();
        request.into(simpleTarget);
    }

    /**
     * SOURCE caches the original resource data instead of the scaled result.
     */
    public static void loadResource(Context context, int resource_id, SimpleTarget target) {
        Glide.with(context).load(resource_id).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter().into(target);
    }

    /**
     * Configures the WebView, installs a client that routes SSL errors to a blocking dialog, then
     * loads url with the session cookie as a header.
     */
    public static void configureWebViewLoadUrl(final Context context, WebView webView, final ProgressBar progressBar, String url) {
        webView.setScrollbarFadingEnabled(true);
        webView.setBackgroundColor(Color.BLACK);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        // File access, and access from file URLs, is switched off while JavaScript and DOM storage
        // stay on.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // This static switch applies to every WebView in the process, and it is on only when the
        // app was built as debuggable.
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
                // handler is neither proceeded nor cancelled here; the dialog's buttons settle it.
                showSSLDialog(context, handler);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        CookieManager.getInstance();

        // The cookie goes only as a header of this first request; pages loaded later through the
        // client do not get this map.
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", HttpRequester.getCookies());
        webView.loadUrl(url, headers);
    }

    /**
     * Both buttons call handler.cancel, so the page that raised the certificate error is not
     * loaded from this dialog.
     */
    private static void showSSLDialog(Context context, final SslErrorHandler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
        builder.setPositiveButton(context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
        final AlertDialog dialog = builder.create();
        // Not cancelable, so back or an outside tap cannot close it without a button, and the
        // handler is always answered.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void removeUnsupportedMedias(List<GeneralMediaInfo> medias) {
        removeUnsupportedMedias(medias, false);
    }

    /** keepArchives: the playlist screen lists archives and opens them in the web player. */
    public static void removeUnsupportedMedias(List<GeneralMediaInfo> medias, boolean keepArchives) {
        // An item is dropped when its type or media_type is "quiz", or "archive" unless
        // keepArchives is true. Playlists with num_media 0 are dropped too. For example, an
        // archive is kept when keepArchives is true, and an empty "playlist" is removed.
        List<String> unsupportedMediaTypes = new LinkedList<>();

        if (!keepArchives)
            unsupportedMediaTypes.add("archive");
        unsupportedMediaTypes.add("quiz");

        // Removing through the iterator avoids ConcurrentModificationException while the loop
        // walks the same list.
        Iterator<GeneralMediaInfo> iterator = medias.iterator();

        while (iterator.hasNext()) {
            GeneralMediaInfo generalMediaInfo = iterator.next();

            // type must not be null, because it is compared with equals once the list checks do
            // not match.
            if (unsupportedMediaTypes.contains(generalMediaInfo.type) || unsupportedMediaTypes.contains(generalMediaInfo.media_type))
                iterator.remove();
            else if (generalMediaInfo.type.equals("playlist") && generalMediaInfo.num_media == 0)
                iterator.remove();
        }
    }

    /**
     * Stricter than the list overload: it also drops "vimeo", checks live_stream_media_type, and
     * removes every realtime item. Empty playlists are removed here as well.
     */
    public static void removeUnsupportedMedias(PageMedia mediasPage) {
        List<String> unsupportedMediaTypes = new LinkedList<>();

        unsupportedMediaTypes.add("archive");
        unsupportedMediaTypes.add("quiz");
        unsupportedMediaTypes.add("vimeo");
        Iterator<PageMediaItem> iterator = mediasPage.medias.iterator();

        while (iterator.hasNext()) {
            PageMediaItem pageMediaItem = iterator.next();

            if (unsupportedMediaTypes.contains(pageMediaItem.type) || unsupportedMediaTypes.contains(pageMediaItem.live_stream_media_type) || unsupportedMediaTypes.contains(pageMediaItem.media_type))
                iterator.remove();
            else if (pageMediaItem.realtime)
                iterator.remove();
            else if (pageMediaItem.type.equals("playlist") && pageMediaItem.num_media == 0)
                iterator.remove();
        }
    }

    /**
     * Marks slider items whose URL names none of the listed sections. It flags items and never
     * removes them.
     */
    public static void verifyUnsupportedMedias(LinkedList<SliderItems> sliderItems) {
        List<String> supportedMediaTypes = new LinkedList<>();

        supportedMediaTypes.add("videos");
        supportedMediaTypes.add("embeds");
        supportedMediaTypes.add("archives");
        supportedMediaTypes.add("audios");
        supportedMediaTypes.add("channels");
        supportedMediaTypes.add("pages");
        supportedMediaTypes.add("playlists");
        supportedMediaTypes.add("signin");
        supportedMediaTypes.add("login");

        for (SliderItems slider_item : sliderItems) {
            boolean validUrl = false;

            for (String mediaTypes : supportedMediaTypes) {
                // Substring match against the whole URL, so ".../videos/12" passes and so does any
                // URL that merely contains "login".
                if (slider_item.url.contains(mediaTypes)) {
                    validUrl = true;
                    break;
                }
            }

            // validUrl is only ever cleared here, never set to true, so an item flagged earlier
            // stays flagged.
            if (!validUrl)
                slider_item.validUrl = false;
        }
    }

    /**
     * Unlike the filters above, "page" counts as unsupported here. The match is exact string
     * equality, so "pages" would not match.
     */
    public static boolean isUnsupportedMedia(GeneralMediaInfo media) {
        List<String> unsupportedMediaTypes = new LinkedList<>();

        unsupportedMediaTypes.add("archive");
        unsupportedMediaTypes.add("quiz");
        unsupportedMediaTypes.add("page");

        return unsupportedMediaTypes.contains(media.type) || unsupportedMediaTypes.contains(media.media_type);
    }

    /**
     * Keeps the aspect ratio: 1920x1080 scaled to width 640 gives 1080 / 1920 * 640 = 360.
     * Math.round returns a long, which the int cast narrows.
     */
    public static int calcHeightWithRespectiveRatio(int initial_width, int initial_height, int desired_width) {
        return (int) Math.round((double) initial_height / initial_width * desired_width);
    }


    public static String checkUrlAndGetPath(String url) {
        //checks if this url is our media
        //if it is, return relative path or null otherwise

        String instanceDomain = EitvApplication.getInstance().getCurrentInstance().instanceInfo != null ? EitvApplication.getInstance().getCurrentInstance().instanceInfo.domain : "";
        String HTTP_DOMAIN = HttpRequester.SERVER_ADDR_HTTP;
        String HTTPS_DOMAIN = HttpRequester.SERVER_ADDR_HTTPS;

        // A URL counts as an instance URL if it contains the instance domain or either server
        // address, or if it starts with "/".
        if (url.contains(instanceDomain) || url.contains(HTTPS_DOMAIN) || url.contains(HTTP_DOMAIN) || url.startsWith("/")) { // instance domain (or relative path badly formated)
            if (!url.startsWith("/")) {
                try {
                    URL urlObj = new URL(url);
                    return urlObj.getPath();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return url;
            }
        }

        return null; // not an instance url
    }

    /**
     * Names up to 35 characters stay whole. Longer ones are cut to 30 characters plus "...", so
     * the result is 33 characters long.
     */
    public static String normalizeProgramName(String program_name) {
        return (program_name.length() > 35) ? program_name.substring(0, 30) + "..." : program_name;
    }

    /**
     * Parses start and end with the instance-offset format and compares them with the current
     * time. Any failure, such as a parse error or a null field, yields false.
     */
    public static boolean isCurrentProgram(ProgramInfo program) {
        try {
            SimpleDateFormat simpleDateFormat = getSimpleDateFormat(EitvApplication.getInstance());
            Date start_date = simpleDateFormat.parse(program.start);
            Date end_date = simpleDateFormat.parse(program.end);
            Calendar calendar = Calendar.getInstance();

            // Both comparisons are strict, so a programme that starts or ends exactly now is not
            // current.
            return (start_date.before(calendar.getTime()) && end_date.after(calendar.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Joins the two parts with "-", lowercases, and trims only the outer ends: ("XYZ", "7") gives
     * "xyz-7".
     */
    public static String parseHomeRunChannelId(String shortGuideId, String channelNumber) {
        try {
            return (shortGuideId + "-" + channelNumber).toLowerCase().trim();
        } catch (Exception e) {
            return "-1";
        }
    }

    /**
     * A new formatter is built on every call, which matters because SimpleDateFormat is not
     * thread-safe. The locale comes from context, but the offset always comes from the
     * application's current instance.
     */
    public static SimpleDateFormat getSimpleDateFormat(Context context) {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        // time_zone_utc_offset is in seconds and setRawOffset takes milliseconds: an offset of
        // -10800 becomes -3 hours.
        timeZone.setRawOffset(EitvApplication.getInstance().getCurrentInstance().instanceInfo.time_zone_utc_offset * 1000);
        Locale locale = context.getResources().getConfiguration().locale;
        // The trailing 'Z' is a quoted literal, not a zone field, so the string is read in the
        // offset zone set below and not as UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", locale);
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat;
    }

    /**
     * For the id "xyz-7" this gives EPG_HDHOMERUN_URL + "/program-guide/xyz-7/thumb.png".
     */
    public static String parseHomeRunFormatUrl(String homeRunChannelId) {
        return HttpRequester.EPG_HDHOMERUN_URL + "/program-guide/" + homeRunChannelId + "/thumb.png";
    }
}
