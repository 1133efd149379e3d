/*
 * Gson target for a purchase-token reply, exposing its "state" and "message" strings through
 * read-only getters.
 */
package com.cyvalor.eunited.models.purchasetoken;

import com.google.gson.annotations.SerializedName;

public class PurchaseTokenResponse {

    @SerializedName(value = "state")
    private String mState;

    @SerializedName(value = "message")
    private String mMessage;


    public String getmMessage() {
        return mMessage;
    }

    public String getmState() {
        return mState;
    }
}
