// Stand-in for the IMA SDK's ad event (the ad service's SDK is not served): the event type and
// its listener, as the app's ads listener uses them.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

    AdEventType getType();

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    /**
     * This holds only some of the IMA SDK's ad event types.
     */
    enum AdEventType {
        LOADED, STARTED, COMPLETED, SKIPPED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
    }
}
