package com.cyvalor.eunited.models.newspaper;

import com.cyvalor.eunited.models.epaper.EditionCategoryItem;

import java.util.ArrayList;

/**
 * An edition under a main catalog entry. It takes the sections whose parent id equals its id and
 * links them back to itself.
 */
public class EditionObject {

    private String editionID;
    private String editionTitle;
    private String editionMobileCat;
    private boolean night;
    private boolean editionSubKey;
    private ArrayList<SectionCatogory> sections = new ArrayList<>();
    private MainCatolog editionParent;

    public EditionObject(EditionCategoryItem item, ArrayList<SectionCatogory> sections) {
        this.editionID = item.getId();
        this.editionTitle = item.getTitle();
        this.editionMobileCat = item.getMobileCat();
        this.night = item.isNight();
        this.editionSubKey = item.isSubKey();
        for (SectionCatogory section : sections) {
            if (editionID.equals(section.getSectionParentcatId())) {
                section.setEditionObject(this);
                this.sections.add(section);
            }
        }
    }

    public String getEditionID() {
        return editionID;
    }

    public String getEditionTitle() {
        return editionTitle;
    }

    public String getEditionMobileCat() {
        return editionMobileCat;
    }

    public boolean getNight() {
        return night;
    }

    /** True when the user may take the full version of this edition's papers. */
    public boolean getEditionSubKey() {
        return editionSubKey;
    }

    public ArrayList<SectionCatogory> getSections() {
        return sections;
    }

    public MainCatolog getEditionParent() {
        return editionParent;
    }

    public void setEditionParent(MainCatolog editionParent) {
        this.editionParent = editionParent;
    }
}
