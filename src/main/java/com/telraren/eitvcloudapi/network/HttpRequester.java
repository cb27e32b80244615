/*
 * Static gateway between the app and its cloud REST backend, built on OkHttp, Retrofit and Gson.
 * Setters first fill shared static state: default domain, server or instance domain, application,
 * device token and app type. Each request method then calls buildRetrofit, which rebuilds the
 * OkHttp client around the current cookie string and picks a base URL and Gson converter by model
 * class; the method creates a request interface from it and hands the resulting call to enqueue.
 * enqueue starts the call asynchronously and records it in runningCalls, so cancelAllRequests can
 * stop every pending call except view statistics. Session cookies live in the platform
 * CookieManager under the HTTPS server address: parseCookies stores Set-Cookie headers and reports
 * a server-emptied remember token to the registered cleanup listener, and a few methods run
 * synchronously and return the Response instead of a Call.
 */
package com.telraren.eitvcloudapi.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.telraren.eitvcloudapi.model.ActivationCode;
import com.telraren.eitvcloudapi.model.AppMembers;
import com.telraren.eitvcloudapi.model.ArchiveMedia;
import com.telraren.eitvcloudapi.model.AudioMedia;
import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.Comment;
import com.telraren.eitvcloudapi.model.CommentReplies;
import com.telraren.eitvcloudapi.model.EmbedMedia;
import com.telraren.eitvcloudapi.model.EventMedia;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.GuideCached;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.Leaderboards;
import com.telraren.eitvcloudapi.model.PageInfo;
import com.telraren.eitvcloudapi.model.PageMedia;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.ProfileList;
import com.telraren.eitvcloudapi.model.Program;
import com.telraren.eitvcloudapi.model.Search;
import com.telraren.eitvcloudapi.model.SignedLink;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.Subscription;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvcloudapi.model.Subtitles;
import com.telraren.eitvcloudapi.model.TvOdUser;
import com.telraren.eitvcloudapi.model.TvOdsUser;
import com.telraren.eitvcloudapi.model.UploadData;
import com.telraren.eitvcloudapi.model.UserGroup;
import com.telraren.eitvcloudapi.model.VideoMedia;
import com.telraren.eitvcloudapi.model.YoutubeChannel;
import com.telraren.eitvcloudapi.model.customfields.CustomFieldsList;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.quizzes.Answer;
import com.telraren.eitvcloudapi.model.quizzes.Question;
import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import com.telraren.eitvcloudapi.model.user.GenericUser;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.model.user.UserDevice;
import com.telraren.eitvcloudapi.network.deserializers.CustomFieldsDeserializer;
import com.telraren.eitvcloudapi.network.deserializers.EitvJsonDeserializer;
import com.telraren.eitvcloudapi.network.deserializers.GenericUserDeserializer;
import com.telraren.eitvcloudapi.network.deserializers.GuideCachedDeserializer;
import com.telraren.eitvcloudapi.network.interceptors.ConnectivityInterceptor;
import com.telraren.eitvcloudapi.network.interceptors.CookieInterceptor;
import com.telraren.eitvcloudapi.network.interceptors.ErrorInterceptor;
import com.telraren.eitvcloudapi.network.interceptors.UserAgentInterceptor;
import com.telraren.eitvcloudapi.network.requests.deletes.DeleteSubscriptionData;
import com.telraren.eitvcloudapi.network.requests.deletes.comments.DeleteCommentRequest;
import com.telraren.eitvcloudapi.network.requests.deletes.subscription.DeleteSubscriptionRequest;
import com.telraren.eitvcloudapi.network.requests.gets.ActivationCodeRequest;
import com.telraren.eitvcloudapi.network.requests.gets.AppMembersRequest;
import com.telraren.eitvcloudapi.network.requests.gets.ArchiveMediaRequest;
import com.telraren.eitvcloudapi.network.requests.gets.AudioListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.CategoryListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.CategoryRequest;
import com.telraren.eitvcloudapi.network.requests.gets.ChannelGuideRequest;
import com.telraren.eitvcloudapi.network.requests.gets.ChannelListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.ChannelRequest;
import com.telraren.eitvcloudapi.network.requests.gets.CommentRepliesRequest;
import com.telraren.eitvcloudapi.network.requests.gets.CommentRequest;
import com.telraren.eitvcloudapi.network.requests.gets.CustomFieldsRequest;
import com.telraren.eitvcloudapi.network.requests.gets.DonationsListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.DownloadFileRequest;
import com.telraren.eitvcloudapi.network.requests.gets.DownloadInfoRequest;
import com.telraren.eitvcloudapi.network.requests.gets.EditUserRequest;
import com.telraren.eitvcloudapi.network.requests.gets.EmbedListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.EventListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.GeneralMediaRequest;
import com.telraren.eitvcloudapi.network.requests.gets.GuideCachedRequest;
import com.telraren.eitvcloudapi.network.requests.gets.GuideRequest;
import com.telraren.eitvcloudapi.network.requests.gets.HomeRequest;
import com.telraren.eitvcloudapi.network.requests.gets.IDPlaylistRequest;
import com.telraren.eitvcloudapi.network.requests.gets.InstanceDomainsRequest;
import com.telraren.eitvcloudapi.network.requests.gets.InstanceInfoRequest;
import com.telraren.eitvcloudapi.network.requests.gets.LeaderboardsRequest;
import com.telraren.eitvcloudapi.network.requests.gets.NewUserRequest;
import com.telraren.eitvcloudapi.network.requests.gets.PageItemRequest;
import com.telraren.eitvcloudapi.network.requests.gets.PageRequest;
import com.telraren.eitvcloudapi.network.requests.gets.PlaylistMediaRequest;
import com.telraren.eitvcloudapi.network.requests.gets.PlaylistRequest;
import com.telraren.eitvcloudapi.network.requests.gets.ProfileRequest;
import com.telraren.eitvcloudapi.network.requests.gets.ProgramDataRequest;
import com.telraren.eitvcloudapi.network.requests.gets.QuizRequest;
import com.telraren.eitvcloudapi.network.requests.gets.SearchRequest;
import com.telraren.eitvcloudapi.network.requests.gets.SignedLinkRequest;
import com.telraren.eitvcloudapi.network.requests.gets.SubChannelMediaRequest;
import com.telraren.eitvcloudapi.network.requests.gets.SubchannelRequest;
import com.telraren.eitvcloudapi.network.requests.gets.SubscriptionRequest;
import com.telraren.eitvcloudapi.network.requests.gets.SubtitlesRequest;
import com.telraren.eitvcloudapi.network.requests.gets.TvOdUserRequest;
import com.telraren.eitvcloudapi.network.requests.gets.TvOdsUserRequest;
import com.telraren.eitvcloudapi.network.requests.gets.UpdateRequest;
import com.telraren.eitvcloudapi.network.requests.gets.UserGroupListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.UserGroupRequest;
import com.telraren.eitvcloudapi.network.requests.gets.UserRequest;
import com.telraren.eitvcloudapi.network.requests.gets.UserSubscriptionsRequest;
import com.telraren.eitvcloudapi.network.requests.gets.VerifySocialUserRequest;
import com.telraren.eitvcloudapi.network.requests.gets.VideoListRequest;
import com.telraren.eitvcloudapi.network.requests.gets.YoutubeLinkRequest;
import com.telraren.eitvcloudapi.network.requests.posts.AccessCodeData;
import com.telraren.eitvcloudapi.network.requests.posts.MediaViewsBooleanData;
import com.telraren.eitvcloudapi.network.requests.posts.MediaViewsRequest;
import com.telraren.eitvcloudapi.network.requests.posts.MediaViewsStringData;
import com.telraren.eitvcloudapi.network.requests.posts.NewMediaViewsBooleanData;
import com.telraren.eitvcloudapi.network.requests.posts.NewMediaViewsStringData;
import com.telraren.eitvcloudapi.network.requests.posts.NotificationConfirmation;
import com.telraren.eitvcloudapi.network.requests.posts.ParentalControlPin;
import com.telraren.eitvcloudapi.network.requests.posts.PostQuizRequest;
import com.telraren.eitvcloudapi.network.requests.posts.PropertiesAttributes;
import com.telraren.eitvcloudapi.network.requests.posts.SubscribeChannelRequest;
import com.telraren.eitvcloudapi.network.requests.posts.UserDeviceRequest;
import com.telraren.eitvcloudapi.network.requests.posts.ValidateAccessCodeRequest;
import com.telraren.eitvcloudapi.network.requests.posts.ValidateParentalControl;
import com.telraren.eitvcloudapi.network.requests.posts.comments.CommentData;
import com.telraren.eitvcloudapi.network.requests.posts.comments.CommentDataReply;
import com.telraren.eitvcloudapi.network.requests.posts.comments.CommentMediaRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.ActivationCodeLoginData;
import com.telraren.eitvcloudapi.network.requests.posts.login.ActivationCodeLoginRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.ActivationCodePostData;
import com.telraren.eitvcloudapi.network.requests.posts.login.DeviceStatusData;
import com.telraren.eitvcloudapi.network.requests.posts.login.DeviceStatusRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.FormSocialUser;
import com.telraren.eitvcloudapi.network.requests.posts.login.FormUser;
import com.telraren.eitvcloudapi.network.requests.posts.login.FormUserData;
import com.telraren.eitvcloudapi.network.requests.posts.login.LoginData;
import com.telraren.eitvcloudapi.network.requests.posts.login.LoginRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.LoginSocialUserRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.LogoutRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.NewSocialUserRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.ProfileData;
import com.telraren.eitvcloudapi.network.requests.posts.login.RemoveUserData;
import com.telraren.eitvcloudapi.network.requests.posts.login.RemoveUserRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.ResetPasswordData;
import com.telraren.eitvcloudapi.network.requests.posts.login.ResetPasswordRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.SocialUserData;
import com.telraren.eitvcloudapi.network.requests.posts.login.SubmitNewUserRequest;
import com.telraren.eitvcloudapi.network.requests.posts.ratings.RatingCommentRequest;
import com.telraren.eitvcloudapi.network.requests.posts.ratings.RatingContentRequest;
import com.telraren.eitvcloudapi.network.requests.posts.ratings.RatingData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.PayTVODRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscribeUserGroupRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscriptionUserData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguTokenRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguTokenRequestData;
import com.telraren.eitvcloudapi.network.requests.puts.ChangeCreditCardData;
import com.telraren.eitvcloudapi.network.requests.puts.ChangeCreditCardRequest;
import com.telraren.eitvcloudapi.network.requests.puts.EmailVerificationData;
import com.telraren.eitvcloudapi.network.requests.puts.EmailVerificationRequest;
import com.telraren.eitvcloudapi.network.requests.puts.ReactivateSubscriptionRequest;
import com.telraren.eitvcloudapi.network.requests.puts.SubmitFormEditUserRequest;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.FormUserResponse;
import com.telraren.eitvcloudapi.network.security.EiTVHostNameVerifier;
import com.telraren.eitvcloudapi.network.security.EiTVSSLSocketFactory;
import com.telraren.eitvcloudapi.network.utils.CookiesCleanupListener;
import com.telraren.eitvcloudapi.network.utils.EmptyCallback;
import com.telraren.eitvplay.hdhomerun.HomeRunChannel;
import com.telraren.eitvplay.hdhomerun.HomeRunGuide;
import com.telraren.eitvplay.hdhomerun.HomeRunGuideRequest;
import com.telraren.eitvplay.hdhomerun.HomeRunRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.io.File;
import java.io.IOException;
import java.net.HttpCookie;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Has only static members and a private constructor, so all of its state is process-wide: every
 * caller shares the same server addresses, cookie store, HTTP client slot and running-call list.
 */
