/*
 * Body identifying a device by hardware id and device type, used by both the device-status and
 * device-signout requests.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

public class DeviceStatusData {

    String hardware_id;
    String device_type;

    public DeviceStatusData(String hardwareId, String infoDeviceModel) {
        this.hardware_id = hardwareId;
        this.device_type = infoDeviceModel;
    }
}
