package com.cyvalor.eunited.models.newspaper;

import com.cyvalor.eunited.models.epaper.LotCategoryItem;

import java.util.ArrayList;

/**
 * A lot category (a paper title) under a section. It takes the lots whose lot category id equals
 * its id and links them back to itself.
 */
public class LotCategory {

    private String lotParentID;
    private boolean night;
    private ArrayList<Lots> lotItems = new ArrayList<>();
    private SectionCatogory sectionCatogory;

    public LotCategory(LotCategoryItem item, ArrayList<Lots> lots) {
        String id = item.getId();
        this.lotParentID = item.getParentcatId();
        this.night = item.isNight();
        for (Lots lot : lots) {
            if (id.equals(lot.getLotCatogoryID())) {
                lot.setLotsCategory(this);
                lotItems.add(lot);
            }
        }
    }

    /** The id of the section this category belongs to. */
    public String getLotParentID() {
        return lotParentID;
    }

    public boolean isNight() {
        return night;
    }

    public ArrayList<Lots> getLotItems() {
        return lotItems;
    }

    public SectionCatogory getSectionCatogory() {
        return sectionCatogory;
    }

    public void setSectionCatogory(SectionCatogory sectionCatogory) {
        this.sectionCatogory = sectionCatogory;
    }
}
