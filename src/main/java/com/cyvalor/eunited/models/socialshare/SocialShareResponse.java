/*
 * Gson target for a social-share reply, holding the "webapp" and "img" strings with read-only
 * access.
 */
package com.cyvalor.eunited.models.socialshare;

import com.google.gson.annotations.SerializedName;

public class SocialShareResponse {

    @SerializedName(value = "webapp")
    private String mWebApp;

    @SerializedName(value = "img")
    private String mImage;

    public String getmImage() {
        return mImage;
    }

    public String getmWebApp() {
        return mWebApp;
    }

}
