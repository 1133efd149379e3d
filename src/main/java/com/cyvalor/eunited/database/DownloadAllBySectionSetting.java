/*
 * Keeps the set of section titles chosen for download-all in a private preferences file, under the
 * key "lotsList". Every method gets the shared SharedPreferences handle through init, reads the
 * set, adjusts it and writes it back with a synchronous commit. getDownloadSectionSettingList also
 * drops titles that are no longer among the given sections, and setDownloadSectionSettingList
 * replaces the set with all the given titles.
 */
package com.cyvalor.eunited.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvalor.eunited.models.newspaper.Lots;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DownloadAllBySectionSetting {
    /**
     * Cached on the first init and reused for the rest of the process; the context passed to later
     * calls is not used once it is set.
     */
    private static SharedPreferences sharedPreferences;

    public static SharedPreferences init(Context context){
        if(sharedPreferences == null)
            sharedPreferences = context.getSharedPreferences("DownloadAllBySectionSetting", Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static Set<String> getDownloadSectionSettingList(Context context, ArrayList<Lots> lotsList){
        SharedPreferences sp = DownloadAllBySectionSetting.init(context);
        // Only read here, so the set returned by preferences is used without copying.
        Set<String> set = sp.getStringSet("lotsList", new HashSet<String>());
        Set<String> newset = new HashSet();

        // Keeps only titles still present in the given list, e.g. stored {A, B} with sections A
        // and C yields {A}.
        for(int i=0; i<lotsList.size(); i++) {
            if(set.contains(lotsList.get(i).getTitle()))
                newset.add(lotsList.get(i).getTitle());
        }

        sp.edit().clear();
        sp.edit().putStringSet("lotsList", newset).commit();
        return newset;
    }

    public static void addDownloadSectionSettingList(Context context, String title){
        SharedPreferences sp = DownloadAllBySectionSetting.init(context);
        // copy: the set returned by SharedPreferences must not be modified in place
        Set<String> set = new HashSet<String>(sp.getStringSet("lotsList", new HashSet<String>()));
        set.add(title);

        sp.edit().clear();
        sp.edit().putStringSet("lotsList", set).commit();
    }

    public static void removeDownloadSectionSettingList(Context context, String title){
        SharedPreferences sp = DownloadAllBySectionSetting.init(context);
        // copy: the set returned by SharedPreferences must not be modified in place
        Set<String> set = new HashSet<String>(sp.getStringSet("lotsList", new HashSet<String>()));
        set.remove(title);

        sp.edit().clear();
        sp.edit().putStringSet("lotsList", set).commit();
    }

    /**
     * Overwrites the stored selection with every title in lotsList; duplicate titles collapse into
     * one entry.
     */
    public static Set<String> setDownloadSectionSettingList(Context context, ArrayList<Lots> lotsList){
        SharedPreferences sp = DownloadAllBySectionSetting.init(context);
        Set<String> set = new HashSet();
        for(int i=0; i<lotsList.size(); i++){
            set.add(lotsList.get(i).getTitle());
        }
        sp.edit().clear();
        sp.edit().putStringSet("lotsList", set).commit();
        return set;
    }
}
