package com.cyvalor.eunited.models.newspaper;

import org.json.JSONObject;

/**
 * One bookmarked page from the server's favourite list (url_get_favorite: keys "id" and "page");
 * FavoriteDB.updateBook stores it under the user id it is given.
 */
public class FavoriteLots {

    private final String id;
    private final String page;

    public FavoriteLots(JSONObject favorite, String userId) {
        id = favorite.optString("id");
        page = favorite.optString("page");
    }

    public String getID() {
        return id;
    }

    public String getPage() {
        return page;
    }
}
