/*
 * Gson target holding the "token" string of a user-token reply.
 */
package com.cyvalor.eunited.models.token;

import com.google.gson.annotations.SerializedName;

public class UserTokenResponse {

    @SerializedName(value = "token")
    private String mToken;

    public String getmToken() {
        return mToken;
    }
}
