/*
 * Keeps one shared Firebase Analytics handle and logs each screen view as a view-item event.
 * getInstance creates the single tracker on first use. initTrackers must run with a Context before
 * sendToAllTrackers can log anything, because until then the handle stays null and each event is
 * built but dropped.
 */
package com.telraren.eitvplay.player.players.statistics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EitvAnalyticsTracker
{
    private static EitvAnalyticsTracker instance = null;

    private FirebaseAnalytics analytics = null;

    private boolean initialized = false;

    public static EitvAnalyticsTracker getInstance()
    {
        if (instance == null)
        {
            instance = new EitvAnalyticsTracker();
        }

        return instance;
    }

    private EitvAnalyticsTracker()
    {

    }

    public synchronized void initTrackers(Context context)
    {
        // Later calls are ignored, so the Context passed on the first call is the one used.
        if(!initialized)
        {
            analytics = FirebaseAnalytics.getInstance(context);
            initialized = true;
        }
    }

    public synchronized void sendToAllTrackers(String title, String id)
    {
        Log.d("EitvAnalyticsTracker", "sentToAllTrackers");

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, title);
        // The item name joins the server value, a fixed player label, the title and the id, so
        // title "News" with id "42" gives "<server> - AndroidTVPlayer - News/42".
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.format("%s - AndroidTVPlayer - %s/%s", HttpRequester.SERVER, title, id));

        if(analytics != null)
        {
            analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }
    }
}
