/*
 * Holds an edition category's id, name and three flags, and converts them to and from a JSON
 * object. Both directions use the same five key constants, so they share the same field names.
 */
package com.cyvalor.eunited.downloadModule;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadEditionCategory {
    public int id;
    public String name;
    public boolean subscription;
    public boolean isnationFlag;
    public boolean nightFlag;

    public final static String ID_KEY="id";
    public final static String NAME_KEY="name";
    public final static String SUBSCRIPTION_KEY = "subscription";
    public final static String ISNATION_KEY = "isnation";
    public final static String NIGHT_KEY="night";

    public DownloadEditionCategory( int id,  String name, boolean subscription, boolean isnationFlag, boolean nightFlag){
        this.id=id;
        this.name=name;
        this.subscription = subscription;
        this.isnationFlag = isnationFlag;
        this.nightFlag = nightFlag;
    }

    /**
     * Fields are read in order, and the first missing or mistyped key stops parsing. That field
     * and the ones after it keep their defaults of 0, null or false, and no exception reaches the
     * caller.
     */
    public DownloadEditionCategory(JSONObject jsonObject){
        try {
            id=jsonObject.getInt(ID_KEY);
            name=jsonObject.getString(NAME_KEY);
            subscription = jsonObject.getBoolean(SUBSCRIPTION_KEY);
            isnationFlag = jsonObject.getBoolean(ISNATION_KEY);
            nightFlag = jsonObject.getBoolean(NIGHT_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJson(){
        return getJSONObject().toString();
    }

    public JSONObject getJSONObject() {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put(ID_KEY,id);
            // In org.json, putting a null value removes the key, so a null name leaves no name
            // entry in the output.
            jsonObject.put(NAME_KEY,name);
            jsonObject.put(SUBSCRIPTION_KEY,subscription);
            jsonObject.put(ISNATION_KEY,isnationFlag);
            jsonObject.put(NIGHT_KEY,nightFlag);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Callers get null here when a put fails.
        return null;
    }
}
