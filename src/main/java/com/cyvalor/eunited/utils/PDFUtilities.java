/*
 * Opens a downloaded newspaper lot in a PDF reader, and offers to move storage to internal memory
 * when the lot's file is missing. openMuPDF builds paths from the lot's release date and ID and
 * looks for the encrypted .sc file under the external root or the app's downloads directory. It
 * prefers a plain PDF, then an already decrypted copy in the cache directory, and otherwise
 * decrypts the .sc into that cache. It then hands the chosen file to the simple web reader or the
 * main reader activity. alertChangeStorage and changeStorageToInternal form the prompt chain that
 * wipes all books, resets storage and restarts the app.
 */
package com.cyvalor.eunited.utils;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.cyvalor.eunited.R;
import com.cyvalor.eunited.database.ProcessingPDF;
import com.cyvalor.eunited.downloadModule.ExternalStorageHelper;
import com.cyvalor.eunited.models.newspaper.Lots;
import com.cyvalor.eunited.ui.activity.BaseActivity;
import com.cyvalor.eunited.ui.activity.SinChewMuActivity;
import com.cyvalor.eunited.ui.activity.SplashScreenActivity;
import com.cyvalor.eunited.ui.activity.webviewpdf.WebViewPDFActivity;
import com.cyvalor.eunited.ui.fragment.settings.SettingFragment_right;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class PDFUtilities {

    /**
     * Reassigned on every openMuPDF call with the instance for the caller's context.
     */
    private
    static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The context must be a BaseActivity, because it is cast for error alerts. The method returns
     * false only when neither the .sc file nor its decrypted cache exists. Every other outcome
     * returns true, even when nothing opens: a lot under processing, an unavailable crypto
     * library, a decryption failure or a guest user. opneAPDF only decides whether the
     * storage-change prompt appears in the false case.
     */
    public static boolean openMuPDF(final Context context, Lots lot, boolean fullVersion, boolean opneAPDF) {

        ExternalStorageHelper externalStorageHelper = ExternalStorageHelper.init(context);
        BaseActivity baseActivity = (BaseActivity) context;

        mFirebaseAnalytics  = FirebaseAnalytics.getInstance(context);

        // A lot still being processed is not touched, so a half-written download is never
        // decrypted or opened.
        if (ProcessingPDF.isPdfUnderProcess(context, lot.getID())) {
            Toast.makeText(context, R.string.store_book_under_process_text, Toast.LENGTH_SHORT).show();
            return true;
        }

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String scFilePath;
        if (fullVersion) {
            // With release date R and ID 42, the full version maps to
            // "R/draft/42/Interactive_pdf/42.sc" and the preview to "R/draft/42/preview/42.sc".
            scFilePath = String.format("%s/draft/%s/Interactive_pdf/%s.sc", lot.getReleaseDate(), lot.getID(), lot.getID());
        } else {
            scFilePath = String.format("%s/draft/%s/preview/%s.sc", lot.getReleaseDate(), lot.getID(), lot.getID());
        }

        String scStroageFlag = externalStorageHelper.getUseExternalStorageFlag();
        externalStorageHelper.getExternalStoragePath();

        File encryptedFile;
        Crypto crypto;
        // Only a flag exactly equal to USE_EXTERNAL_STORAGE_TRUE selects the external root; null
        // or any other value falls back to the app's downloads directory. The same test picks the
        // root for the plain PDF and the settings file below.
        if (scStroageFlag != null && scStroageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            encryptedFile = new File(externalStorageHelper.getExternalStoragePath(), scFilePath);
        } else {
            encryptedFile = new File(dir, scFilePath);
        }

        // The plain-PDF check always uses the Interactive_pdf path, whatever fullVersion says; the
        // decrypted cache sits beside the .sc it comes from, where the reader is given it below.
        String pdfFilePath = String.format("%s/draft/%s/Interactive_pdf/%s.PDF", lot.getReleaseDate(), lot.getID(), lot.getID());

        File cache_dir = context.getCacheDir();
        // The cache mirrors the relative .sc path with the extension swapped, so
        // "R/draft/42/preview/42.sc" is cached as "R/draft/42/preview/42.PDF" under the cache
        // directory.
        File cache_file = new File(cache_dir, scFilePath.replaceFirst("\\.sc$", ".PDF"));
        File normalPDFFile;
        if (scStroageFlag != null && scStroageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            normalPDFFile = new File(externalStorageHelper.getExternalStoragePath(), pdfFilePath);
        } else {
            normalPDFFile = new File(dir, pdfFilePath);
        }

        // The checks run in priority order: a plain PDF is used as it is, an existing cache is
        // reused without decrypting again, and decryption runs only when both are absent.
        if (normalPDFFile.exists()) {
            Toast.makeText(context, "This open with pdf, not sc", Toast.LENGTH_SHORT).show();
        } else if (!cache_file.exists()) {
            //Check if Store book exist or not
            if (encryptedFile.exists()) {

                // The key comes from a key chain kept in the app's shared preferences, so the .sc
                // file decrypts only with the key stored there.
                crypto = new Crypto(
                        new SharedPrefsBackedKeyChain(context),
                        new SystemNativeCryptoLibrary());

                // If the native crypto library cannot load, the method returns without an alert
                // and without launching anything.
                if (!crypto.isAvailable()) {
                    return true;
                }

                InputStream fis = null;
                OutputStream out = null;
                boolean decrypted = false;
                try {
                    //Initilizing creation of input stream
                    fis = new FileInputStream(encryptedFile);

                    //Creating Directory if not exist
                    cache_file.getParentFile().mkdirs();

                    out = new BufferedOutputStream(new FileOutputStream(cache_file));
                    // The entity is the release date followed by the ID (R and 42 give "R42"), and
                    // it must equal the one used when the file was encrypted, or reading fails.
                    fis = crypto.getCipherInputStream(
                            fis,
                            new Entity(lot.getReleaseDate() + lot.getID()));
                    // Copies in 1024-byte chunks until read returns -1 at end of stream, writing
                    // only the len bytes actually read each time.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = fis.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    // Set only once the whole stream has been copied, so any exception leaves it
                    // false and triggers the cache removal in finally.
                    decrypted = true;

                } catch (KeyChainException e) {
                    // This branch and the next two stop the launch after the alert, as the last
                    // one does: there is no decrypted file to read.
                    baseActivity.createAlert(null, "The decoding failed. Please delete the current newspaper and download again.\n\nIf the same problem is displayed after re-downloading, please contact customer service.\n(KeyChainException)", null).show();
                    e.printStackTrace();
                    return true;
                } catch (CryptoInitializationException e) {
                    baseActivity.createAlert(null, "The decoding failed. Please delete the current newspaper and download again.\n\nIf the same problem is displayed after re-downloading, please contact customer service.\n(CryptoInitializationException)", null).show();
                    e.printStackTrace();
                    return true;
                } catch (FileNotFoundException e) {

                    // Two alerts are shown: first the full stack trace, then the path of the .sc
                    // file that could not be opened.
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    baseActivity.createAlert(null, "Send this message and return it to the Example Service Team\n" + errors.toString(), null).show();

                    baseActivity.createAlert(null, "The decoding failed. Please confirm that the following files are saved on the SD card.\n" + encryptedFile.getAbsolutePath() + "\n(FileNotFoundException)", null).show();
                    e.printStackTrace();
                    return true;
                } catch (Exception e) {
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    baseActivity.createAlert(null, errors.toString(), null).show();

                    baseActivity.createAlert(null, "The decoding failed. Please delete the current newspaper and download again.\n\nIf the same problem is displayed after re-downloading, please contact customer service.\n(Exception)", null).show();
                    e.printStackTrace();

                    return true;
                } finally {

                    // Each stream is closed on its own, so a failure closing the input still lets
                    // the output close; closing the buffered output also flushes its remaining
                    // bytes to the cache file.
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // A cache left part-written would be opened as it is next time.
                    if (!decrypted) cache_file.delete();
                }

                //End off decrypt
            } else if (!cache_file.exists()) {

                // Reached when the .sc file is missing, which most likely means the storage root
                // has changed, so the user may be offered a switch to internal storage.
                if (opneAPDF) {
                    alertChangeStorage(context, "\ntry to find file:\n" + encryptedFile.getAbsolutePath() + "\n" + " but file not exists");
                }

                return false;
            }
        }


        String path;
        if (fullVersion) {
            // Matches scFilePath with .PDF in place of .sc, so under the cache directory this
            // names the same file as cache_file.
            path = String.format("%s/draft/%s/Interactive_pdf/%s.PDF", lot.getReleaseDate(), lot.getID(), lot.getID());
        } else {
            path = String.format("%s/draft/%s/preview/%s.PDF", lot.getReleaseDate(), lot.getID(), lot.getID());
        }


        File pdfFile = null;

        if (normalPDFFile.exists()) {
            pdfFile = normalPDFFile;
        } else {
            pdfFile = new File(cache_dir, path);
        }


        // Create URI
        Uri uri = Uri.parse(pdfFile.getAbsolutePath());

        try {
            Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(context, SinChewMuActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);

        File scFile;
        if (scStroageFlag != null && scStroageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            scFile = new File(externalStorageHelper.getExternalStoragePath(), scFilePath);
        } else {
            scFile = new File(dir, scFilePath);
        }


        //add fav code for fav feature - start
        SharedPreferences sharedPreferences = context.getSharedPreferences("favPage", Context.MODE_PRIVATE);
        // The favourite page is a one-shot handoff: a stored value such as 5 goes into the intent
        // as favPage=5, then the store is cleared so the next open starts without it.
        int favPage = sharedPreferences.getInt("favPage", -1);
        if (favPage != -1) {
            intent.putExtra("favPage", sharedPreferences.getInt("favPage", -1));
            // clear() empties the whole "favPage" preference file, and commit writes it
            // synchronously before the reader starts.
            sharedPreferences.edit().clear().commit();
        }
        //add fav code for fav feature - end

        intent.putExtra("settingFilePath", scFile.getAbsolutePath());
        // These extras identify the lot to the reader; the settings file path passed just above is
        // always the .sc location, even when a plain PDF is opened.
        intent.putExtra("bookID", lot.getID());
        intent.putExtra("bookInfo", lot.getLotsBundle());
        intent.putExtra("bookSKU", lot.getSKU());
        intent.putExtra("articleID", lot.getArrangeid());

        //Sample Setting for interactive link and scroll
        intent.putExtra("linkhighlight", true);
        intent.putExtra("idleenabled", false);
        intent.putExtra("horizontalscrolling", true);


        // PDF Name
        intent.putExtra("docname", "PDF document name");

        // The share endpoint is the API base URL with the social-share path from resources
        // appended.
        String mainShareAPI = new URLHelp(context).getAPIURL();
        String socialURL = context.getResources().getString(R.string.url_socialshare_php);
        String shareAPI = mainShareAPI + socialURL;
        intent.putExtra("mainShareAPI", shareAPI);

        // track read event
        FlurryAgent.logEvent("Read " + lot.getSKU());

        // Needs a non-null current user. A guest only sees a sign-in dialog, no reader starts, and
        // the method still returns true.
        if (BaseActivity.currentUser.getUserName().equals("GUEST")) {
            DialogUtilities.showSingleButtonDialog(context, "登录后阅读", "请先登录或注册");
        } else {

            // The "useSimpleReader" toggle, false by default, chooses between the web-based reader
            // and the main reader.
            SharedPreferences prefs = context.getSharedPreferences("toggles" , Context.MODE_PRIVATE );

            String TAG = "data";
            // The simple reader opens the same file as the reader: a plain PDF or the decrypted
            // cache of the version chosen above.
            AppUtils.INSTANCE.printFileSizeInfo(pdfFile,scFile);
            AppUtils.INSTANCE.printMemoryUsage(context);


            Runtime rt = Runtime.getRuntime();
            long usedMB = (rt.totalMemory() - rt.freeMemory()) / 1048576L;
            long maxHeapSizeMB = rt.maxMemory() / 1048576L;

            if (prefs.getBoolean("useSimpleReader" , false)) {
                Intent newintent = new Intent(context, WebViewPDFActivity.class);
                // The simple reader receives its file through a static setter before it starts,
                // not through an intent extra; this URI carries the file scheme.
                WebViewPDFActivity.Companion.setUri(Uri.fromFile(pdfFile));
                Log.d(TAG, "load shit "+ Uri.fromFile(pdfFile));
                // Launches only if the chosen file really exists, since the cache may be absent
                // after an earlier failure; otherwise a toast is shown.
                if(pdfFile.exists()) {
                    context.startActivity(newintent);
                }else{
                    Toast.makeText(baseActivity, "Could not read the PDF<", Toast.LENGTH_SHORT).show();
                }
            }else{
                // Set before the activity starts so the reader treats this launch as a fresh open.
                MuPDFActivity.firstTime = true;
                context.startActivity(intent);
            }

        }

        return true;
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must choose; "Yes" runs the
     * storage switch and "No" only closes the dialog.
     */
    private static void alertChangeStorage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message + context.getString(R.string.change_internal_title));
        builder.setCancelable(false);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                changeStorageToInternal(context);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //  Action for 'NO' Button
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Every downloaded book is deleted first, because books under the old root would no longer be
     * found after the switch.
     */
    private static void changeStorageToInternal(final Context context) {
        ExternalStorageHelper externalStorageHelper = ExternalStorageHelper.init(context);
        SettingFragment_right.deleteAllBook(context);

        String useExternal = externalStorageHelper.getUseExternalStorageFlag();
        externalStorageHelper.getExternalStoragePath();

        // With external storage in use, the secondary-storage check runs with its extra true
        // argument; otherwise the helper is reset before a plain check.
        if (useExternal != null && useExternal.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            ExternalStorageHelper.checkSecondaryStorage(context, true);
        } else {
            ExternalStorageHelper.reset(context);
            ExternalStorageHelper.checkSecondaryStorage(context);
        }

        String alertMessage = context.getString(R.string.change_internal_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(alertMessage);
        builder.setPositiveButton(context.getString(R.string.storage_dialog_change_file_path_conform), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent mStartActivity = new Intent(context, SplashScreenActivity.class);
                int mPendingIntentId = 123456;
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request
                // code, so only one restart is ever queued.
                PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The splash screen is scheduled 10 ms ahead and the process then exits, so the
                // app starts again and reads the new storage setting from scratch.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 10, mPendingIntent);
                System.exit(0);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
