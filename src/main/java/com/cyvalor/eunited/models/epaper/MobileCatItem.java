package com.cyvalor.eunited.models.epaper;

import com.google.gson.annotations.SerializedName;

/**
 * A mobile category (the top level of the store list).
 */
public class MobileCatItem {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
