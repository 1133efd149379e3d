package com.cyvalor.eunited.models.epaper;

import com.google.gson.annotations.SerializedName;

/**
 * A lot category (a paper title) of the store list; parentcat_id is its section's id.
 */
public class LotCategoryItem {

    @SerializedName("id")
    private String id;

    @SerializedName("parentcat_id")
    private String parentcatId;

    @SerializedName("night")
    private boolean night;

    public String getId() {
        return id;
    }

    public String getParentcatId() {
        return parentcatId;
    }

    public boolean isNight() {
        return night;
    }
}
