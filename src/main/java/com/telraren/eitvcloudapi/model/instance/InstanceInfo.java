/*
 * Holds an instance's configuration as parsed by Gson: login, subscription, display, download,
 * search, color and tracking settings, plus the menu tree, environment variables and a TypeInfo
 * per content type saying whether that type is enabled. Two methods read this data.
 * getEnvironmentVariableValue looks up one variable by name in environment_variables.
 * isAppOnAppStoreRevision compares a build number with the version in smarttv_config for the
 * platform named by HttpRequester.APP_TYPE. Both only read fields, so they give meaningful answers
 * only after parsing has filled the object.
 */
package com.telraren.eitvcloudapi.model.instance;

import com.telraren.eitvcloudapi.model.quizzes.QuizzInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class InstanceInfo implements Serializable {


    public static final String SEARCH_EXTERNAL_URL = "search_external_url";
    public static final String SEARCH_EXTERNAL_HEADER = "search_external_header";

    @SerializedName("ad_tag_url")
    public String ad_tag_url;

    /**
     * Boolean and int fields are primitives, so a key missing from the JSON leaves them false or 0
     * rather than null.
     */
    @SerializedName("facebook_login")
    public boolean facebook_login;

    @SerializedName("google_login")
    public boolean google_login;

    @SerializedName("system_title")
    public String system_title;

    @SerializedName("domain")
    public String domain;

    /**
     * This is parsed as an int, so a fractional value in the JSON makes Gson fail rather than
     * round.
     */
    @SerializedName("time_zone_utc_offset")
    public int time_zone_utc_offset;

    @SerializedName("language")
    public String language;
    
    @SerializedName("cached_guide_url")
    public String cached_guide_url;

    @SerializedName("donation_enabled")
    public boolean donation_enabled;

    @SerializedName("chromecast_enabled")
    public boolean chromecast_enabled;


    @SerializedName("subscription_multiple")
    public boolean subscription_multiple;


    @SerializedName("subscription_enabled")
    public boolean subscription_enabled;

    @SerializedName("subscription_currency_symbol")
    public String subscription_currency_symbol;

    @SerializedName("subscription_public_key")
    public String subscription_public_key;

    @SerializedName("subscription_type")
    public String subscription_type;

    @SerializedName("app_subscription_subscribe")
    public boolean app_subscription_subscribe;

    @SerializedName("tvod_enabled")
    public boolean tvod_enabled;

    @SerializedName("unified_media")
    public boolean unified_media;

    @SerializedName("app_hdhomerun_enabled")
    public boolean app_hdhomerun_enabled;

    @SerializedName("subchannel_navigation")
    public boolean subchannel_navigation;


    @SerializedName("terms_of_service")
    public String terms_of_service;

    @SerializedName("subscription_terms_of_service")
    public String subscription_terms_of_service;

    @SerializedName("user_simultaneous_access")
    public boolean user_simultaneous_access;

    @SerializedName("user_create_public")
    public boolean user_create_public;

    @SerializedName("app_display_title")
    public boolean app_display_title;

    @SerializedName("app_display_views")
    public boolean app_display_views;

    @SerializedName("app_display_rating")
    public boolean app_display_rating;

    @SerializedName("app_display_comments")
    public boolean app_display_comments;

    @SerializedName("app_display_created_at")
    public boolean app_display_created_at;

    @SerializedName("app_display_progress")
    public boolean app_display_progress;

    @SerializedName("app_display_duration")
    public boolean app_display_duration;

    @SerializedName("app_poster_title")
    public boolean app_poster_title;

    @SerializedName("app_poster_created_at")
    public boolean app_poster_created_at;

    @SerializedName("app_poster_progress")
    public boolean app_poster_progress;

    @SerializedName("user_profiles")
    public boolean user_profiles;

    @SerializedName("app_login_screen")
    public boolean app_login_screen;

    @SerializedName("app_login_code")
    public boolean app_login_code;

    @SerializedName("achievement_enabled")
    public boolean achievement_enabled;

    @SerializedName("achievement_display_leaderboard")
    public boolean achievement_display_leaderboard;

    @SerializedName("achievement_certificate")
    public boolean achievement_certificate;

    @SerializedName("app_watching_video_verification_interval")
    public int app_watching_video_verification_interval;

    @SerializedName("player_watermark")
    public boolean player_watermark;

    @SerializedName("player_watermark_show")
    public int player_watermark_show;

    @SerializedName("player_watermark_hide")
    public int player_watermark_hide;

    @SerializedName("player_progress")
    public boolean player_progress;

    @SerializedName("comment_moderation")
    public boolean comment_moderation;

    //App Version
    @SerializedName("smarttv_config")
    public SmartTVConfig smarttv_config;


    /**
     * The field name differs from its JSON key subscription_cancellation_quiz; renaming the field
     * is harmless while the annotation keeps the key.
     */
    @SerializedName("subscription_cancellation_quiz")
    public QuizzInfo cancellation_quiz;

    //Menu Items
    @SerializedName("menu_items")
    public LinkedList<EitvMenuItem> menu_items;

    @SerializedName("app_download")
    public boolean app_download;

    @SerializedName("app_download_resolution")
    public String app_download_resolution;

    @SerializedName("app_download_limit")
    public int app_download_limit;

    @SerializedName("app_download_expiration")
    public int app_download_expiration;

    @SerializedName("app_navigation_bar")
    public boolean app_navigation_bar;

    @SerializedName("app_navigation_bar_position")
    public String app_navigation_bar_position;

    @SerializedName("menu_customization")
    public boolean menu_customization;

    /**
     * getEnvironmentVariableValue searches this list in order; it may be null when the key is
     * absent.
     */
    @SerializedName("environment_variables")
    public LinkedList<EnvironmentVariable> environment_variables;

    @SerializedName("app_publishing_android")
    public boolean app_publishing_android;

    // Search
    @SerializedName("app_search")
    public boolean app_search;

    @SerializedName("app_search_channel")
    public boolean app_search_channel;

    @SerializedName("app_search_category")
    public boolean app_search_category;

    // Color settings
    @SerializedName("color_primary_bg")
    public String color_primary_bg;

    /**
     * Colors are kept as raw strings and no format is checked here, so consumers must parse them.
     */
    @SerializedName("color_primary_font")
    public String color_primary_font;

    @SerializedName("color_header_bg")
    public String color_header_bg;

    @SerializedName("color_header_font")
    public String color_header_font;

    @SerializedName("color_menu_bg")
    public String color_menu_bg;

    @SerializedName("color_menu_font")
    public String color_menu_font;

    @SerializedName("color_body_bg")
    public String color_body_bg;

    @SerializedName("color_body_font")
    public String color_body_font;

    // GA Tracking
    @SerializedName("ga_tracking_id")
    public String ga_tracking_id;

    @SerializedName("video_api_keys")
    public String video_api_keys;

    /** ############ All types and which ones are enabled/disabled ########### **/

    @SerializedName("home")
    public TypeInfo homeInfo;

    /**
     * Each TypeInfo field is null when its key is absent, so check it before reading enabled.
     */
    @SerializedName("playlist")
    public TypeInfo playlistInfo;

    @SerializedName("page")
    public TypeInfo pageInfo;

    @SerializedName("code")
    public TypeInfo codeInfo;

    @SerializedName("user_group")
    public TypeInfo userGroupInfo;

    @SerializedName("quiz")
    public TypeInfo quizInfo;

    @SerializedName("channel")
    public TypeInfo channelInfo;

    @SerializedName("category")
    public TypeInfo categoryInfo;

    @SerializedName("embed")
    public TypeInfo embedInfo;

    @SerializedName("subchannel")
    public TypeInfo subchannelInfo;

    @SerializedName("tvod")
    public TypeInfo tvodInfo;

    @SerializedName("donation")
    public TypeInfo donationInfo;

    @SerializedName("guide")
    public TypeInfo guideInfo;

    @SerializedName("audio")
    public TypeInfo audioInfo;

    @SerializedName("video")
    public TypeInfo videoInfo;

    @SerializedName("achievement")
    public TypeInfo achievementInfo;

    @SerializedName("event")
    public TypeInfo eventInfo;

    @SerializedName("community")
    public TypeInfo communityInfo;

    @SerializedName("leaderboard")
    public TypeInfo leaderboardInfo;

    @SerializedName("archive")
    public TypeInfo archiveInfo;

    /**
     * This is kept as a raw string; its allowed values are not checked here.
     */
    @SerializedName("parental_rating_display_position")
    public String parental_rating_display_position;

    /**
     * Scans environment_variables in order and returns the value of the first entry whose name
     * equals the argument, so with duplicate names the earlier entry wins. It returns null when
     * the list is null or empty, or when nothing matches. For example, with entries (a,1), (b,2),
     * (a,3), asking for a gives 1 and asking for c gives null.
     */
    public String getEnvironmentVariableValue(String name) {

        if(environment_variables != null) {
            for (EnvironmentVariable variable : environment_variables) {
                // This calls equals on the entry's name, so an entry with a null name throws
                // NullPointerException; otherwise a null argument just matches nothing.
                if (variable.name.equals(name))
                    return variable.value;
            }
        }
        return null;
    }

    /**
     * Returns true when appVersionCode is strictly greater than the configured store version for
     * the current platform, as read from HttpRequester.APP_TYPE. Only androidtv and firetv are
     * checked; any other app type, a null smarttv_config, or a null or empty version string gives
     * false. For example, android_tv_version "42" with appVersionCode 43 gives true, and with 42
     * gives false.
     */
    public boolean isAppOnAppStoreRevision(int appVersionCode) {

        // This is the default result, kept when no branch below applies.
        boolean isOnAppStore = false;

        if(smarttv_config != null) {

            // The null and empty checks come first so that parseInt is reached only with a
            // non-empty string.
            if (HttpRequester.APP_TYPE.equals("androidtv")
                    && smarttv_config.android_tv_version != null
                    && !smarttv_config.android_tv_version.equals("")) {

                // parseInt throws NumberFormatException for a non-numeric string, such as one with
                // spaces or letters, and nothing here catches it.
                isOnAppStore = appVersionCode > Integer.parseInt(smarttv_config.android_tv_version);

            } else if (HttpRequester.APP_TYPE.equals("firetv")
                    && smarttv_config.amazon_firetv_version != null
                    && !smarttv_config.amazon_firetv_version.equals("")) {

                // Same comparison, against the Fire TV version field.
                isOnAppStore = appVersionCode > Integer.parseInt(smarttv_config.amazon_firetv_version);
            }
        }
        return isOnAppStore;
    }
}
