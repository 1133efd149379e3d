package com.cyvalor.eunited.models.uploadProfileImage;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of uploadProfileImage.php: in data the URL of the stored picture (the error text when the
 * upload fails).
 */
public class UploadProfileImageResponse {

    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }
}