public class HttpRequester{
    private static final String TAG = "HttpRequester";
    
    /**
     * Both base URLs end in a slash once setServerName or setInstanceDomain has run, and stay
     * empty until then. buildRetrofit uses the HTTPS one as the Retrofit base URL for most
     * requests, and the cookie methods store and read cookies under it. APP_VERSION only changes
     * through setAppVersion here.
     */
    public static String SERVER_ADDR_HTTP="", SERVER_ADDR_HTTPS="", APP_VERSION="";
    /**
     * SERVER holds the bare server name with any scheme removed. DEFAULT_DOMAIN is appended to it
     * by setServerName, so setDefaultDomain must run before it. hdHomeRunIpAddress becomes the
     * Retrofit base URL for HomeRunChannel[] requests, so it must hold a full URL whose path ends
     * in a slash.
     */
    public static String SERVER="",DEFAULT_DOMAIN="",domainKey="",hdHomeRunIpAddress="";
    /**
     * setCustomDomain keeps CUSTOM_DOMAIN without a scheme and with a trailing slash. Each
     * searchExternal call overwrites the two search fields with its latest arguments.
     */
    public static String CUSTOM_DOMAIN = "",SEARCH_EXTERNAL_URL="",SEARCH_EXTERNAL_HEADER="";
    /**
     * Changed only through setUserProfileId; nothing else here reads or writes it.
     */
    public static String USER_PROFILE_ID = "";
    /**
     * Sent in the activation-code post, device status and device signout bodies. It keeps this
     * default only until setAppType runs, which replaces it with one of two other values.
     */
    public static String APP_TYPE = "androidtv";

    /**
     * Base URL that buildRetrofit picks for HomeRunGuide[] requests; Retrofit needs its path to
     * end in a slash before relative routes can be resolved against it.
     */
    public static String EPG_HDHOMERUN_URL = "https://cdn.epg-host.example";

    /**
     * Prefix for the play, HLS and subtitle URLs. setServerName and setInstanceDomain both copy
     * SERVER_ADDR_HTTPS into it, so it follows whichever of the two ran last.
     */
    private static String PLAY_ROUTE_SERVER_ADDR = "";

    /**
     * buildClient replaces this before every request. Each client therefore carries the cookie
     * string as it stood when its request was built.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Push token for this device, empty until setFirebaseDeviceToken runs. Device registration,
     * unregistration and notification confirmations send its current value.
     */
    private static String FIREBASE_DEVICE_TOKEN = "";
    /**
     * isOnline, cleanCookies and setCookies read this Application, so setApplication must run
     * before any of them.
     */
    private static Application application;

    /**
     * Told when a response empties the remember token while a session is stored. A null listener
     * makes checkCookiesReset skip the notification.
     */
    private static CookiesCleanupListener cookiesCleanupListener;
    /**
     * Calls handed to enqueue, kept so cancelAllRequests can cancel them together. Every access
     * synchronizes on the list itself, and enqueue prunes it once it holds more than ten entries.
     */
    private static final ArrayList<Call> runningCalls = new ArrayList<>();
    /**
     * While true, cancelAllRequests neither cancels nor clears anything. setKeepRunningCalls is
     * the only writer.
     */
    private static boolean keep_running_calls = false;

    private HttpRequester() {

    }

    /**
     * True only once SERVER holds a non-empty name. setInstanceDomain does not touch SERVER, so
     * this stays false when only an instance domain has been set.
     */
    public static boolean serverNameInitialized() {
        return HttpRequester.SERVER != null && !HttpRequester.SERVER.isEmpty();
    }

    public static void setServerName(String serverName) {
        HttpRequester.SERVER = serverName;
        HttpRequester.SERVER = serverName.replace("http://","");
        HttpRequester.SERVER = HttpRequester.SERVER.replace("https://","");

        if(!HttpRequester.SERVER.equals("urbanplay")) {
            HttpRequester.SERVER_ADDR_HTTP = "http://" + HttpRequester.SERVER + "." + DEFAULT_DOMAIN + "/";
            HttpRequester.SERVER_ADDR_HTTPS = "https://"+HttpRequester.SERVER + "." + DEFAULT_DOMAIN + "/";
        }
        else{
            HttpRequester.SERVER_ADDR_HTTP = "http://www." + HttpRequester.SERVER + ".com.br/";
            HttpRequester.SERVER_ADDR_HTTPS = "https://www."+HttpRequester.SERVER + ".com.br/";
        }

        // Keeps the play-route prefix pointing at the HTTPS host just built, so player URLs follow
        // a server change.
        PLAY_ROUTE_SERVER_ADDR = SERVER_ADDR_HTTPS;

    }


    public static synchronized void setInstanceDomain(String instance_domain) {

        instance_domain = instance_domain.replace("http://","");
        instance_domain = instance_domain.replace("https://","");
        SERVER_ADDR_HTTP = "http://"+instance_domain+"/";
        SERVER_ADDR_HTTPS = "https://"+instance_domain+"/";

        // The play-route prefix moves with the instance domain, so URLs from getDefaultHlsPlayUrl
        // and the other play helpers point at the new host.
        PLAY_ROUTE_SERVER_ADDR = SERVER_ADDR_HTTPS;

        Log.d("setInstanceDomain",SERVER_ADDR_HTTPS);

    }

    public static void setCustomDomain(String instance_domain) {

        HttpRequester.CUSTOM_DOMAIN = instance_domain.replace("http://","");
        HttpRequester.CUSTOM_DOMAIN = HttpRequester.CUSTOM_DOMAIN.replace("https://","");
        HttpRequester.CUSTOM_DOMAIN += "/";

    }

    /**
     * Asks ConnectivityManager for the active network and reports whether it is connected or
     * connecting. Returns false when no network is active or the service is missing. Any
     * exception, including one from application not yet being set, is swallowed and leaves the
     * starting value true.
     */
    public static boolean isOnline() {
        boolean online = true;
        try {
            final ConnectivityManager connMgr = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);

            if(connMgr != null) {
                final NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
                online = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
            }
            else
                online = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return online;
    }

    /**
     * Guards every cookie read and write and the client build. Java monitors are reentrant, so
     * haveCookies can call getCookies and cleanCookies, and checkCookiesReset can call
     * haveCookies, while this lock is already held.
     */
    private static final Object cookies_lock = new Object();
    /**
     * Stores each Set-Cookie header value in CookieManager under the HTTPS server address. Returns
     * true whenever the map has a Set-Cookie key, even when its list is empty, and false for null
     * headers or no such key.
     */
    public static boolean parseCookies(Map<String, List<String>> headers){
        synchronized (cookies_lock) {

            // The reset check runs before any new cookie is stored, so the haveCookies test inside
            // it judges the session held before this response arrived.
            checkCookiesReset(headers);

            if (headers != null && headers.containsKey("Set-Cookie")) {
                List<String> list = headers.get("Set-Cookie");

                for (String cookie : list) {
                    // Removes the SameSite=None text from each header before storing it; other
                    // attributes reach CookieManager unchanged. Each header is stored separately,
                    // so a response with three Set-Cookie lines makes three setCookie calls.
                    cookie = cookie.replace("SameSite=None","");
                    setCookies(cookie);
                }

                return true;
            }

            return false;
        }

    }

