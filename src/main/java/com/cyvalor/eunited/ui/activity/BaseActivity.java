/*
 * Shared base activity that holds app-wide static state and helpers for its subclasses. onCreate
 * starts the Facebook and Flurry SDKs, seeds a private preference file with the prototype mode on
 * first launch, and builds the static currentUser from stored login data. onResume then records
 * the running activity in the static mContext. autoLogin replaces currentUser when the server
 * accepts the stored credentials, and other screens read it from here. The remaining methods build
 * dialogs, load JSON from assets, purge caches once a day, look for downloaded preview PDFs and
 * report network status.
 */
package com.cyvalor.eunited.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookSdk;
import com.cyvalor.eunited.R;
import com.cyvalor.eunited.downloadModule.ExternalStorageHelper;
import com.cyvalor.eunited.downloadModule.ImageDownloader;
import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.models.newspaper.Lots;
import com.cyvalor.eunited.models.profile.login.ProfileLoginResponse;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.utils.LoginAccessController;
import com.cyvalor.eunited.utils.URLHelp;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;
import com.cyvalor.jsonDownloader.CacheJsonSharePre;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends FragmentActivity {

    public static final int TABLET_LAYOUT = 1;
    public static final int PHONE_LAYOUT = 0;

    /**
     * Values stored under SYSTEM_MODE in the systemMode preference file; onCreate seeds
     * PROTOTYPE_MODE, while getAppMode falls back to LIVE_MODE when the key is absent.
     */
    public static final int PROTOTYPE_MODE = 0;
    public static final int LIVE_MODE = 1;

    /**
     * Serves both as the name of the preference file and as the key of the stored mode inside it.
     */
    protected final String SYSTEM_MODE = "systemMode";

    /**
     * Boolean key in the same systemMode file, read by isDebugMode with a default of false.
     */
    protected final String IS_DEBUG_MODE = "isDebugMode";

    protected static boolean AUTO_LOGIN = false;

    /**
     * Set in onResume, so it points at whichever subclass instance was resumed most recently;
     * nothing here clears it on pause or destroy.
     */
    public static BaseActivity mContext;

    private SharedPreferences systemMode;
    public static boolean adShown = false;

    protected URLHelp sinChewURL;

    /**
     * Rebuilt from stored data in every onCreate and replaced again after a successful autoLogin;
     * EpaperChangePasswordActivity reads the user ID from here.
     */
    public static LoginUser currentUser;

    /**
     * Parses the facebook_app_id string resource as an int, so a value that is not a decimal
     * integer in int range throws NumberFormatException.
     */
    public static int FACEBOOK_REQUEST_CODE(Context context){
        return Integer.valueOf(context.getString(R.string.facebook_app_id));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "FLURRY_API_KEY");

        // Default to prototype mode on first launch
        systemMode = getSharedPreferences(SYSTEM_MODE, Context.MODE_PRIVATE);

        // Writes only when the key is missing, so a mode saved through setAppMode survives later
        // launches.
        if(!systemMode.contains(SYSTEM_MODE)){
            systemMode.edit().putInt(SYSTEM_MODE,PROTOTYPE_MODE).apply();
        }

        // Runs on each activity creation and overwrites any user object that was set earlier,
        // including one from autoLogin.
        currentUser = new LoginUser(BaseActivity.this);

        currentUser.getUserName().equals("GUEST");

    }

    protected void onResume() {
        super.onResume();
        mContext = this;
    }

    /**
     * Divides the pixel width by the density to get dp, so 1200 px at density 2.0 gives 600 dp and
     * counts as a tablet; the width follows the current orientation.
     */
    public static int getDeviceLayoutType(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float xInches = metrics.widthPixels / metrics.density;
        if (xInches >= 600) {
            return TABLET_LAYOUT;
        } else return PHONE_LAYOUT;
    }

    /**
     * Deletes only those files in the app's shared_prefs directory whose base name is in the JSON
     * cache list; the regex strips the last extension, so settings.xml is compared as settings.
     */
    public static void clearSharedPreferences(Context ctx) {
        File dir = new File(ctx.getFilesDir().getParent() + "/shared_prefs/");
        Set<String> cacheList = CacheJsonSharePre.getCacheList(ctx);
        String[] children = dir.list();
        for (int i = 0; i < children.length; i++) {

            // delete each preference file that belongs to the json cache
            File file = new File(dir, children[i]);
            String name = file.getName().replaceFirst("[.][^.]+$", "");
            if(cacheList.contains(name)) {
                file.delete();
            }
        }
    }

    /**
     * Purges cached images and JSON cache preferences once the time stored as cleanCacheTime has
     * passed. The first call deletes nothing and only schedules the next midnight. Because
     * getPreferences is scoped to the activity class, each subclass keeps its own schedule.
     */
    public static void clearCache(FragmentActivity mContext) {
        SharedPreferences cleanCachePref = mContext.getPreferences(MODE_PRIVATE);
        long cleanTime = cleanCachePref.getLong("cleanCacheTime", 0);
        if(cleanTime != 0) {
            Calendar cleanTimeCal = Calendar.getInstance();
            cleanTimeCal.setTimeInMillis(cleanTime);
            Calendar currentCal = Calendar.getInstance();
            // True once the current time is past the stored one, e.g. a stored midnight that has
            // passed by eight hours triggers a purge.
            if(currentCal.after(cleanTimeCal)) {
                // Clear cache and cache json shared pref
                ImageDownloader imgDownloader = new ImageDownloader(mContext);
                imgDownloader.clearCache();
                clearSharedPreferences(mContext);

                // Sets tomorrow at hour 0, minute 0; seconds and milliseconds keep their current
                // values, so the stored time falls slightly after midnight.
                Calendar nextDateCal = Calendar.getInstance();
                nextDateCal.add(Calendar.DATE, 1); // (day + 1)
                nextDateCal.set(Calendar.HOUR_OF_DAY, 0);
                nextDateCal.set(Calendar.MINUTE, 0);
                SimpleDateFormat df = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a");
                // commit writes synchronously, so the new schedule is on disk before the method
                // returns.
                cleanCachePref.edit().putLong("cleanCacheTime", nextDateCal.getTimeInMillis()).commit();
            }
        }

        if(cleanTime == 0) {
            Calendar nextDateCal = Calendar.getInstance();
            nextDateCal.add(Calendar.DATE, 1); // (day + 1)
            nextDateCal.set(Calendar.HOUR_OF_DAY, 0);
            nextDateCal.set(Calendar.MINUTE, 0);
            SimpleDateFormat df = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a");
            cleanCachePref.edit().putLong("cleanCacheTime", nextDateCal.getTimeInMillis()).commit();
        }
    }

    protected void onPause() {
        super.onPause();

        // Hides the soft keyboard when leaving; with no focused view there is no window token to
        // pass, so the step is skipped.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns the stored mode, or LIVE_MODE if none is stored; systemMode is assigned in onCreate,
     * so this must not be called before it.
     */
    public int getAppMode(String key){
        return systemMode.getInt(SYSTEM_MODE,LIVE_MODE);
    }

    /**
     * commit stores the mode synchronously, so a following getAppMode sees it.
     */
    public void setAppMode(int mode,String key){
        systemMode.edit().putInt(SYSTEM_MODE,mode).commit();

    }

    public void setDebugMode(boolean mode){
        systemMode.edit().putBoolean(IS_DEBUG_MODE,mode).commit();

    }

    public boolean isDebugMode(){
        return systemMode.getBoolean(IS_DEBUG_MODE,false);
    }

    /**
     * Uses the resource text as the format pattern, and each msg element fills one %s in order,
     * e.g. "Hi %s" with "Ann" gives "Hi Ann".
     */
    public String formatString(int id, String... msg){
        return String.format(getResources().getString(id),msg);
    }
    public String formatString(String id, String... msg){
        return String.format(id,msg);
    }

    /**
     * Check if the given email address is a valid one.
     */
    public boolean isEmailValid(String email) {
        boolean valid = false;
        String regExpn =
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        if (matcher.matches()) {
            valid = true;
        }
        return valid;
    }

    public File getFilesDir() {
        return super.getFilesDir();
    }

    /**
     * Shows the message with a single confirm button whose only action is to dismiss the dialog.
     */
    public void showBasicDialog(String msg){
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage(msg);

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // 3. Get the AlertDialog from create()

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns null when the asset cannot be read or its text is not a JSON object.
     */
    public JSONObject loadJsonDummyDataFromAsset(String path) {
        JSONObject temp;
        String json = loadJSONFromAsset(path);
        if (json == null) return null;
        try {
            temp =  new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
        return temp;
    }

    public String loadJSONFromAsset(String path) {
        String json = null;
        try {

            InputStream is = getAssets().open(path);

            // Sizes the buffer from available(), reads the asset in one call and decodes the bytes
            // as UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            // A missing or unreadable asset yields null instead of an exception.
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * The main design of the method is to debug version of generate "Alert".
     * The design is forced to use "NEGATIVE", "POSITIVE" Button.
     * @param title title
     * @param msg message
     * @param listener Shoule be ok
     * @return Buidler
     */
    public AlertDialog.Builder createDebugAlert(String title, String msg, DialogInterface.OnClickListener listener){
        // Both buttons share one listener, which tells them apart by the button id passed to
        // onClick; with setCancelable(false), back and outside taps do not close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setNegativeButton("Cancel", listener);
        builder.setPositiveButton("OK", listener);
        builder.setCancelable(false);
        return  builder;
    }


    public AlertDialog.Builder createAlert(int title, int msg, DialogInterface.OnClickListener listener){
        // Resolves both string resources and delegates to the String overload.
        return createAlert(getString(title), getString(msg), listener);
    }

    /**
     * Only an OK button and not cancelable; the caller still has to create and show the dialog
     * from the returned builder.
     */
    public AlertDialog.Builder createAlert(String title, String msg, DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.dialog_ok, listener);
        builder.setCancelable(false);
        return  builder;
    }



    /**
     * Callback contract for a finished event, with separate hooks for success and failure.
     */
    public interface EventCallback {
        void onFinishEvent();

        void onFinishFail();

    }

    /**
     * Builds the path <releaseDate>/draft/<id>/preview/<id>.PDF, e.g. id 7 under release date R
     * gives R/draft/7/preview/7.PDF. The file is looked up under the configured external storage
     * path when the flag equals USE_EXTERNAL_STORAGE_TRUE, otherwise under the app's Downloads
     * directory.
     */
    public static boolean isPreviewVersionDownloaded(Context context,
                                                Lots lot){
        boolean isExists  = false;

        File pdfCacheDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        String pdf = "preview";
        // check if pdf exists
        String fileName = String.format("%s/draft/%s/%s/%s.PDF", lot.getReleaseDate(),
                lot.getID(), pdf, lot.getID());

        ExternalStorageHelper exStorageData = ExternalStorageHelper.init(context);
        File pdfFile = null;
        String isExStorage = exStorageData.getUseExternalStorageFlag();
        String path = exStorageData.getExternalStoragePath();
        if (isExStorage!= null && isExStorage.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            pdfFile = new File(exStorageData.getExternalStoragePath(), fileName);

        } else {
            pdfFile = new File(pdfCacheDir, fileName);
        }

        if(pdfFile.exists())
            isExists = true;

        return isExists;
    }



    /**
     * Created on first use and reused for the rest of this activity instance.
     */
    public URLHelp getSinChewURL(){
        if(sinChewURL == null){
            sinChewURL = new URLHelp(this);
        }
        return sinChewURL;
    }


    /**
     * False when there is no active network, and also when a network exists but is not connected
     * yet.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }


    /**
     * The dialog is built on the passed context, but its strings come from this activity's
     * resources.
     */
    public void showNoConnectionDialog(Context ctx) {
        AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
        alertDialog.setTitle(R.string.dialog_noInternet_title);
        alertDialog.setMessage(getString(R.string.dialog_noInternet_message));
        alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Logs the stored non-guest user in again in the background. On a success state it saves the
     * auth header, rebuilds currentUser from the response and registers the user with
     * LoginAccessController. A failure or a non-200 code only dismisses the progress dialog and
     * leaves currentUser unchanged.
     */
    public void autoLogin() {
        //1. Check the user name. if it is GUEST, do nothing
        if(currentUser.getUserName().equals("GUEST")){
            return;
        }

        //2. CallAPI ==> ProfileResponse
        AppUtils.INSTANCE.showProgressDialog(this);
        // Sends email, password and device ID, two empty fields, then the device type, platform
        // name and store type and version.
        ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class)
                .loginUser(BaseActivity.currentUser.getUserEmail(), BaseActivity.currentUser.getPassword(), BaseActivity.currentUser.getDeviceID(),"","",AppUtils.INSTANCE.getDeviceType(this),"Android",AppUtils.INSTANCE.getSTORE_TYPE(),AppUtils.INSTANCE.getSTORE_VERSION()).enqueue(new Callback<ProfileLoginResponse>() {

            @Override
            public void onResponse(Call<ProfileLoginResponse> call, Response<ProfileLoginResponse> response) {
                AppUtils.INSTANCE.dismissProgressDialog();
                if (response.code() == 200) {
                    // The auth header is saved for any 200 response, before the body state is
                    // checked.
                    AppUtils.INSTANCE.setAuthHeader(response.headers(),BaseActivity.this);

                    ProfileLoginResponse pr = response.body();
                    if (pr.getState().equalsIgnoreCase("success")) {
                        // The password from the existing currentUser is carried into the rebuilt
                        // user object.
                        BaseActivity.currentUser = new LoginUser(BaseActivity.this, pr,BaseActivity.currentUser.getPassword());
                        sendDeviceIDToServer(BaseActivity.currentUser);
                    }
                }
            }

            private void sendDeviceIDToServer(LoginUser user) {
                LoginAccessController.add(BaseActivity.this,user);
            }


            @Override
            public void onFailure(Call<ProfileLoginResponse> call, Throwable t) {
                AppUtils.INSTANCE.dismissProgressDialog();
            }

        });



    }

}
