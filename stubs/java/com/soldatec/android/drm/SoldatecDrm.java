// Stand-in for the Soldatec DRM/CAS library's SoldatecDrm (vendor code and its CAS server are not
// available). It answers from its own small data: one account, one live stream served on
// https://drm.streamhost.example/ and one streaming licence. Calls answer on their own thread as the
// library does; the descrambling and decrypting calls pass the bytes through unchanged.
package com.soldatec.android.drm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SoldatecDrm {
    private static final String USER = "eitv.drm";
    private static final String PASSWORD = "drm-secret";
    private static final String LICENCE_KEY = "EITV-DRM-0001";
    private static final String LICENCE_PIN = "1234";
    private static final String BOX_SERIAL = "SLD0000001";
    private static final String STREAMS = "[{'id':101,'name':'EiTV DRM','epgStreamId':101,'type':1,"
            + "'url':'https://drm.streamhost.example/live/101/index.m3u8'}]";
    private static final String LICENCES = "[{'licenseName':'EiTV DRM basic','ciModule':'','active':false,"
            + "'key':'" + LICENCE_KEY + "','stbSerial':'','tvModel':'','products':'101'}]";

    private static SoldatecDrm inst;

    private final JSONArray streams;
    private final JSONArray licences;
    private final Set<Integer> handles = new HashSet<>();
    private int nextHandle = 1;
    private boolean initialized;
    private String user;
    private String password;

    public static synchronized SoldatecDrm getInst() {
        if (inst == null) inst = new SoldatecDrm();
        return inst;
    }

    private SoldatecDrm() {
        try {
            streams = new JSONArray(STREAMS);
            licences = new JSONArray(LICENCES);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void init(Context context, String serverUrl, String username, String password,
            String activationCode, String vendorSerialNumber, String vendorMacAddress, int vendorAppCode)
            throws DrmException {
        initialized = true;
        notifyAll();
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public String getBoxSerial() {
        return BOX_SERIAL;
    }

    public synchronized void setLoginCredentials(String username, String password) throws DrmException {
        if (!initialized) throw new DrmException(ISoldatecDrm.LOCAL_ERROR_DRM_NOT_INITIALIZED);
        user = username;
        this.password = password;
        notifyAll();
    }

    /** Checks the credentials last set against the account; the server, timeout and tries are not used. */
    public void verifyLoginCredentials(final ICasFunctionCaller cb, String casServerUrl, int timeoutInSeconds,
            int numTries) {
        new Thread(new Runnable() {
            public void run() {
                CasError error = loginError();
                if (error != null) cb.onFailure(error);
                else cb.onSuccess(answer(true));
            }
        }).start();
    }

    /**
     * Runs getAvailableStreams, getStreamingLicenses or setStreamingLicense (params licenseKey and
     * pin). Like a request to the CAS server it waits up to timeoutMS for the DRM to be initialized
     * and the login credentials set, then authenticates with them.
     */
    public void callCasFunction(final ICasFunctionCaller cb, final String casFunction,
            final HashMap<String, String> params, Map<String, Object> additionalData, int privateStrID,
            final int timeoutMS) {
        new Thread(new Runnable() {
            public void run() {
                if (!awaitLogin(timeoutMS)) {
                    cb.onTimeout();
                    return;
                }
                CasError error = loginError();
                if (error != null) {
                    cb.onFailure(error);
                } else if ("getAvailableStreams".equals(casFunction)) {
                    cb.onSuccess(answer(streams));
                } else if ("getStreamingLicenses".equals(casFunction)) {
                    cb.onSuccess(answer(licences));
                } else if ("setStreamingLicense".equals(casFunction)) {
                    if (LICENCE_KEY.equals(params.get("licenseKey")) && LICENCE_PIN.equals(params.get("pin"))) {
                        activateLicence();
                        cb.onSuccess(answer(true));
                    } else {
                        cb.onFailure(new CasError(4, "invalid_license", "Unknown licence key or wrong PIN"));
                    }
                } else {
                    cb.onFailure(new CasError(3, ISoldatecDrm.LOCAL_ERROR_UNKOWN_ERROR, "Unknown CAS function " + casFunction));
                }
            }
        }).start();
    }

    /**
     * Takes a stream id, or an address whose streamId parameter names it, and returns the stream's
     * top-level playlist address.
     */
    public synchronized String getTopLevelStreamM3u8Url(String streamId) throws DrmException {
        if (!initialized) throw new DrmException(ISoldatecDrm.LOCAL_ERROR_DRM_NOT_INITIALIZED);
        int at = streamId.lastIndexOf("streamId=");
        String id = at < 0 ? streamId : streamId.substring(at + "streamId=".length());
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.optJSONObject(i);
            if (id.equals(stream.optString("id"))) return stream.optString("url");
        }
        throw new DrmException("Unknown stream " + id);
    }

    public synchronized int openTSDescrambler(String source, int roundRobinInputs) {
        return openHandle();
    }

    /** Descrambles length bytes of data in place and returns the length of the output. */
    public synchronized int enqueueDequeueTSDescrData(int cipherHandle, byte[] data, int length) {
        return handles.contains(cipherHandle) ? length : -1;
    }

    public synchronized int closeTSDescrambler(int cipherHandle) {
        return handles.remove(cipherHandle) ? 0 : -1;
    }

    public synchronized int openDecryptChunkStream(int mediaId) {
        return initialized ? openHandle() : -1;
    }

    /** Decrypts the first length bytes of data in place and returns how many were decrypted. */
    public synchronized int decryptChunkStream(int cipherHandle, int keyId, byte[] data, int length, byte[] key,
            boolean finish) {
        return handles.contains(cipherHandle) ? length : -1;
    }

    public synchronized int closeDecryptChunkStream(int cipherHandle) {
        return handles.remove(cipherHandle) ? 0 : -1;
    }

    private int openHandle() {
        handles.add(nextHandle);
        return nextHandle++;
    }

    private synchronized boolean awaitLogin(long timeoutMS) {
        long end = System.currentTimeMillis() + timeoutMS;
        try {
            while (!initialized || user == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return false;
                wait(left);
            }
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    private synchronized CasError loginError() {
        if (!initialized) return new CasError(1, ISoldatecDrm.LOCAL_ERROR_DRM_NOT_INITIALIZED, "DRM not initialized");
        if (!USER.equals(user) || !PASSWORD.equals(password)) {
            return new CasError(2, ISoldatecDrm.LOCAL_ERROR_COULD_NOT_LOG_IN, "Wrong user or password");
        }
        return null;
    }

    private synchronized void activateLicence() {
        try {
            for (int i = 0; i < licences.length(); i++) {
                JSONObject licence = licences.getJSONObject(i);
                if (LICENCE_KEY.equals(licence.optString("key"))) {
                    licence.put("active", true).put("stbSerial", BOX_SERIAL);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized JSONObject answer(Object value) {
        try {
            return new JSONObject(new JSONObject().put("answer", value).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
