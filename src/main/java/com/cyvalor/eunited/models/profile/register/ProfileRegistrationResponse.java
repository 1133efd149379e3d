package com.cyvalor.eunited.models.profile.register;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of register.php: state "success" or "fail" and a message.
 */
public class ProfileRegistrationResponse {

    @SerializedName("state")
    private String state;

    @SerializedName("message")
    private String message;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
