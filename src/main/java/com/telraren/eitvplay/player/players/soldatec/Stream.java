/*
 * Holds one stream's name, id, epg stream id, url and type, read from a JSON object with fallback
 * values for missing fields.
 */
package com.telraren.eitvplay.player.players.soldatec;

import android.util.Log;

import org.json.JSONObject;

public class Stream {


    public Stream() {
        m_name = "-not-set-";
        m_strID = -1;
        m_epgID = -1;
        m_url   = "-not-set-";
        m_type   = -1;
    }

    /**
     * Returns false only for a null object, and missing fields keep their defaults. For example,
     * {"id":5} yields id 5, epg id -1, type -1, and name and url "-not-set-".
     */
    public boolean fromJSON(JSONObject _json_obj) {
        if (_json_obj == null) return false;

        m_name  = _json_obj.optString("name", "-not-set-");
        m_url   = _json_obj.optString("url" , "-not-set-");
        m_strID = _json_obj.optInt("id", -1);
        m_epgID = _json_obj.optInt("epgStreamId", -1);
        m_type  = _json_obj.optInt("type", -1);

        return true;
    }

    public void print() {
        Log.i(TAG, "Stream: ");
        Log.i(TAG, " name       : " + m_name);
        Log.i(TAG, " strID      : " + m_strID);
        Log.i(TAG, " epgID      : " + m_epgID);
        Log.i(TAG, " url        : " + m_url);
        Log.i(TAG, " type       : " + m_type);
    }

    private static String TAG = "Stream";

    public String m_name;
    public int    m_strID;
    public int    m_epgID;
    public String m_url;
    public int    m_type;

}
