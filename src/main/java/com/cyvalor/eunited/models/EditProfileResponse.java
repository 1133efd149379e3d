package com.cyvalor.eunited.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of editprofile.php: state "success" or "fail" and a message.
 */
public class EditProfileResponse {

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
