/*
 * Gson fills one entry of the store list's sectioncategory array, and the getters return its five
 * string values unchanged.
 */
package com.cyvalor.eunited.models.epaper;

import com.google.gson.annotations.SerializedName;

/**
 * A section of the store list; parentcat_id is its edition's id.
 */
public class SectionCategoryItem {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("translate")
    private String translate;

    /**
     * These are two separate JSON keys, parentCat here and parentcat_id below, and this class does
     * not link them.
     */
    @SerializedName("parentCat")
    private String parentCat;

    @SerializedName("parentcat_id")
    private String parentcatId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTranslate() {
        return translate;
    }

    public String getParentCat() {
        return parentCat;
    }

    public String getParentcatId() {
        return parentcatId;
    }
}
