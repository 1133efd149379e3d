package com.cyvalor.eunited.models.profile.device;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of deviceCheck.php: state "success" or "fail", a message, and "true" in maintenance while
 * the service is down for maintenance.
 */
public class DeviceCheckResponse {

    @SerializedName("state")
    private String state;

    @SerializedName("message")
    private String message;

    @SerializedName("maintenance")
    private String maintenance;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getMaintenance() {
        return maintenance;
    }
}
