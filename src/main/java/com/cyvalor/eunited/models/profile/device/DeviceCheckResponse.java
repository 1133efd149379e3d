package com.cyvalor.eunited.models.profile.device;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of deviceCheck.php: state "success" or "fail", and "true" in maintenance while the service
 * is down for maintenance.
 */
public class DeviceCheckResponse {

    @SerializedName("state")
    private String state;

    @SerializedName("maintenance")
    private String maintenance;

    public String getState() {
        return state;
    }

    public String getMaintenance() {
        return maintenance;
    }
}
