/*
 * Holds one streaming license's name, ciModule, active flag, key, stbSerial, TV model and
 * products, read from a JSON object with fallback values for missing fields.
 */
package com.telraren.eitvplay.player.players.soldatec;

import android.util.Log;

import org.json.JSONObject;

public class StreamingLicense {


    public StreamingLicense() {
        m_name = "-not-set-";
        m_ciModule = "";
        m_active = false;
        m_key = "";
        m_products = "";
        m_stbSerial = "";
        m_tvModel = "";
    }

    /**
     * Returns false only for a null object. Missing fields fall back to "-not-set-" for the name,
     * false for active and an empty string for the rest, so a license with no "key" field gets an
     * empty key and getLicense still scans it.
     */
    public boolean fromJSON(JSONObject _json_obj) {
        if (_json_obj == null) return false;

        m_name  = _json_obj.optString("licenseName", "-not-set-");
        m_ciModule = _json_obj.optString("ciModule", "");
        m_active = _json_obj.optBoolean("active", false);
        m_key = _json_obj.optString("key", "");
        m_stbSerial = _json_obj.optString("stbSerial", "");
        m_tvModel = _json_obj.optString("tvModel", "");
        m_products = _json_obj.optString("products", "");

        return true;
    }

    /**
     * Logs every field at info level, the key included, and JobGetStreamingLicenses calls this for
     * each parsed license.
     */
    public void print() {
        Log.i(TAG, "StreamingLicense: ");
        Log.i(TAG, " name     : " + m_name);
        Log.i(TAG, " ciModule : " + m_ciModule);
        Log.i(TAG, " active   : " + m_active);
        Log.i(TAG, " key      : " + m_key);
        Log.i(TAG, " stbSerial: " + m_stbSerial);
        Log.i(TAG, " tvModel  : " + m_tvModel);
        Log.i(TAG, " products : " + m_products);

    }

    private static String TAG = "StreamingLicense";

    public String m_name;
    public String m_ciModule;
    public boolean m_active;
    public String m_key;
    public String m_stbSerial;
    public String m_tvModel;
    public String m_products;

}
