// Stand-in for the Soldatec DRM library's ICasFunctionCaller (vendor code, not available): the
// callback of an asynchronous CAS call; exactly one of its methods is called per call.
package com.soldatec.android.drm;

import org.json.JSONObject;

public interface ICasFunctionCaller {
    void onFailure(CasError error);

    void onSuccess(JSONObject answer);

    void onTimeout();
}
