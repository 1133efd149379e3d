/*
 * Holds the state and message of a forgot-password reply, filled by Gson.
 */
package com.cyvalor.eunited.models.profile.forgetpassword;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordResponse {
    @SerializedName(value = "state") public String mState;
    @SerializedName(value = "message")  public String mMessage;

    public String getState() {
        return mState;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Any state but "fail", in any letter case, counts as success; a null state throws.
     */
    public boolean isResponseOk() {
        return !mState.equalsIgnoreCase("fail");
    }
}
