package com.cyvalor.eunited.downloadModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the downloaded papers are kept: the app's own downloads folder, or an external folder the
 * user chose. The choice (flag and folder) lives in the preferences file EXTERNAL_STORAGE_PREF_FILE.
 */
public class ExternalStorageHelper {

    public static String EXTERNAL_STORAGE_PREF_FILE = "external_storage";
    public static String USE_EXTERNAL_STORAGE_TRUE = "true";
    public static String USE_EXTERNAL_STORAGE_FALSE = "false";
    private static final String USE_EXTERNAL_STORAGE = "use_external_storage";
    private static final String EXTERNAL_STORAGE_PATH = "external_storage_path";

    private final Context context;
    private final SharedPreferences preferences;

    private ExternalStorageHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
    }

    public static ExternalStorageHelper init(Context context) {
        return new ExternalStorageHelper(context.getApplicationContext());
    }

    /** USE_EXTERNAL_STORAGE_TRUE when the papers go to the chosen folder; null before any choice. */
    public String getUseExternalStorageFlag() {
        return preferences.getString(USE_EXTERNAL_STORAGE, null);
    }

    public String getExternalStoragePath() {
        return preferences.getString(EXTERNAL_STORAGE_PATH, null);
    }

    /** The folder the papers are kept in now. */
    public String getStoragePath() {
        if (USE_EXTERNAL_STORAGE_TRUE.equals(getUseExternalStorageFlag())) {
            return getExternalStoragePath();
        }
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    /**
     * Downloads land in the app's downloads folder; with external storage chosen, the file moves to
     * the same relative place under the chosen folder. The callback runs once the file is in place.
     */
    public static void moveFileToExternalStorage(String path, Context context, DownloadFinish.FileMoving callback) throws IOException {
        ExternalStorageHelper helper = init(context);
        String downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        if (USE_EXTERNAL_STORAGE_TRUE.equals(helper.getUseExternalStorageFlag()) && path.startsWith(downloads)) {
            File source = new File(path);
            File target = new File(helper.getExternalStoragePath(), path.substring(downloads.length()));
            target.getParentFile().mkdirs();
            if (!source.renameTo(target)) {
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                source.delete();
            }
        }
        callback.onFinishMoving();
    }

    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /** Deletes a book's folder "<release date>/draft/<id>", under the storage folder and in the cache (its decrypted copy). */
    public static void deleteBookFolder(Context context, String releaseDate, String bookId) {
        String folder = releaseDate + "/draft/" + bookId;
        deleteRecursive(new File(init(context).getStoragePath(), folder));
        deleteRecursive(new File(context.getCacheDir(), folder));
    }

    /** Bytes free for the app at path (0 when path does not exist). */
    public static long getStorageFreeSpace(String path) {
        return new File(path).getUsableSpace();
    }

    public static void checkSecondaryStorage(Context context) {
        checkSecondaryStorage(context, false);
    }

    /** Goes back to internal storage when asked to (toInternal) or when the chosen folder can no longer be written. */
    public static void checkSecondaryStorage(Context context, boolean toInternal) {
        ExternalStorageHelper helper = init(context);
        String path = helper.getExternalStoragePath();
        if (toInternal || USE_EXTERNAL_STORAGE_TRUE.equals(helper.getUseExternalStorageFlag()) && (path == null || !new File(path).canWrite())) {
            reset(context);
        }
    }

    /** Internal storage again: the flag is cleared and the chosen folder forgotten. */
    public static void reset(Context context) {
        init(context).preferences.edit().putString(USE_EXTERNAL_STORAGE, USE_EXTERNAL_STORAGE_FALSE).remove(EXTERNAL_STORAGE_PATH).apply();
    }
}
