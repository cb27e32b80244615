// Stand-in for the Soldatec DRM library's CasError (vendor code, not available): the error a CAS
// call reports through ICasFunctionCaller.onFailure.
package com.soldatec.android.drm;

public class CasError {
    public final int code;
    public final String tag;
    public final String message;

    public CasError(int code, String tag, String message) {
        this.code = code;
        this.tag = tag;
        this.message = message;
    }
}
