package com.cyvalor.eunited.models.general;

import com.google.gson.annotations.SerializedName;

/**
 * A plain reply (e.g. logout.php): state "success" or "fail" and a message.
 */
public class GeneralResponse {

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
