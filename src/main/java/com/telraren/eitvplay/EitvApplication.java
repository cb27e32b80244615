/*
 * Application singleton: onCreate stores itself in a static field, hands itself to HttpRequester
 * and starts the analytics trackers, after which screens share state through getInstance().
 * Setting the profile also pushes its id to HttpRequester. A logged user needs both loaded user
 * info and HttpRequester's cookies. The PIN validation time runs on the elapsed-realtime clock and
 * expires after the fixed window.
 */
package com.telraren.eitvplay;

import android.app.Application;
import android.os.SystemClock;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telraren.eitvcloudapi.model.CategoryInfoList;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.Profile;
import com.telraren.eitvcloudapi.model.ProfileList;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.player.players.statistics.EitvAnalyticsTracker;

import java.util.LinkedList;

/**
 * Holds the app-wide state that the screens share: the instance settings, the logged user and
 * profile, the allowed channels, the categories, the HDHomeRun lineup and the time of the last
 * parental PIN validation.
 */
public class EitvApplication extends Application {

    /** A validated parental PIN stays valid this long. */
    public static final long PIN_VALIDATION_WINDOW_MS = 10 * 60 * 1000;

    public static int deviceWidth;
    public static int deviceHeight;

    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static EitvApplication instance;

    private Instance currentInstance;
    private User currentUser;
    private Profile profile;
    private ProfileList profileList;
    private Guide allowedChannelList;
    private CategoryInfoList categoryInfoList;
    /**
     * Final and handed out by reference: callers change the lineup through the list
     * getHomeRunChannelList returns.
     */
    private final LinkedList<ChannelInfo> homeRunChannelList = new LinkedList<>();
    /**
     * -1 means no PIN validated yet, which isPinValidationExpired treats as expired.
     */
    private long pinValidationTime = -1;

    public static EitvApplication getInstance() {
        return instance;
    }

    /**
     * Prefixes the tag to the message, e.g. tag Player and message start are logged as "Player:
     * start".
     */
    public static void CrashlyticsLog(String tag, String message) {
        FirebaseCrashlytics.getInstance().log(tag + ": " + message);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The static instance is set first, so getInstance already returns this app during these
        // calls.
        HttpRequester.setApplication(this);
        EitvAnalyticsTracker.getInstance().initTrackers(this);
    }

    public Instance getCurrentInstance() {
        return currentInstance;
    }

    public void setCurrentInstance(Instance currentInstance) {
        this.currentInstance = currentInstance;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    /** A user is logged while the session cookies are kept and the user's data is loaded. */
    public boolean userLogged() {
        return currentUser != null && currentUser.userInfo != null && HttpRequester.haveCookies();
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
        // A null profile clears the id by sending an empty string.
        HttpRequester.setUserProfileId(profile != null ? profile.id : "");
    }

    public ProfileList getProfileList() {
        return profileList;
    }

    public void setProfileList(ProfileList profileList) {
        this.profileList = profileList;
    }

    public Guide getAllowedChannelList() {
        return allowedChannelList;
    }

    public void setAllowedChannelList(Guide allowedChannelList) {
        this.allowedChannelList = allowedChannelList;
    }

    public CategoryInfoList getCategoryInfoList() {
        return categoryInfoList;
    }

    public void setCategoryInfoList(CategoryInfoList categoryInfoList) {
        this.categoryInfoList = categoryInfoList;
    }

    public LinkedList<ChannelInfo> getHomeRunChannelList() {
        return homeRunChannelList;
    }

    public void setPinValidationTime() {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so changing
        // the device clock does not move the window.
        pinValidationTime = SystemClock.elapsedRealtime();
    }

    public boolean isPinValidationExpired() {
        // Example: validated at 1,000,000 ms; at 1,600,000 the difference is 600,000, not over the
        // window, so still valid; at 1,600,001 it has expired.
        return pinValidationTime < 0 || SystemClock.elapsedRealtime() - pinValidationTime > PIN_VALIDATION_WINDOW_MS;
    }
}
