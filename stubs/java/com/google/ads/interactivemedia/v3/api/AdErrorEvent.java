// Stand-in for the IMA SDK's ad error event (the ad service's SDK is not served): its listener.
package com.google.ads.interactivemedia.v3.api;

/**
 * Unlike the IMA SDK's AdErrorEvent, this one has no getError.
 */
public interface AdErrorEvent {

    interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
