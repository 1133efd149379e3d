package com.cyvalor.eunited.models.share;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of shareApi.php: status, a message, and the public URL of the shared page.
 */
public class ShareResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private Data data;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
