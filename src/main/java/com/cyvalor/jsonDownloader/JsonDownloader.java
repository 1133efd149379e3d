/*
 * Downloads one JSON document with an HTTP GET on a background thread and hands the result to
 * callbacks on the UI thread, optionally caching it through CacheJsonSharePre under the request
 * URL. doInBackground may answer straight from the cache, or ask the server with the stored
 * version and reuse the cache when the reply is "Same version.". When no network is active it
 * falls back to the cache. Failures become marker objects or null, which onPostExecute routes to
 * the failure callback or to error dialogs. Callers set the callbacks before execute, and an
 * Activity context also gets a loading dialog while the work runs.
 */
package com.cyvalor.jsonDownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.utils.DialogUtilities;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 *This class is mainly to help usin Json Format from API get output. The general format of usage is as followed:
 * <p/>
 *  JsonDownloader jar = new JsonDownloader(this);
 *  jar.setResultCallback(new JsonCallback() {
 *      public void onFinishDownload(JSONObject jObj) {
 *          //do stuff
 *      }
 *  });
 *  <p/>
 *  jar.execute(string for URL)
 *  <p/>
 *  There is also an option where above by using,
 *  JsonDownloader jar = new JsonDownloader(this, true, true, 60); //true for cacheData needed, true to check online version, 60 = 1 hour
 *  In this way, after the json object has been downloaded, it will be stored in sharepreference. When this specific API is
 *  needed again, the stored version is sent along with the request; if the server answers that the version is the same,
 *  the data from Sharepreference is returned, otherwise the new data is returned and stored.
 *
 */
public class JsonDownloader extends AsyncTask<String, Void, JSONObject> {
    /**
     * Receives every non-null result that has neither marker key, including copies served from the
     * cache.
     */
    private JsonCallback resultCallback = null;
    /**
     * This is optional. When set, it handles the no-connection and null-result cases, and its
     * presence also stops the timeout dialog from being shown.
     */
    private JsonCallbackFail resultCallbackFail = null;

    /**
     * Must be an Activity for the loading dialog and the timeout dialog to appear; for any other
     * Context type those steps are skipped.
     */
    private Context context;
    /**
     * When true, responses are stored and a version parameter is added to the request URL.
     */
    private boolean needCacheData;
    /**
     * When true, a cached copy is never returned without first asking the server, except when the
     * device is offline.
     */
    private boolean checkOnlineVersionBeforeDownload;
    /**
     * Passed to the cache store along with each saved response.
     */
    private int cacheInMinute;
    DialogUtilities dialogUtilities;
    private Dialog loadingDialog;
    /**
     * Skips the cache-first shortcut and sends version 0 instead of the stored one.
     */
    private boolean forceUpdate;

    /**
     * Creates a plain download with caching, version checks and force update all turned off.
     */
    public JsonDownloader(Context context) {
        this.context = context;
        setCacheData(false, false, false, 0);

    }

    public JsonDownloader(Context context, boolean cacheData, boolean chkOnlineVersion, int cacheIn) {

        this.context = context;
        setCacheData(cacheData, chkOnlineVersion, false, cacheIn);
    }

    public JsonDownloader(Context context, boolean cacheData, boolean chkOnlineVersion, boolean forceUpdate, int cacheIn) {
        this.context = context;
        setCacheData(cacheData, chkOnlineVersion, forceUpdate, cacheIn);
    }


