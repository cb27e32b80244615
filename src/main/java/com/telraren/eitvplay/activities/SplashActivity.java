/*
 * Runs the startup screen that prepares the app before the main screen opens. onCreate stores the
 * screen size, configures HttpRequester and, when online, either starts an update check or calls
 * whenNoAvailableUpdate, which after 2 s calls requestInit. requestInit either sends a portal app
 * to AppMembersActivity or requests the instance settings. The reply, in onResponse, is stored on
 * the application, sets the locale, optionally triggers HDHomeRun discovery on a worker thread,
 * and then opens MainActivity. Being offline, a failed request or an unsuccessful reply goes to
 * ErrorActivity with retry turned off.
 */
package com.telraren.eitvplay.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.telraren.eitvcloudapi.BuildConfig;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.hdhomerun.HdHomeRunDiscover;
import com.telraren.eitvplay.util.update.CheckUpdateTask;
import com.telraren.eitvplay.util.update.UpdateCheckerListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends EitvBaseActivity implements Callback, UpdateCheckerListener {
    private final String TAG = "SPLASH_ACTIVITY";

    private ProgressBar progressBar;
    /**
     * Filled by checkUniqueID only when online; in this class it is only logged.
     */
    private String uniqueID = "";

    /**
     * Android system feature name for Fire TV hardware; whether the device has it is passed to
     * setAppType.
     */
    final String AMAZON_FEATURE_FIRE_TV = "amazon.hardware.fire_tv";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_layout);

        ImageView background = findViewById(R.id.splash_background);
        Glide.with(this).load(R.drawable.splash_background).centerCrop().into(background);

        progressBar = findViewById(R.id.splash_progress_bar);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Stored as application-wide static values, in pixels.
        EitvApplication.deviceWidth = displayMetrics.widthPixels;
        EitvApplication.deviceHeight = displayMetrics.heightPixels;

        Log.d("DEVICE_RESOLUTION","width: " + EitvApplication.deviceWidth + " | height: " + EitvApplication.deviceHeight);

        HttpRequester.setDefaultDomain("streamhost.example");
        HttpRequester.setServerName("demotenant");
        HttpRequester.setAppVersion(String.valueOf(120049));
        // The app type is set before any request, and APP_TYPE is read just below to decide on the
        // update check.
        HttpRequester.setAppType(getPackageManager().hasSystemFeature(AMAZON_FEATURE_FIRE_TV));

        // When offline at start, every request is skipped and the error screen opens directly.
        if (HttpRequester.isOnline()) {
            uniqueID = checkUniqueID();
            Log.d(TAG, "Device uniqueID: "+ uniqueID);

            // The update check needs both the install permission declared by this package and an
            // androidtv or androidbox app type; otherwise startup continues straight away.
            if (hasInstallPackagesPermission() && (HttpRequester.APP_TYPE.equals("androidtv") || HttpRequester.APP_TYPE.equals("androidbox"))) {
                new CheckUpdateTask(this, true, this).execute();
            }
            else {
                whenNoAvailableUpdate();
            }
        } else {
            showError(getString(R.string.server_communication_error), false);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        t.printStackTrace();
        showError(getString(R.string.server_communication_error), false);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // An unsuccessful response shows the error screen, as a failed request does.
        if (response.isSuccessful()) {
            if (response.body() instanceof Instance) {
                Instance instance = (Instance) response.body();

                // Stored application-wide before the next screen is started.
                EitvApplication.getInstance().setCurrentInstance(instance);
                // The instance's own address, for the links shown to the user (TVOD payment page).
                HttpRequester.setCustomDomain(instance.instanceInfo.domain);

                String language = instance.instanceInfo.language;

                // With HDHomeRun enabled, MainActivity opens only after discovery ends. The locale
                // is applied first in both branches.
                if(instance.instanceInfo.app_hdhomerun_enabled) {
                    setLocale(language);

                    startHdHomeRunDiscover();
                }
                else {
                    setLocale(language);

                    startMainActivity();
                }
            }
        } else {
            showError(getString(R.string.server_communication_error), false);
        }
    }

    public void requestInit() {
        // A portal app asks which of the portal's instances to load, once; the one picked is kept.
        String appMembersDomain = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(APP_MEMBERS_DOMAIN, null);
        if (BuildConfig.IS_APP_PORTAL && appMembersDomain == null) {
            startAppMembersActivity();
            return;
        }
        // A portal app points HttpRequester at its saved domain before asking for the instance;
        // other apps keep the domain set in onCreate.
        if (BuildConfig.IS_APP_PORTAL)
            HttpRequester.setInstanceDomain(appMembersDomain);
        HttpRequester.requestInstanceInfo(this);
    }

    public void startHdHomeRunDiscover(){

        // Discovery runs on its own thread, and MainActivity is then started back on the UI thread
        // whether or not a device was found.
        Thread thread = new Thread(){
            @Override
            public void run() {

                HdHomeRunDiscover discover = new HdHomeRunDiscover();
                discover.findDevices();

                if (discover.isDeviceFound()) {
                    HttpRequester.hdHomeRunIpAddress = "http://" + discover.getStbIpAddress();
                }


                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        startMainActivity();
                    }
                });
            }
        };

        thread.start();
    }

    public void startMainActivity(){
        Log.d(TAG, "startMainActivity");

        showLoading(false);

        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // finish() removes the splash, so pressing Back from the next screen does not return to
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void startAppMembersActivity() {
        showLoading(false);

        Intent intent = new Intent(SplashActivity.this, AppMembersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    @Override
    void showError(String errorMsg, boolean retryEnabled) {
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra("error_msg", errorMsg);
        intent.putExtra("retry_enabled", retryEnabled);
        startActivityForResult(intent, ERROR_REQUEST_CODE);
    }

    public void showLoading(boolean status) {
        // The bar is null if this is called before onCreate has found it.
        if (progressBar != null) {
            progressBar.setVisibility(status ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void whenNoAvailableUpdate() {
        Handler handler = new Handler();
        showLoading(true);
        // The 2000 ms delay keeps the splash on screen before requestInit runs on the handler's
        // looper.
        handler.postDelayed(this::requestInit, 2000);
    }

    @Override
    public void onDownloadStarted() {
        showLoading(true);
    }

    /**
     * Checks the permissions this package declares, not whether they were granted. When none are
     * declared, requestedPermissions is null, the loop throws, the exception is caught and the
     * result stays false.
     */
    public boolean hasInstallPackagesPermission() {
        boolean hasPermission = false;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;

            for (String permission : permissions) {
                if (permission.equals("android.permission.REQUEST_INSTALL_PACKAGES")) {
                    hasPermission = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasPermission;
    }
}
