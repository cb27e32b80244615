/*
 * Sends a license key and PIN to the Soldatec DRM function setStreamingLicense on a background
 * thread. Set the key and PIN before calling exec. exec will not start without a non-empty key,
 * and the PIN defaults to an empty string. On success, the response is logged and
 * SETSTREAMINGLICENSE_DONE goes to PanExoMain through Notifier. A timeout, a DRM error or a null
 * response is only logged, so listeners get no note in those cases.
 */
package com.telraren.eitvplay.player.players.soldatec;

import android.util.Log;

import com.soldatec.android.drm.CasError;
import com.soldatec.android.drm.CasFunctionCallback;
import com.soldatec.android.drm.SoldatecDrm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JobSetStreamingLicense {

    public JobSetStreamingLicense() {
        m_key = "";
        m_pin = "";
    }

    /**
     * Accepts null or an empty string, in which case exec logs an error and starts nothing.
     */
    public void setLicenseKey(String _key) {
        m_key = _key;
    }

    public void setPIN(String _pin) {
        m_pin = _pin;
    }

    public void exec() {
        // The check uses the key as set at this moment.
        if ((m_key == null) || (m_key.isEmpty())) {
            Log.e(TAG, "No license key set");
            return;
        }
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                // call callFunction "setStreamingLicense"
                CasFunctionCallback cb = new CasFunctionCallback();
                HashMap<String, String> pars = new HashMap<String,String>();
                // m_key and m_pin are read when the thread runs, not when exec is called, so a
                // setter called just after exec can still change what is sent.
                pars.put("licenseKey", m_key);

                pars.put("pin", m_pin);
                Map<String, Object> additionalData = null;
                int privateStrID = 0;
                int timeoutMS = 10000; // 10 seconds timeout
                SoldatecDrm.getInst().callCasFunction(cb, "setStreamingLicense", pars, additionalData, privateStrID, timeoutMS);

                // wait for the result, function call is async
                cb.waitForCallback();

                // check async result
                if (cb.hasTimedOut()) {
                    Log.e(TAG, "Timeout get streaming licenses");
                    return;
                }
                CasError cas_error = cb.getCasError();
                if (cas_error != null) {
                    // This log adds the error's tag and code to the message, which the other jobs
                    // do not log.
                    Log.e(TAG, "CAS error: " + cas_error.message + ", tag: " + cas_error.tag + ", code: " + cas_error.code);
                    return;
                }

                final JSONObject json_obj = cb.getAnswer();
                if (json_obj == null) {
                    Log.e(TAG, "Null json object");
                    return;
                }
                Log.i(TAG, "set streaming license response: " + json_obj.toString());

                Notifier.send("PanExoMain", "SETSTREAMINGLICENSE_DONE", null);

            }
        });
        t1.start();
    }

    private static String TAG = "JobSetStreamingLicense";

    private String m_key;
    private String  m_pin;

}
