package com.cyvalor.eunited.models.epaper;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the store list (mobimax_ver.php and friends): the papers of one date and the catalogue
 * they hang in (mobile categories, editions, sections, lot categories).
 */
public class EpaperListResponse {

    @SerializedName("books")
    private List<BooksItem> books;

    @SerializedName("lotcategory")
    private List<LotCategoryItem> lotCategory;

    @SerializedName("sectioncategory")
    private List<SectionCategoryItem> sectionCategory;

    @SerializedName("edicategory")
    private List<EditionCategoryItem> editionCategory;

    @SerializedName("mobilecat")
    private List<MobileCatItem> mobileCat;

    public List<BooksItem> getBooks() {
        return books;
    }

    public List<LotCategoryItem> getLotCategory() {
        return lotCategory;
    }

    public List<SectionCategoryItem> getSectionCategory() {
        return sectionCategory;
    }

    public List<EditionCategoryItem> getEditionCategory() {
        return editionCategory;
    }

    public List<MobileCatItem> getMobileCat() {
        return mobileCat;
    }
}
