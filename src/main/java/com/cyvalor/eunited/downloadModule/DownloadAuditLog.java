/*
 * Appends one timestamped line per message to a log file at the root of external storage, as long
 * as the DEBUG switch is true. The file is opened in append mode and closed after each write. An
 * IOException is printed and not passed to the caller.
 */
package com.cyvalor.eunited.downloadModule;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadAuditLog {
    private static boolean DEBUG = true;
    private static String TAG = "DownloadAuditLog";
    public static void log(String msg) {
        if (!DEBUG)
            return;

        // The time part has no separators, so 07:30:15 is written as 073015.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HHmmss").format(new Date());
        File file = new File(Environment.getExternalStorageDirectory() + "/fireworks.sinchew.downloadaudit.log");
        try {
            try (FileWriter fw = new FileWriter(file, true)) {
                fw.write(timeStamp + ":" + msg + "\n");
                fw.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
