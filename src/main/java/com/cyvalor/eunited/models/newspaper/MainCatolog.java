/*
 * Builds one catalog entry with a name and id, taken either from a MobileCatItem or from a JSON
 * object's "name" and "id" keys. Each constructor then scans a shared list of EditionObject. It
 * keeps those whose mobile category equals this id and points each kept edition back at this
 * catalog as its parent, so the list and the back-references stay in step.
 */
package com.cyvalor.eunited.models.newspaper;

import com.cyvalor.eunited.models.epaper.MobileCatItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainCatolog {

    private final String MAIN_CATOLOG_NAME = "name";
    private final String MAIN_CATOLOG_ID = "id";
    private ArrayList<EditionObject> editionObjects;

    private String name;
    private String id;

    /**
     * Matching keeps input order: for editions with mobile categories "3", "5", "3" and id "3",
     * the first and third are kept. An edition with a null mobile category throws
     * NullPointerException.
     */
    public MainCatolog(MobileCatItem item, ArrayList<EditionObject> editionObjects) {
        this.name = item.getName();
        this.id = item.getId();
        this.editionObjects = new ArrayList<EditionObject>();
        for (int i = 0; i < editionObjects.size(); i++) {
            if (editionObjects.get(i).getEditionMobileCat().equals(id)) {
                //add editionParent
                //add editionObjects as showed
                editionObjects.get(i).setEditionParent(this);
                this.editionObjects.add(editionObjects.get(i));
            }
        }
    }

    public MainCatolog(JSONObject jsonObject, ArrayList<EditionObject> editionObjects) throws JSONException {
        this.name = jsonObject.getString(MAIN_CATOLOG_NAME);
        this.id = jsonObject.getString(MAIN_CATOLOG_ID);
        this.editionObjects = new ArrayList<EditionObject>();
        for (int i = 0; i < editionObjects.size(); i++) {
            if (editionObjects.get(i).getEditionMobileCat().equals(id)) {
                //add editionParent
                //add editionObjects as showed
                editionObjects.get(i).setEditionParent(this);
                this.editionObjects.add(editionObjects.get(i));
            }
        }

    }

    public String getId() {
        return id;
    }

    public ArrayList<EditionObject> getEditionObjects() {
        return editionObjects;
    }

    public String getName() {
        return name;
    }
}
