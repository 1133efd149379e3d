package com.cyvalor.eunited.models.dashBoardResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of dashboard_banner.php: banners of the latest papers.
 */
public class DashboardResponse {

    @SerializedName("result")
    private List<Banner> result;

    public List<Banner> getResult() {
        return result;
    }

    public static class Banner {

        @SerializedName("id")
        private String id;

        @SerializedName("title")
        private String title;

        @SerializedName("image")
        private String image;

        @SerializedName("url")
        private String url;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
