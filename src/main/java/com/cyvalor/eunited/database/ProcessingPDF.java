/*
 * Tracks a set of PDF names in a private SharedPreferences file under a single string-set key.
 * Names can be added, removed and tested for membership, and the whole file can be cleared. The
 * SharedPreferences instance is fetched once and cached in a static field, so later calls reuse it
 * whichever Context they pass. Writes go through apply, so they are queued to disk without
 * blocking the caller.
 */
package com.cyvalor.eunited.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class ProcessingPDF {
    public static final String PROCESSING_PDF_SP_NAME = "processingPDFListXML";
    public static final String PROCESSING_PDF_LIST_NAME = "processingPDFSetList";
    private static SharedPreferences processingPDFList;

    /**
     * Only the first Context passed in is used to look up the file; after that the cached instance
     * is returned.
     */
    public static SharedPreferences initProcessingPDF(Context context) {
        if (processingPDFList == null)
            processingPDFList = context.getSharedPreferences(PROCESSING_PDF_SP_NAME, Context.MODE_PRIVATE);
        return processingPDFList;
    }

    public static void insertPDFUnderProcess(Context context, String pdfName) {
        SharedPreferences sharedPreferences = initProcessingPDF(context);
        Set<String> pdfNameList = sharedPreferences.getStringSet(PROCESSING_PDF_LIST_NAME, new HashSet<String>());
        // Names already present are skipped, so a duplicate insert writes nothing.
        if (!pdfNameList.contains(pdfName)) {
            sharedPreferences.edit().remove(PROCESSING_PDF_LIST_NAME).apply();
            pdfNameList.add(pdfName);
            sharedPreferences.edit().putStringSet(PROCESSING_PDF_LIST_NAME, pdfNameList).apply();
        }
    }

    public static void removePDFUnderProcess(Context context, String pdfName) {
        SharedPreferences sharedPreferences = initProcessingPDF(context);
        Set<String> pdfNameList = sharedPreferences.getStringSet(PROCESSING_PDF_LIST_NAME, new HashSet<String>());
        // A name that is not in the set leaves storage untouched.
        if (pdfNameList.contains(pdfName)) {
            sharedPreferences.edit().remove(PROCESSING_PDF_LIST_NAME).apply();
            pdfNameList.remove(pdfName);
            sharedPreferences.edit().putStringSet(PROCESSING_PDF_LIST_NAME, pdfNameList).apply();
        }
    }

    public static boolean isPdfUnderProcess(Context context, String pdfName) {
        SharedPreferences sharedPreferences = initProcessingPDF(context);
        // With no stored set the empty default is used, so any name yields false.
        Set<String> pdfNameList = sharedPreferences.getStringSet(PROCESSING_PDF_LIST_NAME, new HashSet<String>());
        return pdfNameList.contains(pdfName);
    }


    public static void removeAllPDFProcessList(Context context) {
        SharedPreferences sharedPreferences = initProcessingPDF(context);
        // clear() wipes every key in this preferences file, not only the set key.
        sharedPreferences.edit().clear().apply();
    }
}
