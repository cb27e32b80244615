/*
 * Drives the Soldatec DRM sequence for the player: initialization, login, and setting a streaming
 * license. initPanDRM runs init and then tryLogin on a worker thread, unless the DRM is already
 * initialized. tryLogin stores the credentials and asks the DRM to verify them. The outcome
 * reaches PanExoMain through Notifier as LOGIN_OK, LOGIN_FAILED with the error code, or
 * LOGIN_TIMEOUT, while earlier failures arrive as DRM_NOT_INITIALIZED or DRMINIT_FAILED.
 * updateStreamingLicenses hands a key and PIN to a new JobSetStreamingLicense.
 */
package com.telraren.eitvplay.player.players.soldatec;

import android.content.Context;
import android.util.Log;

import com.soldatec.android.drm.CasError;
import com.soldatec.android.drm.DrmException;
import com.soldatec.android.drm.ICasFunctionCaller;
import com.soldatec.android.drm.SoldatecDrm;

import org.json.JSONObject;

public class SoldatecController {


    private Context context;

    public SoldatecController(Context context) {
        this.context = context;
    }

    public void tryLogin(final String user, final String password){

        Log.i("pandrmtest", "Calling SoldatecDrm.isInitialized");
        // Login requires an initialized DRM; otherwise the only result is the DRM_NOT_INITIALIZED
        // note.
        if (!SoldatecDrm.getInst().isInitialized()) {
            // DRM is not initaialized, stop here
            Notifier.send("PanExoMain", "DRM_NOT_INITIALIZED", null);
            return;
        }
        // drm is initialized, go on
        Log.i("pandrmtest", "is initialized");

        try {
            Log.i("pandrmtest", "TryingLogin");
            // A DrmException here is only printed, and verification still runs afterward with
            // whatever credentials the DRM holds.
            SoldatecDrm.getInst().setLoginCredentials(user, password);
        } catch (DrmException e) {
            e.printStackTrace();
        }

        // here the respose is managed asycnrously with a callback!
        SoldatecDrm.getInst().verifyLoginCredentials(new ICasFunctionCaller() {
            @Override
            public void onFailure(CasError casError) {

                Notifier.send("PanExoMain", "LOGIN_FAILED", "Error code: " + casError.code);
                Log.i("pandrmtest", "falhou");

            }
            @Override
            public void onSuccess(JSONObject jsonObject) {

                Notifier.send("PanExoMain", "LOGIN_OK", null);
                Log.i("pandrmtest", "ok");

            }
            @Override
            public void onTimeout() {
                Notifier.send("PanExoMain", "LOGIN_TIMEOUT", null);
                Log.i("pandrmtest", "timeout");

            }
        }, "", 0, 0);
    }

    public void initPanDRM(String userCookie, String tokenCookie ){
        Log.i("pandrmtest", "Initializing Soldatec DRM ...");

        final SoldatecDrm drm = SoldatecDrm.getInst();
        // When the DRM is already initialized, no login is attempted here, so tryLogin has to be
        // called directly to log in again.
        if (drm.isInitialized()) {
            Log.i("pandrmtest", "Already initialized");
            return;
        }
        final String user = userCookie;
        final String password = tokenCookie;
        // init and login run in another thread
        Thread t2 = new Thread(new Runnable() {
            public void run() {
                // A DrmException from init sends DRMINIT_FAILED and ends the thread before any
                // login.
                try {
                    Log.i("pandrmtest", "starting SoldatecDrm.init()" + ", serial: " + drm.getBoxSerial());
                    SoldatecDrm.getInst().init(context, "Soldatec", "Generic", "3.5.4r", "KitKat", "cvsys", "tvalpha", 7);
                    Log.i("pandrmtest", "SoldatecDrm.init() finished, fwver: 3.5.0");
                } catch (DrmException e) {
                    e.printStackTrace();
                    Notifier.send("PanExoMain", "DRMINIT_FAILED", null);
                    return;
                }
                tryLogin(user, password);
            }
        });
        t2.start();

    }

    /**
     * Each call to updateStreamingLicenses replaces this reference, and the earlier job's thread
     * keeps running on its own.
     */
    private JobSetStreamingLicense jobSetStreamingLicense;

    public void updateStreamingLicenses(final String keyCookie, final String  usrPin){
        jobSetStreamingLicense = new JobSetStreamingLicense();
        jobSetStreamingLicense.setLicenseKey(keyCookie);
        jobSetStreamingLicense.setPIN(usrPin);
        jobSetStreamingLicense.exec();

    }
}
