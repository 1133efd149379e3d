/*
 * Models a section that owns the LotCategory entries whose parent id equals its own id, read
 * either from a SectionCategoryItem or from the JSON keys "id", "name", "translate", "parentCat"
 * and "parentcat_id". Both constructors filter the shared lot-category list and set each match's
 * section back-reference. getAllDownloadLots then flattens the matching categories' lots for a
 * night or day download. The owning EditionObject is not set by the constructors and stays null
 * until setEditionObject is called.
 */
package com.cyvalor.eunited.models.newspaper;

import com.cyvalor.eunited.models.epaper.SectionCategoryItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionCatogory {

    private final String SECTION_KEY_ID = "id";
    private final String SECTION_KEY_NAME = "name";
    private final String SECTION_KEY_TRANSLATE = "translate";
    private final String SECTION_KEY_PARENT_NAME = "parentCat";
    private final String SECTION_KEY_PARENT_ID = "parentcat_id";

    private String sectionId;
    private String sectionName;
    private String sectionTranslate;
    private String sectionParentName;
    private String sectionParentcatid;
    private ArrayList<LotCategory> lotCatogory;
    private EditionObject editionObject;

    public SectionCatogory(SectionCategoryItem sectionCategory, ArrayList<LotCategory> lotCatogories) {
        this.sectionId = sectionCategory.getId();
        this.sectionName = sectionCategory.getName();
        this.sectionTranslate = sectionCategory.getTranslate();
        this.sectionParentName = sectionCategory.getParentCat();
        this.sectionParentcatid = sectionCategory.getParentcatId();

        this.lotCatogory = new ArrayList<LotCategory>();

        // Categories are kept in input order. A matching category is also re-pointed at this
        // section, replacing any earlier back-reference it held.
        for (int i = 0; i < lotCatogories.size(); i++) {
            if (lotCatogories.get(i).getLotParentID().equals(sectionId)) {
                lotCatogories.get(i).setSectionCatogory(this);
                lotCatogory.add(lotCatogories.get(i));
            }
        }
    }

    /**
     * Each getString throws JSONException when its key is absent, so all five keys must be present
     * before any lot category is linked.
     */
    public SectionCatogory(JSONObject sectionCatObject, ArrayList<LotCategory> lotCatogories) throws JSONException {
        this.sectionId = sectionCatObject.getString(SECTION_KEY_ID);
        this.sectionName = sectionCatObject.getString(SECTION_KEY_NAME);
        this.sectionTranslate = sectionCatObject.getString(SECTION_KEY_TRANSLATE);
        this.sectionParentName = sectionCatObject.getString(SECTION_KEY_PARENT_NAME);
        this.sectionParentcatid = sectionCatObject.getString(SECTION_KEY_PARENT_ID);

        this.lotCatogory = new ArrayList<LotCategory>();
        for (int i = 0; i < lotCatogories.size(); i++) {
            if (lotCatogories.get(i).getLotParentID().equals(sectionId)) {
                lotCatogories.get(i).setSectionCatogory(this);
                lotCatogory.add(lotCatogories.get(i));
            }
        }
    }

    /**
     * Takes lots only from categories whose night flag equals isNight, in category order. For
     * categories A (night), B (day) and C (night) with isNight true, the result is A's lots
     * followed by C's. With no match the list is empty.
     */
    public ArrayList<Lots> getAllDownloadLots(boolean isNight) {
        ArrayList<Lots> lots = new ArrayList<>();
        for (int i = 0; i < lotCatogory.size(); i++) {
            if (isNight && lotCatogory.get(i).isNight()) {
                lots.addAll(lotCatogory.get(i).getLotItems());
            }
            if (!isNight && !lotCatogory.get(i).isNight()) {
                lots.addAll(lotCatogory.get(i).getLotItems());
            }
        }
        return lots;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSectionTitle() {
        return sectionName;
    }

    public String getSectionTranslate() {
        return sectionTranslate;
    }

    public String getSectionParentName() {
        return sectionParentName;
    }

    public String getSectionParentcatId() {
        return sectionParentcatid;
    }

    public ArrayList<LotCategory> getLotCategory() {
        return lotCatogory;
    }

    public void setEditionObject(EditionObject editionObject) {
        this.editionObject = editionObject;
    }

    public EditionObject getEditionParent() {
        return editionObject;
    }
}