    /**
     * Fires the cleanup listener once for each Set-Cookie header naming remember_token_cloud whose
     * parsed value is null or empty. It does so only while a full session is stored; the
     * haveCookies call can itself wipe all cookies when none are stored. A null headers map and
     * any parse error end in the catch.
     */
    private static void checkCookiesReset(Map<String, List<String>> headers) {

        synchronized (cookies_lock) {

            if (!haveCookies()) {
                return;
            }

            try {
                if (!headers.containsKey("Set-Cookie")) {
                    return;
                }

                List<String> list = headers.get("Set-Cookie");

                for (String element : list) {
                    // A substring match, so any header that mentions the token name anywhere is
                    // parsed. Only the first cookie HttpCookie.parse returns from it is examined.
                    if (element.contains("remember_token_cloud")) {
                        List<HttpCookie> httpCookies = HttpCookie.parse(element);

                        if (httpCookies != null && !httpCookies.isEmpty()) {

                            HttpCookie httpCookie = httpCookies.get(0);

                            // An emptied remember token means the server ended the session
                            if (httpCookie.getValue() == null || httpCookie.getValue().isEmpty()) {

                                if (cookiesCleanupListener != null) {
                                    cookiesCleanupListener.onCookiesCleanup();
                                }
                            }

                        }
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes all cookies and session cookies from the process-wide CookieManager, not only those
     * for the server, then flushes the store to persistent storage. The null arguments mean no
     * completion callback is wanted. Needs application set, since createInstance takes it.
     */
    public static void cleanCookies(){
        synchronized (cookies_lock) {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(application);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Returns the Cookie header string CookieManager holds for SERVER_ADDR_HTTPS. That is null
     * when nothing is stored and "" if the lookup throws, so callers must check for both null and
     * empty.
     */
    public static String getCookies() {

        synchronized (cookies_lock) {
            String stringCookies = "";

            try {
                CookieManager cookie_manager = CookieManager.getInstance();
                stringCookies = cookie_manager.getCookie(SERVER_ADDR_HTTPS);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }

            return stringCookies;
        }
    }

    /**
     * Writes one Set-Cookie value for SERVER_ADDR_HTTPS. The sync-manager start, stop and sync
     * calls wrap the write the same way cleanCookies does.
     */
    private static void setCookies(String cookies) {
        synchronized (cookies_lock) {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(application);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(SERVER_ADDR_HTTPS, cookies);
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * A session counts only when the stored string names both remember_token_cloud and
     * unique_token. A null or empty store also triggers cleanCookies as a side effect. A non-empty
     * string missing either name returns false without clearing anything.
     */
    public static boolean haveCookies() {
        synchronized (cookies_lock) {
            String cookies = getCookies();

            if (cookies != null && !cookies.isEmpty()) {
                if (cookies.contains("remember_token_cloud") && cookies.contains("unique_token"))
                    return true;
            } else {
                cleanCookies();
            }

            return false;
        }
    }

    /**
     * Maps a singular item type to its collection path segment. Most types just gain an s;
     * "category" becomes "categories" and "quiz" becomes "quizzes". "guide", "home", "sign_in" and
     * "sign_up" map to themselves. A null type throws NullPointerException from the string switch.
     */
    public static String requestCollection(String type) {

        switch (type){
            case "channel":{
                return "channels";
            }

            case "page":{
                return "pages";
            }

            case "user_group":{
                return "user_groups";
            }

            case "leaderboard":{
                return "leaderboards";
            }

            case "comment":{
                return "comments";
            }

            case "achievement":{
                return "achievements";
            }

            case "url":{
                return "urls";
            }

            case "video":{
                return "videos";
            }

            case "audio":{
                return "audios";
            }

            case "subchannel":{
                return "subchannels";
            }

            case "program":{
                return "programs";
            }

            case "embed":{
                return "embeds";
            }

            case "event":{
                return "events";
            }

            case "playlist":{
                return "playlists";
            }

            case "instance":{
                return "instances";
            }

            case "category":{
                return "categories";
            }

            case "quiz_result":{
                return "quiz_results";
            }

            case "code":{
                return "codes";
            }

            case "guide":{
                return "guide";
            }

            case "archive":{
                return "archives";
            }

            case "subtitle":{
                return "subtitles";
            }

            case "upload":{
                return "uploads";
            }

            case "quiz":{
                return "quizzes";
            }

            case "question":{
                return "questions";
            }

            case "answer":{
                return "answers";
            }

            case "home":
                return "home";

            case "sign_in": {
                return "sign_in";
            }

            case "sign_up": {
                return "sign_up";
            }

            case "user": {
                return "users";
            }

            // Any type not listed comes back unchanged, so "foo" maps to "foo" and an already
            // plural name passes through as is.
            default: {
                return type;
            }

        }


    }

    public static String getDefaultHlsPlayUrl(String media_type, String media_id){
        return  PLAY_ROUTE_SERVER_ADDR + media_type +"/"+ media_id + "/playlist.m3u8";
    }

    /**
     * Same shape as the HLS URL but ending in /play. For example, type "events" and id "5" give
     * prefix + "events/5/play".
     */
    public static String getDefaultWebViewPlayUrl(String media_type, String media_id){
        return  PLAY_ROUTE_SERVER_ADDR + media_type +"/"+ media_id + "/play";
    }

    /**
     * The videos segment is fixed, so this only builds subtitle URLs under videos. For example,
     * video "42" and subtitle "3" give prefix + "videos/42/subtitles/3/retrieve".
     */
    public static String getDefaultVideoSubtitleUrl(String video_id, String subtitle_id){
        return PLAY_ROUTE_SERVER_ADDR + "videos/"+ video_id +"/subtitles/"+ subtitle_id +"/retrieve";
    }
    /**
     * Built from SERVER_ADDR_HTTPS rather than the play-route prefix. The path runs quizzes, quiz
     * id, quiz_results, result id, uploads, upload id, then play.
     */
    public static String getDefaultQuizUploadedUrl(String quiz_id, String quiz_result_id, String upload_id){
        return SERVER_ADDR_HTTPS + "/quizzes/"+ quiz_id +"/quiz_results/"+ quiz_result_id +"/uploads/"+ upload_id +"/play";
    }

    /**
     * Appends type and id to CUSTOM_DOMAIN, which carries no scheme. For example, "pay.dom/" with
     * "videos" and "7" gives "pay.dom/videos/7". Before setCustomDomain runs, the result is just
     * "videos/7".
     */
    public static String getDefaultMediaTvodPaymentUrl(String type, String id){
        return CUSTOM_DOMAIN + type +"/"+ id;
    }

    public static String getThumbnailUrl(String url) {
        if(!url.startsWith("http")) {
            if(url.startsWith("//")) {
                url = "http:"+url;
            }
            else {
                url = SERVER_ADDR_HTTPS + url;
            }
        }

        return url;
    }

    /**
     * Reads the whole error body as a string and maps it to DefaultStatusResponse. Returns null
     * for a null response, a missing error body, or an exception while reading or parsing. An
     * OkHttp body can be read only once, so a second read of this response's error body gets
     * nothing.
     */
    public static DefaultStatusResponse parseDefaultError(Response response) {
        if(response != null) {
            if(response.errorBody() != null) {
                try {
                    String errorBodyString = response.errorBody().string();
                    Gson gson = new Gson();
                    return gson.fromJson(errorBodyString, DefaultStatusResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
    
    /**
     * Same flow as parseDefaultError but maps into FormUserResponse. Both consume the error body,
     * so only one of the two can usefully be called on a given response.
     */
    public static FormUserResponse parseNewUserError(Response response) {
        if(response != null) {
            if(response.errorBody() != null) {
                try {
                    String errorBodyString = response.errorBody().string();
                    Gson gson = new Gson();
                    return gson.fromJson(errorBodyString, FormUserResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }


    /**
     * Runs on every buildRetrofit call, inside cookies_lock, so the cookie string handed to
     * CookieInterceptor is read consistently with concurrent cookie writes. Cookies stored after
     * this snapshot reach only requests built later. OkHttp runs application interceptors in the
     * order added: cookie, logging, error, user agent, then connectivity.
     */
    private static void buildClient() {
        synchronized (cookies_lock) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // At level NONE the logging interceptor writes nothing; raising the level here turns
            // on request and response logging for every call.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            CookieInterceptor cookieInterceptor = new CookieInterceptor(getCookies());
            UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor();

            ConnectivityInterceptor connectivityInterceptor = new ConnectivityInterceptor(3);
            ErrorInterceptor errorInterceptor = new ErrorInterceptor(3);
            // Keeps at most ten idle connections, each for two seconds. A fresh pool comes with
            // every build, so idle connections are shared only among calls made from the same
            // client instance.
            ConnectionPool connectionPool = new ConnectionPool(10, 2, TimeUnit.SECONDS);

            // The same 60-second limit applies to connect, read and write.
            long requestTimeout = 60L;
            // TLS goes through the app's own socket factory, trust manager and hostname verifier
            // instead of the platform defaults. retryOnConnectionFailure(false) stops OkHttp from
            // silently retrying a failed connection, and cache(null) turns off the HTTP response
            // cache.
            okHttpClient = new OkHttpClient.Builder()
                    .connectionPool(connectionPool)
                    .sslSocketFactory(new EiTVSSLSocketFactory(), EiTVSSLSocketFactory.getTrustManager())
                    .hostnameVerifier(new EiTVHostNameVerifier())
                    .readTimeout(requestTimeout, TimeUnit.SECONDS)
                    .connectTimeout(requestTimeout, TimeUnit.SECONDS)
                    .writeTimeout(requestTimeout, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .addInterceptor(cookieInterceptor)
                    .addInterceptor(httpLoggingInterceptor)
                    .addInterceptor(errorInterceptor)
                    .addInterceptor(userAgentInterceptor)
                    .addInterceptor(connectivityInterceptor)
                    .cache(null)
                    .build();
        }
    }

    /**
     * Chooses the base URL and Gson converter from the model class, checked in order. Null class
     * and null deserializer go to the server with plain Gson. IuguTokenRequestData with no
     * deserializer goes to the external card-token host. AppMembers goes to a separate portal host
     * with its deserializer. The two HomeRun array classes go to their own hosts with plain Gson,
     * and anything else goes to the server with the deserializer registered for that class.
     * Retrofit rejects an empty base URL or one whose path lacks a trailing slash.
     */
    private static Retrofit buildRetrofit(Class clazz, JsonDeserializer jsonDeserializer) {
        // Building the client first means the returned Retrofit always wraps a client holding the
        // newest cookie snapshot.
        HttpRequester.buildClient();

        Retrofit retrofit;

        // This test comes first, so the card-token branch only sees a non-null class. Passing that
        // class with a deserializer falls through to the last branch and the server host.
        if(clazz == null && jsonDeserializer == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(HttpRequester.SERVER_ADDR_HTTPS)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }else if(clazz == IuguTokenRequestData.class && jsonDeserializer == null){
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.iugu.com/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        else if(clazz == AppMembers.class){
            // AppMembers always targets the portal host, whatever deserializer is passed; that
            // deserializer is still registered as the Gson adapter for AppMembers.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(clazz, jsonDeserializer)
                    .create();

            retrofit = new Retrofit.Builder()
                    .baseUrl("https://www.cloud-portal.example/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .build();
        }

        else if(clazz == HomeRunChannel[].class){

            // The two HomeRun branches use plain Gson and ignore the deserializer argument, so the
            // one requestHomeRun and requestHomeRunGuide pass is never registered.
            retrofit = new Retrofit.Builder()
                    .baseUrl(hdHomeRunIpAddress)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }

        else if(clazz == HomeRunGuide[].class){

            retrofit = new Retrofit.Builder()
                    .baseUrl(EPG_HDHOMERUN_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }

        else {
            // Gson rejects a null adapter in registerTypeAdapter, so any class that reaches this
            // branch must come with a non-null deserializer.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(clazz, jsonDeserializer)
                    .create();
            retrofit = new Retrofit.Builder()
                    .baseUrl(HttpRequester.SERVER_ADDR_HTTPS)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .build();
        }

        return retrofit;
    }

    /**
     * Cancels every tracked call not already cancelled, except those whose URL contains
     * views.json, then empties the list, which drops the skipped ones too. Retrofit reports a
     * cancelled call to its callback's onFailure. With keep_running_calls set, the list is left
     * untouched.
     */
    public static void cancelAllRequests() {
        synchronized (runningCalls) {
            if(!keep_running_calls) {
                for (Call runningCall : runningCalls) {
                    try{
                        // View statistics calls are left running
                        if(!runningCall.isCanceled() && !runningCall.request().url().url().toString().contains("views.json"))
                            runningCall.cancel();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                runningCalls.clear();
                // Asks for a garbage collection once the list is emptied; the VM is free to ignore
                // the request.
                System.gc();
            }
        }

    }

    /**
     * Starts the call on Retrofit's own threads and records it for cancelAllRequests. A null call
     * is neither started nor recorded, and null is returned. A null callback is swapped for
     * EmptyCallback because Retrofit needs a non-null one.
     */
    private static Call enqueue(Call<?> call, Callback callback) {
        synchronized (runningCalls) {
            if(call != null) {
                if (callback == null)
                    callback = new EmptyCallback();

                call.enqueue(callback);
                runningCalls.add(call);
            }

            try {
                // Pruning starts only when the list holds more than ten entries, for example on
                // the eleventh enqueue. It then drops each entry reporting cancelled or executed,
                // removing through the iterator so the list is not changed under the loop.
                if(runningCalls.size() > 10) {
                    Log.d(TAG, "Performing check for cleanup old calls ("+runningCalls.size()+")");
                    int removed_calls_count = 0;
                    Iterator<Call> iterator = runningCalls.iterator();

                    while(iterator.hasNext()) {
                        Call element = iterator.next();
                        if(element != null) {
                            if(element.isCanceled() || element.isExecuted()) {
                                iterator.remove();
                                removed_calls_count++;
                            }
                        }
                    }

                    Log.d(TAG, "Removed "+removed_calls_count+" calls from running calls pool.");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        // Handing the call back lets a caller cancel this one request without touching the others.
        return call;
    }

    /**
     * Wraps a string as a multipart part body typed multipart/form-data; the field name comes
     * later from the map key or interface parameter. A null string throws NullPointerException
     * here, so every field passed in must be non-null.
     */
    private static RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(MultipartBody.FORM, descriptionString);
    }

    /**
     * Sets the pattern most request methods below share: build Retrofit for a model class and a
     * deserializer, create the request interface, make the call, and enqueue it. The "info"
     * argument is the name the deserializer is constructed with.
     */
    public static Call requestInstanceInfo(Callback callback) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Instance.class, new EitvJsonDeserializer("info"));
        InstanceInfoRequest instanceInfoRequest = retrofit.create(InstanceInfoRequest.class);
        Call call = instanceInfoRequest.get();

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Both ints go into the parameter map as decimal strings. LinkedHashMap keeps them in
     * insertion order, portal_app_id first.
     */
    public static Call requestAppMembers(Callback callback,int id, int instance_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(AppMembers.class, new EitvJsonDeserializer("appmembers"));
        AppMembersRequest appMembersRequest = retrofit.create(AppMembersRequest.class);

        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("portal_app_id", id + "");
        headers.put("instance_page", instance_page + "");

        Call call = appMembersRequest.get(headers);

        return HttpRequester.enqueue(call, callback);
    }


    /**
     * The URL is passed whole to the request interface, and a null class and deserializer select
     * the server base with plain Gson.
     */
    public static Call requestUpdateUrl(Callback callback, String url) {

        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        UpdateRequest updateRequest = retrofit.create(UpdateRequest.class);
        Call call = updateRequest.get(url);

        return HttpRequester.enqueue(call, callback);

    }

    /**
     * A HashMap here, so, unlike the LinkedHashMap used by most methods, the parameter order is
     * not fixed.
     */
    public static Call requestHome(Callback callback, int media_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Home.class, new EitvJsonDeserializer("home"));
        HomeRequest homeRequest = retrofit.create(HomeRequest.class);
        Map<String, String> headers = new HashMap<>();
        headers.put("media_page", media_page+"");
        Call call = homeRequest.get(headers);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Logs in with an activation code: the code alone is wrapped in ActivationCodeLoginData and
     * posted as the body.
     */
    public static Call activationCodeCheck(Callback callback, String code) {

        Retrofit retrofit = HttpRequester.buildRetrofit(ActivationCodeLoginRequest.class, new EitvJsonDeserializer(""));
        ActivationCodeLoginRequest activationCodeRequest = retrofit.create(ActivationCodeLoginRequest.class);
        Call call = activationCodeRequest.login(new ActivationCodeLoginData(code));

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Fetches an activation code with a bare GET and no parameters; the result is parsed as
     * ActivationCode.
     */
    public static Call requestActivationCode(Callback callback) {
        Retrofit retrofit = HttpRequester.buildRetrofit(ActivationCode.class, new EitvJsonDeserializer(""));
        ActivationCodeRequest activationCodeRequest = retrofit.create(ActivationCodeRequest.class);
        Call call = activationCodeRequest.get();

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Posts the code, token and current APP_TYPE together, so setAppType must run first if the
     * device kind sent is to be anything but the default.
     */
    public static Call postActivationCode(Callback callback, String code, String token) {
        Retrofit retrofit = HttpRequester.buildRetrofit(ActivationCode.class, new EitvJsonDeserializer(""));
        ActivationCodeRequest activationCodeRequest = retrofit.create(ActivationCodeRequest.class);
        Call call = activationCodeRequest.post(new ActivationCodePostData(code, token, APP_TYPE));

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Signs the device out through LogoutRequest. The token goes into DeviceStatusData together
     * with APP_TYPE.
     */
    public static Call deviceSignout(Callback callback, String token) {
        Retrofit retrofit = HttpRequester.buildRetrofit(ActivationCode.class, new EitvJsonDeserializer(""));
        LogoutRequest deviceSignoutRequest = retrofit.create(LogoutRequest.class);
        Call call = deviceSignoutRequest.deviceSignout(new DeviceStatusData(token, APP_TYPE));

        return HttpRequester.enqueue(call, callback);
    }


    /**
     * Sends the same DeviceStatusData shape as deviceSignout, with the code in the first position
     * alongside APP_TYPE.
     */
    public static Call deviceStatus(Callback callback, String code) {

        Retrofit retrofit = HttpRequester.buildRetrofit(ActivationCode.class, new EitvJsonDeserializer(""));
        DeviceStatusRequest deviceStatusRequest = retrofit.create(DeviceStatusRequest.class);
        Call call = deviceStatusRequest.post(new DeviceStatusData(code, APP_TYPE));

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Writes a cookie string for SERVER_ADDR_HTTPS straight into CookieManager, without
     * cookies_lock or the sync-manager steps that setCookies uses.
     */
    public static void setCookiesActionScreen(String cookies) {
        Log.d(TAG,"setCookies");
        CookieManager cookie_manager = CookieManager.getInstance();
        cookie_manager.setCookie(SERVER_ADDR_HTTPS,cookies);
    }

    /**
     * media_page picks which page of the channel list to return; the number goes into the map as a
     * decimal string.
     */
    public static Call requestChannelList(Callback callback, int media_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Channel.class, new EitvJsonDeserializer("channels"));
        ChannelListRequest channelListRequest = retrofit.create(ChannelListRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("media_page", media_page+"");

        Call call = channelListRequest.get(headers);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * The media flag goes into the map as "true" or "false"; the warning suppression reflects that
     * callers pass the same value each time.
     */
    @SuppressWarnings("SameParameterValue")
    public static Call requestCategoryList(Callback callback, boolean media) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Category.class, new EitvJsonDeserializer("categories"));
        CategoryListRequest categoryListRequest = retrofit.create(CategoryListRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("media", media+"");

        Call call = categoryListRequest.get(headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Same paged pattern as the channel list, parsed as VideoMedia.
     */
    public static Call requestVideoList(Callback callback, int media_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(VideoMedia.class, new EitvJsonDeserializer("videos"));
        VideoListRequest videoListRequest = retrofit.create(VideoListRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("media_page", media_page+"");

        Call call = videoListRequest.get(headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Same paged pattern as the channel list, parsed as AudioMedia.
     */
    public static Call requestAudioList(Callback callback, int media_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(AudioMedia.class, new EitvJsonDeserializer("audios"));
        AudioListRequest audioListRequest = retrofit.create(AudioListRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("media_page", media_page+"");

        Call call = audioListRequest.get(headers);
        return HttpRequester.enqueue(call, callback);
    }



    /**
     * Same paged pattern as the channel list, parsed as EventMedia.
     */
    public static Call requestEventList(Callback callback, int media_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(EventMedia.class, new EitvJsonDeserializer("events"));
        EventListRequest eventListRequest = retrofit.create(EventListRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("media_page", media_page+"");

        Call call = eventListRequest.get(headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Same paged pattern as the channel list, parsed as UserGroup.
     */
    public static Call requestUserGroupList(Callback callback, int media_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(UserGroup.class, new EitvJsonDeserializer("user_groups"));
        UserGroupListRequest userGroupListRequest = retrofit.create(UserGroupListRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("media_page", media_page+"");

        Call call = userGroupListRequest.get(headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Same paged pattern as the channel list, parsed as EmbedMedia.
     */
    public static Call requestEmbedMediaList(Callback callback, int media_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(EmbedMedia.class, new EitvJsonDeserializer("embeds"));
        EmbedListRequest embedListRequest = retrofit.create(EmbedListRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("media_page", media_page+"");

        Call call = embedListRequest.get(headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Same paged pattern as the channel list, parsed as Playlist through PlaylistRequest.
     */
    public static Call requestPlaylistList(Callback callback, int media_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Playlist.class, new EitvJsonDeserializer("playlists"));
        PlaylistRequest playlistRequest = retrofit.create(PlaylistRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("media_page", media_page+"");

        Call call = playlistRequest.get(headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * The media type and id go to the request interface as two separate arguments and come back
     * parsed as Subtitles.
     */
    public static Call requestSubtitlesList(Callback callback, String media_type, String id) {

        Retrofit retrofit = HttpRequester.buildRetrofit(Subtitles.class, new EitvJsonDeserializer("subtitles"));
        SubtitlesRequest subtitlesRequest = retrofit.create(SubtitlesRequest.class);
        Call call = subtitlesRequest.get(media_type, id);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * The same request as requestSubtitlesList, but run on the calling thread, returning the
     * Response. Android throws NetworkOnMainThreadException if this runs on the main thread. The
     * call never enters runningCalls, so cancelAllRequests cannot stop it, and an IOException
     * reaches the caller.
     */
    public static Response requestSubtitlesListSync(String media_type, String id) throws IOException {

        Retrofit retrofit = HttpRequester.buildRetrofit(Subtitles.class, new EitvJsonDeserializer("subtitles"));
        SubtitlesRequest subtitlesRequest = retrofit.create(SubtitlesRequest.class);
        Call call = subtitlesRequest.get(media_type, id);

        return call.execute();
    }


    /**
     * The only request parsed with CustomFieldsDeserializer; the type string picks which set of
     * custom fields is asked for.
     */
    public static Call requestCustomFields(Callback callback, String type) {
        Retrofit retrofit = HttpRequester.buildRetrofit(CustomFieldsList.class, new CustomFieldsDeserializer());
        CustomFieldsRequest customFieldsRequest = retrofit.create(CustomFieldsRequest.class);
        Call call = customFieldsRequest.get(type);

        return HttpRequester.enqueue(call, callback);
    }



    /**
     * Sends the PIN wrapped in ParentalControlPin with a plain Gson converter; what counts as
     * success is left to the callback.
     */
    public static Call requestUnblockParentalControl(Callback callback, String pin) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        ValidateParentalControl validateParentalControl = retrofit.create(ValidateParentalControl.class);
        Call call = validateParentalControl.sendPin(new ParentalControlPin(pin));

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Uses the same ValidateParentalControl interface as the unblock call but sends no body.
     */
    public static Call revokeParentalControlPermission(Callback callback) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        ValidateParentalControl validateParentalControl = retrofit.create(ValidateParentalControl.class);
        Call call = validateParentalControl.revokePin();
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * media_page, quiz_page and preview all go into the map as strings, with preview sent as
     * "true" or "false".
     */
    public static Call requestChannel(Callback callback, String channel_id, int media_page, int quiz_page, boolean preview) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Channel.class, new EitvJsonDeserializer("channel"));
        ChannelRequest channelRequest = retrofit.create(ChannelRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("media_page", media_page+"");
        headers.put("quiz_page", quiz_page+"");
        headers.put("preview", preview+"");

        Call call = channelRequest.get(channel_id, headers);
        return HttpRequester.enqueue(call, callback);
    }


    /**
     * Both ids go to the request interface as separate arguments; media_page and preview go
     * through the map.
     */
    public static Call requestSubChannel(Callback callback, String channel_id,String subchannel_id, int media_page, boolean preview) {
        Retrofit retrofit = HttpRequester.buildRetrofit(SubChannel.class, new EitvJsonDeserializer("subchannel"));
        SubchannelRequest subchannelRequest = retrofit.create(SubchannelRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("media_page", media_page+"");
        headers.put("preview", preview+"");

        Call call = subchannelRequest.get(channel_id,subchannel_id,headers);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * The category id is passed apart from the map; only media_page goes into the map.
     */
    public static Call requestCategory(Callback callback, String category_id,
                                                           int media_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Category.class, new EitvJsonDeserializer("category"));
        CategoryRequest categoryRequest = retrofit.create(CategoryRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("media_page", media_page+"");

        Call call = categoryRequest.get(category_id, headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Fetches one page by id, with media_page paging its contents.
     */
    public static Call requestPage(Callback callback, String page_id,
                                                   int media_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(PageInfo.class, new EitvJsonDeserializer("page"));
        PageRequest pageRequest = retrofit.create(PageRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("media_page", media_page+"");

        Call call = pageRequest.get(page_id, headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Both page_item and media_page go in the map; the result is parsed as PageMedia.
     */
    public static Call requestPageMedias(Callback callback, String page_item,
                                                         int media_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(PageMedia.class, new EitvJsonDeserializer("carousel"));
        PageItemRequest pageItemRequest = retrofit.create(PageItemRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("page_item", page_item+"");
        headers.put("media_page", media_page+"");

        Call call = pageItemRequest.get(headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * One method for every media kind: the type string goes into the request and also names the
     * deserializer, while the adapter is registered under VideoMedia. comment_page, payment and
     * donation are sent as strings.
     */
    public static Call requestMedia(Callback callback, String media_type,
                                    String media_id, int comment_page,
                                    boolean payment, boolean donation) {
        Retrofit retrofit = HttpRequester.buildRetrofit(VideoMedia.class,
                new EitvJsonDeserializer(media_type));
        GeneralMediaRequest generalMediaRequest = retrofit.create(GeneralMediaRequest.class);

        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("comment_page", comment_page+"");
        headers.put("payment", payment+"");
        headers.put("donation", donation+"");

        Call call = generalMediaRequest.get(media_type, media_id, headers);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * comment_page and media_page page the comments and the items separately; the playlist id is
     * passed apart from the map.
     */
    public static Call requestPlaylist(Callback callback, String playlist_id, int comment_page,
                                                             int media_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Playlist.class,
                new EitvJsonDeserializer("playlist"));
        IDPlaylistRequest playlistRequest = retrofit.create(IDPlaylistRequest.class);

        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("comment_page",comment_page+"");
        headers.put("media_page", media_page+"");


        Call call = playlistRequest.get(playlist_id, headers);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * The arguments go to the interface in the order playlist id, media id, media type, which
     * differs from this method's own parameter order.
     */
    public static Call requestPlaylistMedia(Callback callback, String playlist_id, String media_id,
                                                String media_type) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Playlist.class,
                new EitvJsonDeserializer("playlist"));
        PlaylistMediaRequest playlistMediaRequest = retrofit.create(PlaylistMediaRequest.class);
        Call call = playlistMediaRequest.get(playlist_id, media_id, media_type);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Same paged pattern as requestCategory, for a single user group.
     */
    public static Call requestUserGroup(Callback callback, String user_group_id,
                                                             int media_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(UserGroup.class, new EitvJsonDeserializer("user_group"));
        UserGroupRequest userGroupRequest = retrofit.create(UserGroupRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("media_page", media_page+"");

        Call call = userGroupRequest.get(user_group_id, headers);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * HashMap here, so comment_page and payment go in no fixed order; payment is sent as "true" or
     * "false".
     */
    public static Call requestArchiveMedia(Callback callback, String media_id, int comment_page, boolean payment) {
        Retrofit retrofit = HttpRequester.buildRetrofit(ArchiveMedia.class, new EitvJsonDeserializer("archives"));
        ArchiveMediaRequest archiveMediaRequest = retrofit.create(ArchiveMediaRequest.class);
        Map<String, String> headers = new HashMap<>();
        headers.put("comment_page", comment_page+"");
        headers.put("payment", payment+"");

        Call call = archiveMediaRequest.get(media_id, headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Like requestMedia but nested under a channel and subchannel; no paging or payment parameters
     * are sent.
     */
    public static Call requestSubChannelMedia(Callback callback, String
            channel_id,String subchannel_id,
                                                  String media_type, String media_id){

        Retrofit retrofit = HttpRequester.buildRetrofit(VideoMedia.class,
                new EitvJsonDeserializer(media_type));
        SubChannelMediaRequest subChannelMediaRequest = retrofit.create(SubChannelMediaRequest.class);
        Call call = subChannelMediaRequest.get(channel_id,
                subchannel_id,
                media_type,
                media_id);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Fetches the profile list with no parameters, parsed as ProfileList.
     */
    public static Call requestProfiles(Callback callback) {
        Retrofit retrofit = HttpRequester.buildRetrofit(ProfileList.class,
                new EitvJsonDeserializer(""));
        ProfileRequest profileRequest = retrofit.create(ProfileRequest.class);
        Call call = profileRequest.get();

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * The profile id and PIN travel together in one ProfileData body.
     */
    public static Call switchProfiles(Callback callback, String profile_id, String pin) {
        Retrofit retrofit = HttpRequester.buildRetrofit(ProfileList.class,
                new EitvJsonDeserializer(""));
        ProfileRequest switchProfileRequest = retrofit.create(ProfileRequest.class);
        Call call = switchProfileRequest.switchProfile(new ProfileData(profile_id, pin));

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Fetches the signed-in user, parsed as User.
     */
    public static Call requestUser(Callback callback) {
        Retrofit retrofit = HttpRequester.buildRetrofit(User.class,
                new EitvJsonDeserializer("user"));
        UserRequest userRequest = retrofit.create(UserRequest.class);
        Call call = userRequest.get();

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Returns the sign-up form definition, parsed by GenericUserDeserializer into GenericUser.
     */
    public static Call requestNewUserCustomFields(Callback callback) {
        Retrofit retrofit = HttpRequester.buildRetrofit(GenericUser.class,
                new GenericUserDeserializer());
        NewUserRequest newUserRequest = retrofit.create(NewUserRequest.class);
        Call call = newUserRequest.get();

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Same deserializer as the new-user form but for an existing user picked by id.
     */
    public static Call requestEditUser(Callback callback, String id) {
        Retrofit retrofit = HttpRequester.buildRetrofit(GenericUser.class,
                new GenericUserDeserializer());
        EditUserRequest editUserRequest = retrofit.create(EditUserRequest.class);
        Call call = editUserRequest.get(id);

        return HttpRequester.enqueue(call, callback);
    }


    /**
     * Posts the credentials as a LoginData body with plain Gson.
     */
    public static Call login(Callback callback, String user, String pass) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        LoginRequest loginRequest = retrofit.create(LoginRequest.class);
        Call call = loginRequest.login(new LoginData(user, pass));

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * SocialUserData takes the token before the provider, the reverse of this method's parameter
     * order.
     */
    public static Call loginSocialUser(Callback callback, String provider, String token) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        LoginSocialUserRequest socialUserRequest = retrofit.create(LoginSocialUserRequest.class);
        Call call = socialUserRequest.login(new SocialUserData(token, provider));

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Prefixing with "" turns a null token or provider into the text "null" instead of leaving a
     * null value in the map.
     */
    public static Call verifySocialUser(Callback callback, String provider, String token) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        VerifySocialUserRequest socialUserRequest = retrofit.create(VerifySocialUserRequest.class);

        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("access_token", ""+token);
        headers.put("provider", ""+provider);
        Call call = socialUserRequest.get(headers);

        return HttpRequester.enqueue(call, callback);
    }



    /**
     * Fetches a signed link through getQrCode and parses it as SignedLink.
     */
    public static Call requestQrCode(Callback callback) {
        Retrofit retrofit = HttpRequester.buildRetrofit(SignedLink.class,
                new EitvJsonDeserializer(""));
        SignedLinkRequest signedLinkRequest = retrofit.create(SignedLinkRequest.class);

        Call call = signedLinkRequest.getQrCode();

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Plain logout with no parameters.
     */
    public static Call logout(Callback callback) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        LogoutRequest logoutRequest = retrofit.create(LogoutRequest.class);
        Call call = logoutRequest.logout();

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Like logout, but adds revoke_token set to "true".
     */
    public static Call logoutRevokeToken(Callback callback) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        LogoutRequest logoutRequest = retrofit.create(LogoutRequest.class);
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("revoke_token","true");

        Call call = logoutRequest.logoutRevokeToken(parameters);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Sends whatever FIREBASE_DEVICE_TOKEN holds now, which is empty until setFirebaseDeviceToken
     * runs.
     */
    public static Call registerUserDevice(Callback callback, String user_id) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        UserDeviceRequest userDeviceRequest = retrofit.create(UserDeviceRequest.class);
        Call call = userDeviceRequest.registerUserDevice(user_id,new UserDevice(FIREBASE_DEVICE_TOKEN));
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Sends the same stored token as registerUserDevice, so both need the token set first.
     */
    public static Call unregisterUserDevice(Callback callback, String user_id) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        UserDeviceRequest userDeviceRequest = retrofit.create(UserDeviceRequest.class);
        Call call = userDeviceRequest.unregisterUserDevice(user_id,FIREBASE_DEVICE_TOKEN);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Wraps the social user data in FormSocialUser as its user field before posting.
     */
    public static Call submitNewSocialUser(Callback callback, SocialUserData user) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        NewSocialUserRequest newSocialUserRequest = retrofit.create(NewSocialUserRequest.class);
        FormSocialUser formUser = new FormSocialUser();
        formUser.user = user;
        Call call = newSocialUserRequest.submitFormFbUser(formUser);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Without an upload, posts the FormUser wrapper as one body. With one, it sends a multipart
     * request: each user field is a separate part and the file is named user[user_file] with the
     * file's own name. The multipart path needs every field non-null and
     * user.properties_attributes non-null.
     */
    public static Call submitNewUser(Callback callback, FormUserData user, UploadData uploadData) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        SubmitNewUserRequest submitNewUserRequest = retrofit.create(SubmitNewUserRequest.class);
        FormUser formUser = new FormUser();
        formUser.user = user;
        Call call;

        if(uploadData != null) {

            // The stored path is parsed as a Uri and turned back into a string, so it must already
            // be a plain file path for File to open it.
            File file = new File(Uri.parse(uploadData.getFilePath()).toString());
            // MediaType.parse returns null for an unrecognised type string, in which case the file
            // part is sent without a content type.
            RequestBody requestFile = RequestBody.create(MediaType.parse(uploadData.getType()), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("user[user_file]", file.getName(), requestFile);
            HashMap<String, RequestBody> properties = new HashMap<>();
            // Each property key adds three parts; for key "3" they are
            // user[properties_attributes][3][id], [custom_field_id] and [value]. A null id is sent
            // as an empty string, but custom_field_id and value must be non-null.
            for (String key : user.properties_attributes.keySet()) {
                PropertiesAttributes propertiesAttributes = user.properties_attributes.get(key);
                properties.put("user[properties_attributes][" + key + "][id]",
                        createPartFromString(propertiesAttributes.id==null? "" : propertiesAttributes.id));
                properties.put("user[properties_attributes][" + key + "][custom_field_id]",
                        createPartFromString(propertiesAttributes.custom_field_id));

                properties.put("user[properties_attributes][" + key + "][value]",
                        createPartFromString(propertiesAttributes.value));

            }
            call = submitNewUserRequest.submitNewUserWithImage(
                    createPartFromString(user.name),
                    createPartFromString(user.email),
                    createPartFromString(user.email_confirmation),
                    createPartFromString(user.password),
                    createPartFromString(user.password_confirmation),
                    createPartFromString(user.language),
                    properties,
                    body
            );
        }
        else {
            call = submitNewUserRequest.submitNewUser(formUser);
        }

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Mirrors submitNewUser, sending to the edit interface with the user id added. It chooses the
     * JSON or multipart form the same way and keeps the same non-null field rules.
     */
    public static Call submitFormEditUser(Callback callback, String id, FormUserData user, UploadData uploadData) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        SubmitFormEditUserRequest submitFormEditUserRequest = retrofit.create(SubmitFormEditUserRequest.class);
        FormUser formUser = new FormUser();
        formUser.user = user;
        Call call;

        if(uploadData != null) {

            File file = new File(Uri.parse(uploadData.getFilePath()).toString());
            RequestBody requestFile = RequestBody.create(MediaType.parse(uploadData.getType()), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("user[user_file]", file.getName(), requestFile);
            HashMap<String, RequestBody> properties = new HashMap<>();
            for (String key : user.properties_attributes.keySet()) {
                PropertiesAttributes propertiesAttributes = user.properties_attributes.get(key);
                properties.put("user[properties_attributes][" + key + "][id]",
                        createPartFromString(propertiesAttributes.id==null? "" : propertiesAttributes.id));
                properties.put("user[properties_attributes][" + key + "][custom_field_id]",
                        createPartFromString(propertiesAttributes.custom_field_id));
                properties.put("user[properties_attributes][" + key + "][value]",
                        createPartFromString(propertiesAttributes.value));
            }
            call = submitFormEditUserRequest.submitEditUserWithImage(
                    id,
                    createPartFromString(user.name),
                    createPartFromString(user.email),
                    createPartFromString(user.email_confirmation),
                    createPartFromString(user.password),
                    createPartFromString(user.password_confirmation),
                    createPartFromString(user.language),
                    properties,
                    body
            );
        }
        else {
            call = submitFormEditUserRequest.submitEditUser(id, formUser);
        }

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Passes the id in the request and the password in a RemoveUserData body.
     */
    public static Call removeUser(Callback callback, String id,String password) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        RemoveUserRequest removeUserRequest = retrofit.create(RemoveUserRequest.class);
        Call call = removeUserRequest.removeUser(id,new RemoveUserData(password));

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * The user string goes in a ResetPasswordData body.
     */
    public static Call resetPassword(Callback callback, String user) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        ResetPasswordRequest resetPasswordRequest = retrofit.create(ResetPasswordRequest.class);
        Call call = resetPasswordRequest.resetPassword(new ResetPasswordData(user));

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * The code goes in an EmailVerificationData body, with the user id passed separately.
     */
    public static Call emailVerification(Callback callback, String id, String code) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        EmailVerificationRequest emailVerificationRequest = retrofit.create(EmailVerificationRequest.class);
        Call call = emailVerificationRequest.emailVerification(id,new EmailVerificationData(code));
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * An empty reply_id posts a top-level CommentData, and anything else posts a CommentDataReply
     * tied to that id. A null reply_id throws NullPointerException from equals.
     */
    public static Call commentMedia(
            Callback callback,
            String media_type, String media_id,
            String value, String reply_id) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        CommentMediaRequest commentMediaRequest = retrofit.create(CommentMediaRequest.class);
        Call call = reply_id.equals("")? commentMediaRequest.commentMedia(media_type,
                media_id,
                new CommentData(value))
                : commentMediaRequest.commentMedia(media_type,
                media_id,
                new CommentDataReply(reply_id, value));

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * All three ids go to the request interface in media type, media id, comment id order.
     */
    public static Call requestComment(Callback callback, String media_type,
                                      String media_id,
                                      String comment_id) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Comment.class,
                new EitvJsonDeserializer("comment"));
        CommentRequest commentRequest = retrofit.create(CommentRequest.class);
        Call call = commentRequest.get(media_type, media_id, comment_id);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * children_page and children_limit page through a comment's replies, using the same "comment"
     * deserializer name as requestComment.
     */
    public static Call requestCommentReplies(Callback callback, String media_type,
                                                                 String media_id,
                                                                 String comment_id,
                                                                 int children_page,
                                                                 int children_limit) {
        Retrofit retrofit = HttpRequester.buildRetrofit(CommentReplies.class,
                new EitvJsonDeserializer("comment"));
        CommentRepliesRequest commentRepliesRequest = retrofit.create(CommentRepliesRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("children_page",children_page+"");
        headers.put("children_limit",children_limit+"");

        Call call = commentRepliesRequest.get(media_type, media_id, comment_id, headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Deletes one comment; the result uses plain Gson.
     */
    public static Call deleteMediaComment(
            Callback callback,
            String media_type,
            String media_id,
            String comment_id) {

        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        DeleteCommentRequest deleteCommentRequest = retrofit.create(DeleteCommentRequest.class);
        Call call = deleteCommentRequest.deleteMediaComment(media_type, media_id, comment_id);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Each rating method wraps the rating string in RatingData. The four variants differ only by
     * target, content or comment, and by owner, media or channel.
     */
    public static Call ratingContentMedia(Callback callback,
                                                            String type,
                                                            String media_id,
                                                            String rating) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        RatingContentRequest ratingContentRequest = retrofit.create(RatingContentRequest.class);
        Call call = ratingContentRequest.ratingContentMedia(type, media_id, new RatingData(rating));
        return HttpRequester.enqueue(call, callback);
    }

    public static Call ratingCommentMedia(Callback callback,
                                                            String type,
                                                            String media_id,
                                                            String comment_id,
                                                            String rating) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        RatingCommentRequest ratingCommentRequest = retrofit.create(RatingCommentRequest.class);
        Call call = ratingCommentRequest.ratingCommentMedia(type, media_id, comment_id, new RatingData(rating));
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * For comments on a channel or subchannel, rather than on media.
     */
    public static Call ratingCommentChannels(Callback callback,
                                                               String channel_id,
                                                               String subchannel_id,
                                                               String comment_id,
                                                               String rating) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        RatingCommentRequest ratingCommentRequest = retrofit.create(RatingCommentRequest.class);
        Call call = ratingCommentRequest.ratingCommentChannels(channel_id, subchannel_id, comment_id, new RatingData(rating));
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Rates a channel or subchannel as a whole.
     */
    public static Call ratingContentChannels(Callback callback,
                                                               String channel_id, String subchannel_id,
                                                               String rating) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        RatingContentRequest ratingContentRequest = retrofit.create(RatingContentRequest.class);
        Call call = ratingContentRequest.ratingContentChannels(channel_id, subchannel_id, new RatingData(rating));
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Full guide request with no parameters.
     */
    public static Call requestGuide(Callback callback) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Guide.class, new EitvJsonDeserializer("guide"));
        GuideRequest guideRequest = retrofit.create(GuideRequest.class);
        Call call = guideRequest.get();

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Same as requestGuide with complete set to "false".
     */
    public static Call requestGuideSimple(Callback callback) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Guide.class, new EitvJsonDeserializer("guide"));
        GuideRequest guideRequest = retrofit.create(GuideRequest.class);

        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("complete", "false");
        Call call = guideRequest.get(headers);

        return HttpRequester.enqueue(call, callback);
    }


    /**
     * The date must be non-null. An empty string is replaced with today's date as yyyy-MM-dd in
     * the device's default time zone, so the map always has a date entry.
     */
    public static Call requestGuideCached(Callback callback, String date) {
        Retrofit retrofit = HttpRequester.buildRetrofit(GuideCached.class, new GuideCachedDeserializer());
        GuideCachedRequest guideCachedRequest = retrofit.create(GuideCachedRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        if(!date.equals(""))
            headers.put("date",date);
        else {
            Date today = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            headers.put("date",simpleDateFormat.format(today));
        }
        Call call = guideCachedRequest.get(headers);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Fetches the cached guide from a full URL passed straight to the interface; uses the same
     * GuideCachedDeserializer as requestGuideCached.
     */
    public static Call requestGuideCachedfromInfo(Callback callback, String url) {
        Retrofit retrofit = HttpRequester.buildRetrofit(GuideCached.class, new GuideCachedDeserializer());
        GuideCachedRequest guideCachedRequest = retrofit.create(GuideCachedRequest.class);

        Call call = guideCachedRequest.getFromInfo(url);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Uses the same empty-date rule as requestGuideCached, defaulting to today, with the channel
     * id passed apart from the map.
     */
    public static Call requestChannelGuide(Callback callback, String channelId, String date) {
        Retrofit retrofit = HttpRequester.buildRetrofit(ChannelGuide.class, new EitvJsonDeserializer("guide"));
        ChannelGuideRequest channelGuideRequest = retrofit.create(ChannelGuideRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();

        if(!date.equals(""))
            headers.put("date",date);
        else {
            Date today = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            headers.put("date",simpleDateFormat.format(today));
        }
        Call call = channelGuideRequest.get(channelId, headers);

        return HttpRequester.enqueue(call, callback);

    }



    /**
     * A non-empty programId sends only program and drops comment_page. An empty one sends only
     * comment_page. A null programId throws NullPointerException from equals.
     */
    public static Call requestProgram(Callback callback, String channelId, String programId, int comment_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Program.class, new EitvJsonDeserializer("program"));
        ProgramDataRequest programDataRequest = retrofit.create(ProgramDataRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();

        if(!programId.equals(""))
            headers.put("program",programId);
        else {
            headers.put("comment_page",comment_page+"");
        }

        Call call = programDataRequest.get(channelId,headers);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * The boolean picks which interface method runs, subscribe or unsubscribe, for the same
     * channel id.
     */
    public static Call subscribeChannel(Callback callback, String channel_id, boolean subscribe) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        SubscribeChannelRequest subscribeChannelRequest = retrofit.create(SubscribeChannelRequest.class);
        Call call = subscribe? subscribeChannelRequest.subscribe(channel_id)
                : subscribeChannelRequest.unsubscribe(channel_id);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * A non-empty playlist_id sends MediaViewsStringData, carrying the playlist id in place of
     * completed. Otherwise MediaViewsBooleanData carries the completed flag. These URLs contain
     * views.json, which cancelAllRequests spares.
     */
    public static Call mediaViews(Callback callback, String media_type,
                                                    String media_id, String action, long played, boolean completed, String playlist_id) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        MediaViewsRequest mediaViewsRequest = retrofit.create(MediaViewsRequest.class);

        Call call;

        if(playlist_id != null && !playlist_id.isEmpty()) {
            MediaViewsStringData mediaViewsStringData = new MediaViewsStringData(action, played, playlist_id);
            call = mediaViewsRequest.mediaViews(media_type,
                    media_id,
                    mediaViewsStringData);
        }
        else {
            MediaViewsBooleanData mediaViewsBooleanData = new MediaViewsBooleanData(action, played, completed);
            call = mediaViewsRequest.mediaViews(media_type,
                    media_id,
                    mediaViewsBooleanData);
        }

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Same branching as mediaViews but with the extra time value, and it logs each report under
     * the viewsStatistic tag.
     */
    public static Call newMediaViews(Callback callback, String media_type,
                                  String media_id, String action, long played, long time, boolean completed, String playlist_id) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        MediaViewsRequest mediaViewsRequest = retrofit.create(MediaViewsRequest.class);

        Call<ResponseBody> call;

        if(playlist_id != null && !playlist_id.isEmpty()) {
            NewMediaViewsStringData mediaViewsStringData = new NewMediaViewsStringData(action, played, time, playlist_id);
            call = mediaViewsRequest.mediaViews(media_type,
                    media_id,
                    mediaViewsStringData);

            Log.d("viewsStatistic","newMediaViews == playlistId: " + playlist_id
                    + " - media_id: " + media_id
                    + " - action: "+ action
                    + " - played: "+ played
                    + " - time: "+ time);
        }
        else {
            NewMediaViewsBooleanData mediaViewsBooleanData = new NewMediaViewsBooleanData(action, played, time, completed);
            call = mediaViewsRequest.mediaViews(media_type,
                    media_id,
                    mediaViewsBooleanData);
            Log.d("viewsStatistic","newMediaViews == playlist null"
                    + " ===  media_id: " + media_id
                    + " - action: "+ action
                    + " - played: "+ played
                    + " - time: "+ time);
        }

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Always sends the boolean form, since channel views have no playlist case.
     */
    public static Call channelViews(Callback callback, String channel_id,
                                                      String subchannel_id,
                                                      String action,
                                                      long played,
                                                      boolean completed) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        MediaViewsRequest mediaViewsRequest = retrofit.create(MediaViewsRequest.class);
        MediaViewsBooleanData mediaViewsBooleanData = new MediaViewsBooleanData(action, played, completed);
        Call call = mediaViewsRequest.channelViews(channel_id,
                subchannel_id,
                mediaViewsBooleanData);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Like channelViews with the extra time value, logged under the viewsStatistic tag.
     */
    public static Call newChannelViews(Callback callback, String channel_id,
                                    String subchannel_id,
                                    String action,
                                    long played,
                                    long time,
                                    boolean completed) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        MediaViewsRequest mediaViewsRequest = retrofit.create(MediaViewsRequest.class);
        NewMediaViewsBooleanData mediaViewsBooleanData = new NewMediaViewsBooleanData(action, played,time, completed);
        Call call = mediaViewsRequest.channelViews(channel_id,
                subchannel_id,
                mediaViewsBooleanData);

        Log.d("viewsStatistic","newChannelViews ===  channel_id: " + channel_id
                + " - action: "+ action
                + " - played: "+ played
                + " - time: "+ time);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Reports the notification for this media as "received".
     */
    public static Call confirmReceiveNotification(Callback callback, String media_id) {
        return sendNotificationConfirmation(callback, media_id, "received");
    }

    /**
     * Reports the notification for this media as "opened".
     */
    public static Call confirmOpenNotification(Callback callback, String media_id) {
        return sendNotificationConfirmation(callback, media_id, "opened");
    }

    /**
     * Sends the status name, the stored device token and a fixed "android" platform. A null or
     * empty media_id sends nothing and returns null, so the callback is never called.
     */
    private static Call sendNotificationConfirmation(Callback callback, String media_id, String status) {
        if(media_id != null && !media_id.isEmpty()) {
            Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
            NotificationConfirmation notificationConfirmation = retrofit.create(NotificationConfirmation.class);
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("name",status);
            headers.put("token",FIREBASE_DEVICE_TOKEN);
            headers.put("platform","android");

            Call call = notificationConfirmation.confirm(media_id,headers);
            return HttpRequester.enqueue(call, callback);
        }
        else {
            return null;
        }
    }

    /**
     * target and id pick what the signed link is for; the result is parsed as SignedLink.
     */
    public static Call requestSignedLink(Callback callback, String target, String id) {
        Retrofit retrofit = HttpRequester.buildRetrofit(SignedLink.class, new EitvJsonDeserializer(""));
        SignedLinkRequest signedLinkRequest = retrofit.create(SignedLinkRequest.class);
        Call call =  signedLinkRequest.get(target, id);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Builds a full YouTube Data API search URL limited to live videos of one channel, with the
     * API key in the query. Both values are inserted as given.
     */
    public static Call requestYouTubeLiveLink(Callback callback, String channel_id, String apiKey) {
        Retrofit retrofit = HttpRequester.buildRetrofit(YoutubeChannel.class, new EitvJsonDeserializer(""));
        YoutubeLinkRequest youtubeLinkRequest = retrofit.create(YoutubeLinkRequest.class);
        String url= "https://www.googleapis.com/youtube/v3/search?part=snippet&" +
                "eventType=live&type=video&channelId="+channel_id+"&key="+apiKey;
        Call call =  youtubeLinkRequest.get(url);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * The caller's SubscriptionUserData is posted as is for the given media.
     */
    public static Call payTVODVideos(Callback callback, String mediaType, String mediaId, SubscriptionUserData subscriptionUserData) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        PayTVODRequest payTVODRequest = retrofit.create(PayTVODRequest.class);
        Call call =  payTVODRequest.payTVODMedia(mediaType, mediaId, subscriptionUserData);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Builds the payment data from scratch with reload set to "true" and coupon, duration and
     * payment method filled in; other fields keep SubscriptionUserData's defaults.
     */
    public static Call tvodAddCoupon(Callback callback, String mediaType, String mediaId, String coupon, String payment_method, String duration) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        PayTVODRequest payTVODRequest = retrofit.create(PayTVODRequest.class);
        SubscriptionUserData subscriptionUserData = new SubscriptionUserData();
        subscriptionUserData.coupon = coupon;
        subscriptionUserData.reload  = "true";
        subscriptionUserData.duration = duration;
        subscriptionUserData.payment_method = payment_method;

        Call call =  payTVODRequest.payTVODMedia(mediaType, mediaId, subscriptionUserData);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Passing IuguTokenRequestData.class with a null deserializer is what makes buildRetrofit
     * choose the external card-token host instead of the server.
     */
    public static Call requestIuguCardToken(Callback callback, IuguTokenRequestData iuguTokenRequestData) {
        Retrofit retrofit = HttpRequester.buildRetrofit(IuguTokenRequestData.class, null);
        IuguTokenRequest iuguTokenRequest = retrofit.create(IuguTokenRequest.class);
        Call call =  iuguTokenRequest.requestIuguToken(iuguTokenRequestData);
        return HttpRequester.enqueue(call, callback);
    }


    /**
     * Posts the caller's SubscriptionUserData for the given user group.
     */
    public static Call subscribeUserGroup(Callback callback, String user_group_id, SubscriptionUserData subscriptionUserData) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        SubscribeUserGroupRequest subscribeUserGroupRequest = retrofit.create(SubscribeUserGroupRequest.class);
        Call call =  subscribeUserGroupRequest.subscribeUserGroup(user_group_id, subscriptionUserData);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * The cancellation code travels in a DeleteSubscriptionData body, with both ids passed
     * separately.
     */
    public static Call cancelSubscription(Callback callback, String user_id, String subscription_id, String cancellation_code) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        DeleteSubscriptionRequest deleteSubscriptionRequest = retrofit.create(DeleteSubscriptionRequest.class);
        Call call =  deleteSubscriptionRequest.deleteSubscription(user_id,subscription_id,
                new DeleteSubscriptionData(cancellation_code));
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * No body; the user id and subscription id alone pick the subscription.
     */
    public static Call reactivateSubscription(Callback callback, String user_id, String subscription_id) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        ReactivateSubscriptionRequest reactivateSubscriptionRequest = retrofit.create(ReactivateSubscriptionRequest.class);
        Call call =  reactivateSubscriptionRequest.reactivateSubscription(user_id,subscription_id);
        return HttpRequester.enqueue(call, callback);
    }


    /**
     * Like tvodAddCoupon but for a user group, with no duration set.
     */
    public static Call userGroupAddCoupon(Callback callback, String user_group_id, String coupon, String payment_method) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        SubscribeUserGroupRequest subscribeUserGroupRequest = retrofit.create(SubscribeUserGroupRequest.class);
        SubscriptionUserData subscriptionUserData = new SubscriptionUserData();
        subscriptionUserData.coupon = coupon;
        subscriptionUserData.reload  = "true";
        subscriptionUserData.payment_method = payment_method;
        Call call =  subscribeUserGroupRequest.subscribeUserGroup(user_group_id, subscriptionUserData);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * The new payment method goes in a ChangeCreditCardData body.
     */
    public static Call changeCreditCard(Callback callback, String user_id, String subscription_id, String payment_method) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        ChangeCreditCardRequest changeCreditCardRequest = retrofit.create(ChangeCreditCardRequest.class);
        Call call =  changeCreditCardRequest.changeCreditCard(user_id,subscription_id,
                new ChangeCreditCardData(payment_method));
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * The code goes in an AccessCodeData body with a plain Gson converter.
     */
    public static Call validateAccessCode(Callback callback, String code) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        ValidateAccessCodeRequest validateAccessCodeRequest = retrofit.create(ValidateAccessCodeRequest.class);
        Call call =  validateAccessCodeRequest.validateCode(new AccessCodeData(code));
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * subscription_page and payment go in the map; payment is sent as "true" or "false".
     */
    public static Call requestUserSubscriptions(Callback callback, String user_id, int subscription_page, boolean payment) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Subscriptions.class, new EitvJsonDeserializer("subscriptions"));
        UserSubscriptionsRequest userSubscriptionsRequest = retrofit.create(UserSubscriptionsRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("subscription_page",subscription_page+"");
        headers.put("payment",payment+"");

        Call call = userSubscriptionsRequest.get(user_id,headers);
        return HttpRequester.enqueue(call, callback);
    }

    public static Call requestUserSubscription(Callback callback, String user_id, String subscription_id) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Subscription.class, new EitvJsonDeserializer("subscription"));
        SubscriptionRequest subscriptionRequest = retrofit.create(SubscriptionRequest.class);
        Call call = subscriptionRequest.get(user_id,subscription_id);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Same shape as requestUserSubscriptions, paged with tvod_page.
     */
    public static Call requestTvOdsUser(Callback callback, String user_id, int tvod_page, boolean payment) {
        Retrofit retrofit = HttpRequester.buildRetrofit(TvOdsUser.class, new EitvJsonDeserializer("tvods"));
        TvOdsUserRequest tvodsUserRequest = retrofit.create(TvOdsUserRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("tvod_page",tvod_page+"");
        headers.put("payment",payment+"");

        Call call = tvodsUserRequest.get(user_id,headers);
        return HttpRequester.enqueue(call, callback);
    }

    public static Call requestTvOdUser(Callback callback, String user_id, String tvod_id) {
        Retrofit retrofit = HttpRequester.buildRetrofit(TvOdUser.class, new EitvJsonDeserializer("tvod"));
        TvOdUserRequest tvodRequest = retrofit.create(TvOdUserRequest.class);
        Call call = tvodRequest.get(user_id,tvod_id);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Only user_rank_page is sent; the result is parsed as Leaderboards.
     */
    public static Call requestLeaderboards(Callback callback, int user_rank_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Leaderboards.class, new EitvJsonDeserializer("tvod"));
        LeaderboardsRequest leaderboardsRequest = retrofit.create(LeaderboardsRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("user_rank_page",user_rank_page+"");

        Call call = leaderboardsRequest.get(headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Pages a user's donations with donation_page.
     */
    public static Call requestUserDonations(Callback callback, String user_id, int donation_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Leaderboards.class, new EitvJsonDeserializer("donations"));
        DonationsListRequest donationsListRequest = retrofit.create(DonationsListRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("donation_page",donation_page+"");

        Call call = donationsListRequest.get(user_id,headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Looser than haveCookies: any non-empty store passes unless it contains the literal
     * remember_token_cloud=null. It does not take cookies_lock and never clears anything.
     */
    public static boolean haveValidCookies() {
        String cookies = getCookies();

        if (cookies != null && !cookies.isEmpty()) {
            return !cookies.contains("remember_token_cloud=null");
        }

        return false;
    }


    /**
     * Same endpoint and deserializer as requestSubChannel but without the preview flag.
     */
    public static Call requestSubChannels(Callback callback, String channel_id,String subchannel_id,
                                          int media_page) {
        Retrofit retrofit = HttpRequester.buildRetrofit(SubChannel.class, new EitvJsonDeserializer("subchannel"));
        SubchannelRequest subchannelRequest = retrofit.create(SubchannelRequest.class);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("media_page", media_page+"");

        Call call = subchannelRequest.get(channel_id,subchannel_id,headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Fetches one quiz by id, parsed as QuizMedia.
     */
    public static Call requestQuiz(Callback callback, String quiz_id) {
        Retrofit retrofit = HttpRequester.buildRetrofit(QuizMedia.class, new EitvJsonDeserializer("quiz"));
        QuizRequest quizRequest = retrofit.create(QuizRequest.class);
        Call call =  quizRequest.get(quiz_id);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Builds one multipart form from every answer of every question, keyed by question index idx
     * and answer index ipx. Text answers send their value; file answers send an empty value, an
     * upload id and a file part. LinkedHashMap keeps keys in insertion order. Every question's
     * answers list and each answer's type must be non-null.
     */
    public static Call postQuiz(Callback callback, String user_degree,
                                String quiz_degree, List<Question> questions) {
        HashMap<String, RequestBody> properties = new LinkedHashMap<>();

        List<MultipartBody.Part> filesList = null;

        // Only the text before the first hyphen is kept, so "15-abc" yields "15"; a string with no
        // hyphen is used whole.
        String user_id = user_degree.split("-")[0];
        String quiz_id = quiz_degree.split("-")[0];

        for(int idx = 0; idx < questions.size(); idx++) {
            Question question = questions.get(idx);

            for(int ipx = 0; ipx < question.answers.size(); ipx++) {
                Answer answer = question.answers.get(ipx);

                // Written inside the answer loop, so the same key is set again for each answer. If
                // no question has any answers, the quiz id is never sent.
                properties.put("quiz_result[quiz_attributes][id]",
                        createPartFromString(quiz_id));

                // Written only when the question has at least one answer, so a question with no
                // answers sends no parts at all.
                properties.put("quiz_result[quiz_attributes][questions_attributes]["+idx+"][id]",
                        createPartFromString(question.id));

                // A missing id is sent as an empty string, so every answer has an id part.
                if(answer.id != null && !answer.id.isEmpty()) {
                    properties.put("quiz_result[quiz_attributes][questions_attributes]["+idx+"][answers_attributes]["+ipx+"][id]",
                            createPartFromString(answer.id));
                }
                else {
                    properties.put("quiz_result[quiz_attributes][questions_attributes]["+idx+"][answers_attributes]["+ipx+"][id]",
                            createPartFromString(""));
                }

                // For idx 1, ipx 0 the keys look like
                // quiz_result[quiz_attributes][questions_attributes][1][answers_attributes][0][question_id].
                properties.put("quiz_result[quiz_attributes][questions_attributes]["+idx+"][answers_attributes]["+ipx+"][question_id]",
                        createPartFromString(answer.question_id));

                properties.put("quiz_result[quiz_attributes][questions_attributes]["+idx+"][answers_attributes]["+ipx+"][user_id]",
                        createPartFromString(user_id));

                // Only a file_upload answer with uploadData takes the file path; a file_upload
                // answer without uploadData falls through and sends its value like a text answer.
                if(answer.type.equals("file_upload") &&
                        answer.uploadData != null) {

                    File file = new File(Uri.parse(answer.uploadData.getFilePath()).toString());
                    RequestBody requestFile = RequestBody.create(MediaType.parse(answer.uploadData.getType()), file);

                    properties.put("quiz_result[quiz_attributes][questions_attributes]["+idx+"][answers_attributes]["+ipx+"][value]",
                                        createPartFromString(""));
                    String keyPath ="quiz_result[quiz_attributes][questions_attributes]["+idx+"][answers_attributes]["+ipx+"][upload_attributes][upload_file]";

                    if(answer.id != null && !answer.id.isEmpty()) {
                        // Keeps the part before the first hyphen, so "9-x" gives "9".
                        String answer_id = answer.id.split("-")[0];
                        properties.put("quiz_result[quiz_attributes][questions_attributes]["+idx+"][answers_attributes]["+ipx+"][upload_attributes][id]",
                                createPartFromString(answer_id));
                    }
                    else {
                        properties.put("quiz_result[quiz_attributes][questions_attributes]["+idx+"][answers_attributes]["+ipx+"][upload_attributes][id]",
                                createPartFromString(""));
                    }

                    // The file part is named by keyPath, which sits under the same answer key as
                    // the value and upload id parts.
                    MultipartBody.Part body = MultipartBody.Part.createFormData(keyPath, file.getName(), requestFile);

                    // filesList stays null when no answer carries a file, and is passed to the
                    // request as null.
                    if(filesList == null)
                        filesList  = new LinkedList<>();

                    filesList.add(body);

                }
                else {
                    properties.put("quiz_result[quiz_attributes][questions_attributes]["+idx+"][answers_attributes]["+ipx+"][value]",
                            createPartFromString(answer.value));
                }
            }
        }

        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        PostQuizRequest postQuizRequest = retrofit.create(PostQuizRequest.class);
        // The whole quiz_degree string goes to the request, not just the id taken from its prefix.
        Call call = postQuizRequest.postQuiz(quiz_degree, properties, filesList);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * is_channel picks the key pair: channel_page with channel_search, or media_page with search.
     * offset is sent as the page number.
     */
    public static Call search(Callback callback, String search, int offset, boolean is_channel) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Search.class, new EitvJsonDeserializer("search"));
        SearchRequest searchRequest = retrofit.create(SearchRequest.class);
        Map<String, String> headers = new HashMap<>();

        if(is_channel) {
            headers.put("channel_page", offset + "");
            headers.put("channel_search", search);
        }
        else {
            headers.put("media_page", offset + "");
            headers.put("search", search);
        }

        Call call = searchRequest.search(headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Saves the URL and header in the static fields, then appends the query to search_url as
     * given. For example, "news" and offset 2 give search_url + "?media_search=news&media_page=2".
     */
    public static Call searchExternal(Callback callback, String search, int offset, String search_url, String header) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Search.class, new EitvJsonDeserializer("search"));
        SearchRequest searchRequest = retrofit.create(SearchRequest.class);

        SEARCH_EXTERNAL_URL = search_url;
        SEARCH_EXTERNAL_HEADER = header;
        String url = search_url
                + "?media_search="+ search+"&media_page="+ offset;

        Call call = searchRequest.searchExternal(url);

        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Makes the same full guide request as requestGuide.
     */
    public static Call requestChannelEpg(Callback callback, int v){
        Retrofit retrofit = HttpRequester.buildRetrofit(Guide.class, new EitvJsonDeserializer("guide"));
        GuideRequest guideRequest = retrofit.create(GuideRequest.class);
        Call call = guideRequest.get();

        return HttpRequester.enqueue(call, callback);
    }


    /**
     * Sends the search text, the categories string and media_page together in one map.
     */
    public static Call searchCategories(Callback callback, String search, String categories, int offset) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Search.class, new EitvJsonDeserializer("search"));
        SearchRequest searchRequest = retrofit.create(SearchRequest.class);
        Map<String, String> headers = new HashMap<>();
        headers.put("media_search", search);
        headers.put("categories_search", categories);
        headers.put("media_page", offset+"");
        Call call = searchRequest.searchCategories(headers);
        return HttpRequester.enqueue(call, callback);
    }


    /**
     * The channel is passed apart from the map; the search text and page go in the map.
     */
    public static Call searchChannels(Callback callback, String search, String channel, int offset) {
        Retrofit retrofit = HttpRequester.buildRetrofit(Search.class, new EitvJsonDeserializer("search"));
        SearchRequest searchRequest = retrofit.create(SearchRequest.class);
        Map<String, String> headers = new HashMap<>();
        headers.put("media_search", search);
        headers.put("media_page", offset+"");
        Call call = searchRequest.searchChannel(channel, headers);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Runs on the calling thread and is never tracked, like requestSubtitlesListSync. Sends format
     * and download set to "true" and returns the Response.
     */
    public static Response requestDownloadInfo(String type, String id,String format) throws IOException {
        Retrofit retrofit = HttpRequester.buildRetrofit(DownloadInfo.class, new EitvJsonDeserializer(""));
        DownloadInfoRequest downloadRequest = retrofit.create(DownloadInfoRequest.class);
        Map<String, String> headers = new HashMap<>();
        headers.put("format", format);
        headers.put("download", "true");
        Call call = downloadRequest.get(type, id,headers);
        return call.execute();
    }

    /**
     * Fetches a URL on the calling thread with a plain Gson converter; the call is not tracked,
     * and an IOException reaches the caller.
     */
    public static Response downloadFileSync(String url) throws IOException {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        DownloadFileRequest downloadFileRequest = retrofit.create(DownloadFileRequest.class);
        Call call = downloadFileRequest.downloadFile(url);
        return call.execute();
    }

    /**
     * HomeRunChannel[] makes buildRetrofit use hdHomeRunIpAddress as the base URL with plain Gson.
     */
    public static Call requestHomeRun(Callback callback){

        Retrofit retrofit = HttpRequester.buildRetrofit(HomeRunChannel[].class,
                new EitvJsonDeserializer("HomeRun"));

        HomeRunRequest homeRunRequest = retrofit.create(HomeRunRequest.class);
        Call call = homeRunRequest.get();
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * HomeRunGuide[] selects EPG_HDHOMERUN_URL as the base; deviceId is passed to the request
     * interface.
     */
    public static Call requestHomeRunGuide(Callback callback, String deviceId){

        Retrofit retrofit = HttpRequester.buildRetrofit(HomeRunGuide[].class,
                new EitvJsonDeserializer("HomeRun"));

        HomeRunGuideRequest homeRunGuideRequest = retrofit.create(HomeRunGuideRequest.class);
        Call call = homeRunGuideRequest.get(deviceId);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * A fixed absolute URL is passed to the interface; the null class and deserializer only set up
     * plain Gson and a base URL.
     */
    public static Call requestInstanceDomains(Callback callback) {
        Retrofit retrofit = HttpRequester.buildRetrofit(null, null);
        InstanceDomainsRequest instanceDomainsRequest = retrofit.create(InstanceDomainsRequest.class);
        String url = "https://instance-domains.example/instance_domains.json";

        Call call = instanceDomainsRequest.get(url);
        return HttpRequester.enqueue(call, callback);
    }

    /**
     * Replaces the default "androidtv" with "firetv" or "androidbox"; the activation and
     * device-status bodies send the chosen value.
     */
    public static void setAppType(boolean isFireTv) {
        APP_TYPE = isFireTv ? "firetv" : "androidbox";
    }

    /**
     * Stores the version string; nothing else here reads it.
     */
    public static void setAppVersion(String appVersion) {
        APP_VERSION = appVersion;
    }

    /**
     * Must run before isOnline, cleanCookies or setCookies, which all read the application.
     */
    public static void setApplication(Application app) {
        application = app;
    }

    /**
     * The listener checkCookiesReset calls when the server empties the remember token; null turns
     * the notification off.
     */
    public static void setCookiesCleanupListener(CookiesCleanupListener listener) {
        cookiesCleanupListener = listener;
    }

    /**
     * Must run before setServerName, which appends this domain to the server name.
     */
    public static void setDefaultDomain(String domain) {
        DEFAULT_DOMAIN = domain;
    }

    /**
     * Later device registration and notification confirmations send this token.
     */
    public static void setFirebaseDeviceToken(String deviceToken) {
        FIREBASE_DEVICE_TOKEN = deviceToken;
    }

    /**
     * While set, cancelAllRequests leaves every tracked call running and the list untouched.
     */
    public static void setKeepRunningCalls(boolean keep) {
        keep_running_calls = keep;
    }

    /**
     * Stores the profile id in USER_PROFILE_ID.
     */
    public static void setUserProfileId(String profile_id) {
        USER_PROFILE_ID = profile_id;
    }
}
