/*
 * Gson fills this from the servers object: one Server per environment, each holding only its
 * base_url. A field stays null when the reply leaves that key out.
 */
package com.cyvalor.eunited.models.baseconfig;

import com.google.gson.annotations.SerializedName;

/**
 * The live and staging servers of base_config.php.
 */
public class Servers {

    @SerializedName("live")
    private Server live;

    @SerializedName("staging")
    private Server staging;

    public Server getLive() {
        return live;
    }

    public Server getStaging() {
        return staging;
    }

    public static class Server {

        @SerializedName("base_url")
        private String baseUrl;

        public String getBaseUrl() {
            return baseUrl;
        }
    }
}
