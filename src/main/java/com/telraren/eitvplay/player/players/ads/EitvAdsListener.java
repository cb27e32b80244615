/*
 * Turns ad loader events into the player's two callbacks and keeps flags the player can poll:
 * whether an ad is playing and whether the last break failed. An error and a content-resume
 * request both end the break the same way, passing the post-roll flag last set with
 * setIsPostRollAds.
 */
package com.telraren.eitvplay.player.players.ads;

import android.util.Log;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.telraren.eitvplay.player.players.interfaces.PlayerAdsEventListener;

/**
 * Hears the ad loader's events and errors and tells the player when an ad is loaded and when an
 * ad break is over (ended or failed), and whether it was the post-roll.
 */
public class EitvAdsListener implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {

    private final PlayerAdsEventListener listener;
    private boolean playingAds;
    private boolean isPostRollAds;
    private boolean errorFound;

    public EitvAdsListener(PlayerAdsEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.d("EitvAdsListener", "onAdError");
        // An error counts as the end of the break; errorFound stays true until the next LOADED.
        errorFound = true;
        playingAds = false;
        listener.onAdFinished(isPostRollAds);
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.d("EitvAdsListener", "onAdEvent: " + adEvent.getType());
        switch (adEvent.getType()) {
            // A new load clears the error flag from an earlier break.
            case LOADED:
                errorFound = false;
                listener.onAdLoaded();
                break;
            case STARTED:
                playingAds = true;
                break;
            case CONTENT_RESUME_REQUESTED:
                playingAds = false;
                listener.onAdFinished(isPostRollAds);
                break;
            // All other event types are only logged.
            default:
                break;
        }
    }

    public boolean isPlayingAds() {
        return playingAds;
    }

    public boolean errorFound() {
        return errorFound;
    }

    public void setIsPostRollAds(boolean isPostRollAds) {
        this.isPostRollAds = isPostRollAds;
    }
}