    /**
     * set whether cache the data into sharedpreference and while also whether check data stored with online version
     *
     * @param cacheData
     * @param chkOnlineVersion
     */
    private void setCacheData(boolean cacheData, boolean chkOnlineVersion, boolean forceUpdate, int cacheIn) {
        needCacheData = cacheData;
        checkOnlineVersionBeforeDownload = chkOnlineVersion;
        cacheInMinute = cacheIn;
        this.forceUpdate = forceUpdate;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Dismisses the loading dialog first, so it closes on every path, including the paths that
        // then show another dialog.
        DismissDialog();
        if (result != null) {
            try {
                // Checks the marker objects built in doInBackground before calling the success
                // callback. A no_connection marker goes to the fail callback if one is set, and
                // otherwise to showNoConnectionDialog.
                if (result.has("androidConnectionError")) {

                    if (result.getString("androidConnectionError").equalsIgnoreCase("no_connection")) {
                        if (resultCallbackFail != null) {
                            resultCallbackFail.onFinishDownloadFail();
                        } else {
                            showNoConnectionDialog(context);
                        }
                    }
                } else if (result.has("fileNotFile")) {
                    // The marker carries the original request URL, without any version parameter.
                    showFileNotFoundInServer(context, result.getString("url"));

                } else {
                    resultCallback.onFinishDownload(result);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            // A null result comes from a timeout, an unknown host, a body that does not parse, or
            // any other exception. Without a fail callback, nothing more happens here.
            if (resultCallbackFail != null) {
                resultCallbackFail.onFinishDownloadFail();
            }
        }
    }

    protected void showNoConnectionDialog(final Context context) {


    }

    /**
     * Shows a generic server-file-not-found alert whose only button closes it.
     */
    protected void showFileNotFoundInServer(final Context context, String URL) {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                context).create();
        alertDialog.setTitle(R.string.dialog_error_title);
        alertDialog.setMessage(context.getString(R.string.dialog_server_file_not_found_message));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }


    /**
     * Gets the final JSON on the UI thread. A reply whose top level is an array arrives wrapped
     * under the key result.
     */
    public interface JsonCallback {
        public void onFinishDownload(JSONObject object);
    }

    /**
     * Declares the same method again, so any implementation also works as a plain JsonCallback.
     */
    public interface LoginJsonCallback extends JsonCallback {
        public void onFinishDownload(JSONObject object);
    }

    /**
     * Takes no arguments, so the listener cannot tell a missing connection from a timeout or a
     * parse failure.
     */
    public interface JsonCallbackFail {

        public void onFinishDownloadFail();
    }


    public void setResultCallback(JsonCallback obj) {
        resultCallback = obj;
    }

    public void setResultCallbackFail(JsonCallbackFail obj) {
        resultCallbackFail = obj;
    }

    @Override
    protected JSONObject doInBackground(String... uri) {
        // The dialog must be created on the UI thread, so it is posted from the worker thread and
        // may appear after the request has already started.
        if (context instanceof Activity) {

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowDialog();
                }
            });
        }
        // This is the cache-first path. With caching on and neither version checking nor force
        // update, a stored copy is returned with no network access; a copy that does not parse
        // falls through to the download.
        if (!checkOnlineVersionBeforeDownload && needCacheData && !forceUpdate) {
            // uri[0] is both the cache key and the only URL used, so any extra arguments to
            // execute are ignored.
            String cachedContent = CacheJsonSharePre.getCacheData(context, uri[0]);
            if (cachedContent != null) {
                try {
                    return new JSONObject(cachedContent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        JSONObject jsonObject = null;
        try {
            URL url;

            // When offline, any stored copy is used even if version checking is on; otherwise a
            // no_connection marker is returned for onPostExecute.
            if (!isNetworkAvailable()) {

                if (needCacheData) {
                    String cachedContent = CacheJsonSharePre.getCacheData(context, uri[0]);
                    if (cachedContent != null) {
                        try {
                            return new JSONObject(cachedContent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }


                JSONObject job = new JSONObject();
                try {
                    job.put("androidConnectionError", "no_connection");

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                return job;

            } else {

                String downloadURL = uri[0];
                String currentDownloadVersion;

                if (forceUpdate) {
                    currentDownloadVersion = "0";
                } else {
                    currentDownloadVersion = CacheJsonSharePre.getCacheDataVersion(context, uri[0]);
                }


                // The version is appended only when caching is on, and the separator depends on
                // whether a query already exists. With version 3, a.php becomes a.php?version=3,
                // while a.php?x=1 becomes a.php?x=1&version=3.
                if (needCacheData && !downloadURL.contains("?")) {
                    downloadURL += "?version=" + currentDownloadVersion;
                } else if (needCacheData) {
                    downloadURL += "&version=" + currentDownloadVersion;
                }
                url = new URL(downloadURL);
                HttpURLConnection conn;


                conn = (HttpURLConnection) url.openConnection();
                // Sets sixty-second limits on connecting and on each read; going past either
                // raises SocketTimeoutException, which is handled below.
                conn.setReadTimeout(60000 /* milliseconds */);
                conn.setConnectTimeout(60000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                // An HTTP error status such as 404 makes getInputStream throw
                // FileNotFoundException, which is caught below.
                jsonObject = inputStreamToJsonObject(conn.getInputStream());
                conn.disconnect();

                // When the server confirms the version that was sent, the cached copy replaces the
                // reply; if no copy is stored, the "Same version." object itself is passed on.
                if (jsonObject.optString("result", "").equals("Same version.")) {
                    String cachedContent = CacheJsonSharePre.getCacheData(context, uri[0]);
                    if (cachedContent != null) {
                        try {
                            jsonObject = new JSONObject(cachedContent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Any other reply is stored under the plain request URL, together with the
                    // cache duration.
                    if (needCacheData) {
                        CacheJsonSharePre.cacheCurrentData(context, uri[0], jsonObject.toString(), cacheInMinute);
                    }
                }


            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Builds a marker that onPostExecute turns into the file-not-found dialog instead of a
            // success callback.
            JSONObject job = new JSONObject();
            try {
                job.put("fileNotFile", "fileNotFile");
                job.put("url", uri[0]);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return job;

        } catch (SocketTimeoutException | UnknownHostException e) {
            e.printStackTrace();
            // The timeout dialog needs the UI thread and an Activity. The null returned below then
            // reaches onPostExecute.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // a fail callback runs once, in onPostExecute on the null result
                        if (resultCallbackFail == null) {
                            createDialog(context.getString(R.string.message_SocketTimeout_title), context.getString(R.string.message_socket_message));
                        }
                    }
                });
            }
            return null;
        } catch (Exception e) {

            // Any other failure, such as a malformed URL, gives null and shows no dialog.
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * Only checks that some network is active and connected, so a server that cannot be reached
     * still shows up as a timeout or an unknown host.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Builds an alert that cannot be cancelled; the OK button has no listener, so tapping it just
     * dismisses the dialog.
     */
    protected void createDialog(String title, String message) {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setTitle(title);
        normalDialog.setMessage(message);
        normalDialog.setCancelable(false);
        normalDialog.setInverseBackgroundForced(false);
        normalDialog.setPositiveButton(R.string.dialog_ok, null);
        normalDialog.show();
    }

    /**
     * Casts context to Activity, so it relies on the instanceof check in doInBackground. A
     * finishing Activity gets no dialog.
     */
    protected void ShowDialog() {
        if (this.context != null) {
            dialogUtilities = new DialogUtilities();
            if (!((Activity) context).isFinishing()) {
                loadingDialog = dialogUtilities.showLoading(context);
            }
        }
    }

    /** Dismisses the loading dialog if it is showing. */
    protected void DismissDialog() {
        // loadingDialog stays null when ShowDialog never ran, for example with a non-Activity
        // context.
        if (this.context != null) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {

        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return new java.security.cert.X509Certificate[]{};
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }
    }};

    /**
     * Reads the whole stream as UTF-8 and joins the lines without their newline characters, then
     * parses the text. A top-level object comes back as a JSONObject and an array is wrapped; for
     * example, [1,2] becomes {"result":[1,2]}. Any other value, empty text or a parse error gives
     * null.
     */
    protected JSONObject inputStreamToJsonObject(InputStream is) {

        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();


            String strData  = sb.toString();

            // try parse the string to a JSON object
            try {
                Object json = new JSONTokener(strData).nextValue();
                if (json instanceof JSONObject) {
                    return new JSONObject(json.toString());
                } else if (json instanceof JSONArray) {
                    JSONObject jDummy = new JSONObject();
                    jDummy.put("result", json);

                    return jDummy;

                } else {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;


    }
}
