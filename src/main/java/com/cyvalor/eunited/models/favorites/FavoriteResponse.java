package com.cyvalor.eunited.models.favorites;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of addFav.php and delFav.php: state "success" or "fail" and a message.
 */
public class FavoriteResponse {

    @SerializedName("state")
    private String state;

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public boolean isResponseOk() {
        return "success".equalsIgnoreCase(state);
    }
}
