/*
 * Fetches the streaming licenses from the Soldatec DRM on a background thread and keeps them in a
 * list. exec calls getStreamingLicenses, waits on the callback, and parses and logs each object in
 * the answer array as a StreamingLicense. It then sends GETSTREAMINGLICENSES_DONE to PanExoMain
 * through Notifier. getLicense searches that list by key, so a lookup reflects the last run that
 * replaced the list.
 */
package com.telraren.eitvplay.player.players.soldatec;

import android.util.Log;

import com.soldatec.android.drm.CasError;
import com.soldatec.android.drm.CasFunctionCallback;
import com.soldatec.android.drm.SoldatecDrm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobGetStreamingLicenses {

    /**
     * Package-private, so only classes in this package can create the job.
     */
    JobGetStreamingLicenses() {
        m_licenses = new ArrayList<StreamingLicense>();
    }

    /**
     * Does a linear scan and returns the first license whose key equals _key, or null if none
     * does. A null _key never matches, because equals(null) is false.
     */
    public StreamingLicense getLicense(String _key) {
        for(int i=0 ; i<m_licenses.size() ; i++) {
            StreamingLicense sl = m_licenses.get(i);
            if ((sl.m_key != null) && (sl.m_key.equals(_key))) return sl;
        }
        return null;
    }

    public void exec() {
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                // call callFunction "getStreamingLicenses"
                CasFunctionCallback cb = new CasFunctionCallback();
                HashMap<String, String> pars = new HashMap<String,String>();
                Map<String, Object> additionalData = null;
                int privateStrID = 0;
                int timeoutMS = 10000; // 10 seconds timeout
                // Sends empty parameters and private stream id 0, with a 10000 ms timeout on the
                // answer.
                SoldatecDrm.getInst().callCasFunction(cb, "getStreamingLicenses", pars, additionalData, privateStrID, timeoutMS);

                // wait for the result, function call is async
                cb.waitForCallback();

                // check async result
                if (cb.hasTimedOut()) {
                    Log.e(TAG, "Timeout get streaming licenses");
                    return;
                }
                CasError cas_error = cb.getCasError();
                if (cas_error != null) {
                    Log.e(TAG, "CAS error " + cas_error.message);
                    return;
                }

                final JSONObject json_obj = cb.getAnswer();
                if (json_obj == null) {
                    Log.e(TAG, "Null json object");
                    return;
                }
                Log.i(TAG, "streaming licenses response: " + json_obj.toString());

                // pharse json object tree
                final JSONArray answer = json_obj.optJSONArray("answer");
                // An empty or missing answer keeps the licenses from an earlier run but still
                // signals done, so readers then see the old list.
                if ((answer == null) || (answer.length() == 0)) {
                    Log.e(TAG, "Empty licenses");
                    Notifier.send("PanExoMain", "GETSTREAMINGLICENSES_DONE", null);
                    return;
                }

                // The list is cleared only here, once the answer is known to be non-empty. The
                // null check below and fromJSON failing only on null mean that every object entry
                // is added.
                m_licenses.clear();

                ArrayList<StreamingLicense> tmpLicenses = new ArrayList<StreamingLicense>();

                for(int i=0 ; i<answer.length() ; i++) {
                    JSONObject obj = answer.optJSONObject(i);
                    if (obj == null) {
                        Log.e(TAG, "Null license at " + i);
                        continue;
                    }
                    Log.i(TAG, "license: " + obj.toString());
                    StreamingLicense sl = new StreamingLicense();
                    if (!sl.fromJSON(obj)) {
                        Log.e(TAG, "Invalid license at " + i);
                        continue;
                    }
                    sl.print();
                    m_licenses.add(sl);
                }

                Notifier.send("PanExoMain", "GETSTREAMINGLICENSES_DONE", null);

            }
        });
        t1.start();

    }

    /**
     * Returns the live list, which the worker thread clears and refills during exec.
     */
    ArrayList<StreamingLicense> getLicenses() { return m_licenses; }

    private static String TAG = "JobGetStreamingLicenses";

    private ArrayList<StreamingLicense> m_licenses;

}
