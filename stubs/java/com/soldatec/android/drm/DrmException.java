// Stand-in for the Soldatec DRM library's DrmException (vendor code, not available).
package com.soldatec.android.drm;

public class DrmException extends Exception {
    public DrmException(String message) {
        super(message);
    }
}
