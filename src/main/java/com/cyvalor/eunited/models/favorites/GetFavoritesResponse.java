package com.cyvalor.eunited.models.favorites;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of fav.php: the user's favourite pages, newest last. The JSON form of url_get_favorite
 * carries the same items under "result".
 */
public class GetFavoritesResponse {

    @SerializedName("state")
    private String state;

    @SerializedName("result")
    private List<Item> result;

    public String getState() {
        return state;
    }

    public List<Item> getResult() {
        return result;
    }

    /** One favourite page of a paper. */
    public static class Item {

        @SerializedName("id")
        private String id;

        @SerializedName("page")
        private String page;

        @SerializedName("title")
        private String title;

        @SerializedName("item_date")
        private String itemDate;

        public String getId() {
            return id;
        }

        public String getPage() {
            return page;
        }

        public String getTitle() {
            return title;
        }

        public String getItemDate() {
            return itemDate;
        }
    }
}
