/*
 * Fetches the stream list from the Soldatec DRM on a background thread and keeps it in a map keyed
 * by stream id. exec clears the map, calls the DRM function getAvailableStreams, blocks its worker
 * thread on the callback, and parses each object in the answer array into a Stream. When parsing
 * ends, a GETAVAILSTREAMS_DONE note goes to the PanExoMain receiver through Notifier, and the map
 * is complete only from then on, since the worker thread fills it. On a timeout, a DRM error or a
 * missing answer, the map stays empty and no note is sent.
 */
package com.telraren.eitvplay.player.players.soldatec;

import android.util.Log;

import com.soldatec.android.drm.CasError;
import com.soldatec.android.drm.CasFunctionCallback;
import com.soldatec.android.drm.SoldatecDrm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobGetAvailableStreams {


    public JobGetAvailableStreams() {

    }

    /**
     * Returns null with an error log when the id is absent, which is also the result while exec is
     * still running or after it failed.
     */
    public Stream getStream(int _id) {
        if (!m_streams.containsKey(_id)) {
            Log.e(TAG, "No stream " + _id);
            return null;
        }
        return m_streams.get(_id);
    }

    public void exec() {
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                // remove streams from map
                m_streams.clear();

                // call callFunction "getAvailableStreams"
                CasFunctionCallback cb = new CasFunctionCallback();
                HashMap<String, String> pars = new HashMap<String,String>();
                Map<String, Object> additionalData = null;
                int privateStrID = 0;
                int timeoutMS = 10000; // 10 seconds timeout
                // Passes empty parameters, no additional data and private stream id 0; the answer
                // lands in cb, bounded by the 10000 ms timeout.
                SoldatecDrm.getInst().callCasFunction(cb, "getAvailableStreams", pars, additionalData, privateStrID, timeoutMS);

                // wait for the result, function call is async
                cb.waitForCallback();

                // check async result
                if (cb.hasTimedOut()) {
                    Log.e(TAG, "Timeout get available streams");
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
                Log.i(TAG, "available streams: " + json_obj.toString());

                // pharse json object tree
                final JSONArray answer = json_obj.optJSONArray("answer");
                if (answer == null) {
                    Log.e(TAG, "Null answer");
                    return;
                }

                Log.i(TAG, "got " + answer.length() + " streams");

                // Entries that are not objects are skipped. Stream.fromJSON fails only on null, so
                // every object entry is stored. An entry without an id goes under key -1, and for
                // duplicate ids the later entry wins: two entries with id 7 leave only the second.
                for(int i=0 ; i<answer.length() ; i++) {
                    JSONObject stream_obj = answer.optJSONObject(i);
                    if (stream_obj == null) {
                        Log.e(TAG, "Empty streame at " + i);
                        continue;
                    }

                    Stream s = new Stream();
                    if (!s.fromJSON(stream_obj)) {
                        Log.e(TAG, "Error parsing json at: " + i);
                        continue;
                    }

                    m_streams.put(s.m_strID, s);
                }

                // Also sent for an empty answer array, so listeners learn that the map holds zero
                // streams.
                Notifier.send("PanExoMain", "GETAVAILSTREAMS_DONE", null);

            }
        });
        t1.start();
    }

    /**
     * Returns the live map, not a copy, and the worker thread writes to it while exec runs.
     */
    public HashMap<Integer, Stream> getStreams() { return m_streams; }

    private static String TAG = "JobGetAvailableStreams";

    private HashMap<Integer, Stream> m_streams = new HashMap<Integer, Stream>();
}
