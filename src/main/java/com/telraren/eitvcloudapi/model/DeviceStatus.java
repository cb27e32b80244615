/*
 * Carries the single boolean "status" of a device check, false when absent.
 */
package com.telraren.eitvcloudapi.model;

import com.google.gson.annotations.SerializedName;

public class DeviceStatus {
    @SerializedName("status")
    public boolean status;
}
