package com.cyvalor.eunited.models.baseconfig;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of base_config.php: the live and staging servers, and the alert the splash screen acts on.
 */
public class UrlBaseConfigResponse {

    @SerializedName("servers")
    private Servers servers;

    @SerializedName("alert")
    private Alert alert;

    public Servers getServers() {
        return servers;
    }

    public Alert getAlert() {
        return alert;
    }

    /** id 1: message then go on, 2: message then quit, 3: message then open redirect_url, 4: update, 5: go on. */
    public static class Alert {

        @SerializedName("id")
        private int id;

        @SerializedName("message")
        private String message;

        @SerializedName("redirect_url")
        private String redirectUrl;

        public int getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }
}
