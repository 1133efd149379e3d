package com.cyvalor.eunited.models.uploadProfileImage;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of uploadProfileImage.php: state, message, and in data the URL of the stored picture (the
 * error text when the upload fails).
 */
public class UploadProfileImageResponse {

    @SerializedName("state")
    private String state;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private String data;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
