package com.cyvalor.eunited.models.epaper;

import com.google.gson.annotations.SerializedName;

/**
 * An edition of the store list; mobilecat_id is its mobile category's id, subkey tells whether the
 * asking user may take the full version.
 */
public class EditionCategoryItem {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("mobilecat_id")
    private String mobileCat;

    @SerializedName("night")
    private boolean night;

    @SerializedName("subkey")
    private boolean subKey;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMobileCat() {
        return mobileCat;
    }

    public boolean isNight() {
        return night;
    }

    public boolean isSubKey() {
        return subKey;
    }
}
