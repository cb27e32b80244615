/*
 * Device registration body for activation-code login, serialized by field name. The constructor
 * takes three caller values and fills the rest with fixed or platform-derived values from
 * android.os.Build. It copies hardwareID into both hardware_id and serial_number.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import android.os.Build;

//ActivationCode
public class ActivationCodePostData {

    String hardware_id;
    String operational_system;
    String operational_system_version;
    String app_version;
    String device_model;
    String serial_number;
    String device_type;

    public ActivationCodePostData(String hardwareID, String appVersion, String infoDeviceModel) {
        this.hardware_id = hardwareID;
        // Fixed platform label sent for every device.
        this.operational_system = "androidtv";
        // Uses the SDK level of the running device, e.g. SDK 29 gives "Android 10 (SDK 29)".
        this.operational_system_version = getOperationalSystemVersion(android.os.Build.VERSION.SDK_INT);
        this.app_version = appVersion;
        // Brand and model joined by one space.
        this.device_model = android.os.Build.BRAND + " " + android.os.Build.MODEL;
        // Same value as hardware_id; no separate serial is read.
        this.serial_number = hardwareID;
        this.device_type = infoDeviceModel;
    }

    /**
     * Maps an SDK level to a major Android version label. Paired levels such as KITKAT and
     * KITKAT_WATCH, or S and S_V2, give the same major number. Any level outside the listed cases,
     * older or newer, falls to the default, e.g. 34 gives "SDK 34".
     */
    private String getOperationalSystemVersion(int sdkVersion){
        switch (sdkVersion){
            case Build.VERSION_CODES.KITKAT:
                return "Android 4 (SDK "+sdkVersion+")";
            case Build.VERSION_CODES.KITKAT_WATCH:
                return "Android 4 (SDK "+sdkVersion+")";
            case Build.VERSION_CODES.LOLLIPOP:
                return "Android 5 (SDK "+sdkVersion+")";
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                return "Android 5 (SDK "+sdkVersion+")";
            case Build.VERSION_CODES.M:
                return "Android 6 (SDK "+sdkVersion+")";
            case Build.VERSION_CODES.N:
                return "Android 7 (SDK "+sdkVersion+")";
            case Build.VERSION_CODES.N_MR1:
                return "Android 7 (SDK "+sdkVersion+")";
            case Build.VERSION_CODES.O:
                return "Android 8 (SDK "+sdkVersion+")";
            case Build.VERSION_CODES.O_MR1:
                return "Android 8 (SDK "+sdkVersion+")";
            case Build.VERSION_CODES.P:
                return "Android 9 (SDK "+sdkVersion+")";
            case Build.VERSION_CODES.Q:
                return "Android 10 (SDK "+sdkVersion+")";
            case Build.VERSION_CODES.R:
                return "Android 11 (SDK "+sdkVersion+")";
            case Build.VERSION_CODES.S:
                return "Android 12 (SDK "+sdkVersion+")";
            case Build.VERSION_CODES.S_V2:
                return "Android 12 (SDK "+sdkVersion+")";
            case Build.VERSION_CODES.TIRAMISU:
                return "Android 13 (SDK "+sdkVersion+")";
            default:
                return "SDK "+sdkVersion;

        }

    }


}
