/*
 * Runs the app's main screen: a navigation drawer, a top bar with home, profile and search icon
 * buttons, and a content frame whose fragment is swapped as drawer rows are chosen. onCreate
 * builds the layout, wires the top-bar buttons, starts push registration when Play Services is
 * available, asks for storage permission, and may place a fragment named by the launch intent.
 * onStart registers the download receiver and rebuilds the drawer, whose first build after
 * creation simulates a tap on row 1. Most navigation, including changeFragment and the fallback in
 * onBackPressed, goes through the drawer's item-click listener, which logs analytics, replaces the
 * fragment and runs a device login check. The popUpBackStack flag, set by changeBackToNav and
 * cleared by setZero, decides whether Back pops the fragment back stack.
 */
package com.cyvalor.eunited.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.downloadModule.ExternalStorageHelper;
import com.cyvalor.eunited.downloadModule.downloads.DownloaderUtilities;
import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.models.profile.device.DeviceCheckResponse;
import com.cyvalor.eunited.store.SearchActivity;
import com.cyvalor.eunited.store.StoreMainFragmentContainer;
import com.cyvalor.eunited.ui.fragment.EpaperContactUsFragment;
import com.cyvalor.eunited.ui.fragment.EpaperDownloadSettingFragment;
import com.cyvalor.eunited.ui.fragment.EpaperNotificationFragment;
import com.cyvalor.eunited.ui.fragment.EpaperReadingFragment;
import com.cyvalor.eunited.ui.fragment.EpaperSettingsFragment;
import com.cyvalor.eunited.ui.fragment.EpaperStorageInfoFragment;
import com.cyvalor.eunited.ui.fragment.membership.LoginFragment;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.utils.DialogUtilities;
import com.cyvalor.eunited.utils.GcmHelper;
import com.cyvalor.eunited.utils.LoginAccessController;
import com.cyvalor.eunited.utils.SDCardChecking;
import com.cyvalor.eunited.view.adapters.DrawerAdapter;
import com.cyvalor.eunited.view.adapters.DrawerFragmentAdapter;
import com.cyvalor.eunited.view.dialog.AdDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements the listener interfaces of six fragments through the single
 * onFragmentInteraction(Uri) override at the end of the class, whose body is empty.
 */
public class MainActivity extends BaseActivity implements EpaperSettingsFragment.OnFragmentInteractionListener, EpaperReadingFragment.OnFragmentInteractionListener,
        EpaperNotificationFragment.OnFragmentInteractionListener, EpaperDownloadSettingFragment.OnFragmentInteractionListener,
        EpaperStorageInfoFragment.OnFragmentInteractionListener, EpaperContactUsFragment.OnFragmentInteractionListener {

    /**
     * Action that downloadProgressReceiver is registered for in onStart.
     */
    public static final String DOWNLOAD_PROGRESS_RECEIVER = "com.cyvalor.eunited.donwloadProgressReceiver";
    public static final String UPDATE_CURRENT_PROGRESS = "com.cyvalor.eunited.progress";
    public static final String UPDATE_PROGRESS_BOOK_ID = "com.cyvalor.eunited.updateBookID";
    public static final String UPDATE_PROGRESS_RECEIVER = "com.cyvalor.eunited.updateProgress";
    public Thread downloadProgressUpdateThread;

    /**
     * Request code shared by requestPermission, onRequestPermissionsResult and the
     * onActivityResult switch, where a result with this code is handed only to a LoginFragment.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * Back-navigation mode: 0 lets onBackPressed pop the fragment back stack when it has entries;
     * 1, set by changeBackToNav, skips the stack and goes straight to the close dialog or row 1.
     * Only setZero puts it back to 0.
     */
    int popUpBackStack = 0;
    public static final String SHARE_PREFRENCES_NAME = "user";
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private DrawerAdapter drawerAdapter;
    /**
     * Passed to the Play Services error dialog as its request code; onActivityResult has no case
     * for it.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private FirebaseAnalytics mFirebaseAnalytics;
    protected String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private GcmHelper gcmHelper;

    /**
     * gcm, regid and context are shared between onCreate and the background registration task,
     * which reads context, so context must be set before registerInBackground runs.
     */
    private GoogleCloudMessaging gcm = null;
    private String regid = null;
    private Context context = null;
    SharedPreferences preferences;

    /**
     * Request code for SearchActivity; a RESULT_OK with this code makes onActivityResult switch to
     * row 1 and pass the result on after a delay.
     */
    public static final int STORE_SPINNER_ACTION_SEARCH_CODE = 1400;

    /**
     * Ids of the drawer list and the content frame every fragment replace targets; changeFragment
     * looks the list up by its R.id directly rather than through DRAWER_LIST.
     */
    private final int DRAWER_LIST = R.id.main_activity_drawer_list;
    private final int FREAGMENT_CONTENT_ID = R.id.content_frame;

    // This value is only used here for monitoring whether the activity is called for the first time or not.
    private boolean firstRun = true;

    /**
     * Returns true only when Play Services reports SUCCESS. A recoverable error shows the
     * resolution dialog and returns false; any other error finishes the activity and still returns
     * false, so the rest of onCreate keeps running after finish().
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivity.this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, MainActivity.this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;

    }

    /**
     * Picks the GcmHelper device type from the layout type (phone or tablet), then fetches a token
     * off the main thread and hands it to that helper. An exception while building the helper is
     * swallowed.
     */
    private void registerInBackground() {

        try {
            if (BaseActivity.getDeviceLayoutType(this) == BaseActivity.PHONE_LAYOUT) {
                gcmHelper = new GcmHelper(MainActivity.this, GcmHelper.GCM_DEVICE_TYPE_PHONE);
            } else {
                gcmHelper = new GcmHelper(MainActivity.this, GcmHelper.GCM_DEVICE_TYPE_TABLET);
            }
        } catch (Exception e) {

        }


        // getToken does blocking network I/O, so it runs in doInBackground. An IOException is only
        // printed; there is no retry, and onPostExecute does nothing.
        new AsyncTask() {


            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // onCreate normally sets gcm before calling this method; the null check covers
                    // the case where it has not.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    InstanceID instanceID = InstanceID.getInstance(context);
                    regid = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    // The device and user are registered only when a token came back; a null token
                    // ends the task quietly.
                    if (regid != null) {
                        gcmHelper.registerDeviceAndUser(regid);
                    }

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {


            }
        }.execute(null, null, null);


    }

    public MainActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Clears the static DownloaderUtilities.bookStatus collection every time this activity is
        // created.
        DownloaderUtilities.bookStatus.clear();
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main);

        // Reset so the first onStart after creation simulates the row 1 tap; the launch-intent
        // branch below can switch it off again.
        firstRun = true;
        ImageView icon = (ImageView) findViewById(R.id.navImge);

        SharedPreferences pref = getSharedPreferences(SHARE_PREFRENCES_NAME, MODE_PRIVATE);
        // The icon's click handler reads mDrawerLayout and mDrawerList, which are only assigned in
        // initDrawer during onStart.
        initDrawerIconController();

        initBackground();
        // Application context used by GCMRegistrar below and by the background registration task.
        context = getApplicationContext();
        // The "webview" preferences hold the "url" to open and the one-shot "showNotificationURL"
        // flag. They are written by onResume and drawer row 5 before the web activity is started.
        preferences = getSharedPreferences("webview", MODE_PRIVATE);


        // Search logs a navigation event and opens SearchActivity for a result; the top-bar
        // highlight only changes when onActivityResult gets RESULT_OK and calls setHome.
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("item_list", "Top Menu");
                bundle.putString("item_name", "Search");
                mFirebaseAnalytics.logEvent("navigation", bundle);
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivityForResult(intent, STORE_SPINNER_ACTION_SEARCH_CODE);
            }
        });

        // Profile highlights its own icon and then simulates a tap on the LOGIN_TAB drawer row, so
        // it goes through the same listener as the drawer.
        findViewById(R.id.profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("item_list", "Top Menu");
                bundle.putString("item_name", "Profile");
                mFirebaseAnalytics.logEvent("navigation", bundle);
                setProfile();
                changeFragment(DrawerFragmentAdapter.LOGIN_TAB);
            }
        });

        // Home draws all three icons unselected with setEpaper, not setHome, and then taps drawer
        // row 1.
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("item_list", "Top Menu");
                bundle.putString("item_name", "Home");
                mFirebaseAnalytics.logEvent("navigation", bundle);
                setEpaper();
                changeFragment(1);
            }
        });


        // Check device for Play Services APK. If check succeeds, proceed with
        // GCM registration.
        if (checkPlayServices()) {

            gcm = GoogleCloudMessaging.getInstance(this);
            regid = GCMRegistrar.getRegistrationId(context);


            // Registration runs only when no registration id is stored; an existing id means no
            // token request is made.
            if (regid.isEmpty()) {
                registerInBackground();
            }
        }

        // Runtime permission requests exist from API 23; below that, the manifest grant applies
        // and no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }
        ExternalStorageHelper.checkSecondaryStorage(this);
        SDCardChecking.checkStorage(this, true, true);
        AdDialog showStartupDialog = new AdDialog(MainActivity.this, getResources().getString(R.string.aduid_dashboard));
        showStartupDialog.setDeferPopup(true);
        showStartupDialog.show();
        // The top bar starts with the home icon selected.
        setHome();

        Intent i = getIntent();
        // "dashboardRedirection" picks the first fragment: "103" gives the store container, "101"
        // gives LoginFragment. Any other value leaves fragment null, so firstRun stays true and
        // onStart's row 1 tap decides the screen as usual.
        String dashboardPage = i.getStringExtra("dashboardRedirection");
        if (dashboardPage != null) {
            Fragment fragment = null;
            switch (dashboardPage) {
                case "103":
                    fragment = new StoreMainFragmentContainer();
                    break;
                case "101":
                    fragment = new LoginFragment();
                    break;


            }
            if (fragment != null) {
                // No simulated tap on row 1 in onStart, or the store would replace this fragment.
                firstRun = false;
                // commitAllowingStateLoss lets the commit go through instead of throwing if the
                // instance state has already been saved.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(FREAGMENT_CONTENT_ID, fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Draws home, profile and search all unselected; unlike setZero it leaves popUpBackStack
     * unchanged.
     */
    public void setEpaper() {
        ((ImageView) findViewById(R.id.home)).setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        ((ImageView) findViewById(R.id.profile)).setImageDrawable(getResources().getDrawable(R.drawable.ic_profile));
        ((ImageView) findViewById(R.id.search)).setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
    }

    /**
     * Marks profile as the selected top-bar icon.
     */
    public void setProfile() {
        ((ImageView) findViewById(R.id.profile)).setImageDrawable(getResources().getDrawable(R.drawable.ic_profile_selected));
        ((ImageView) findViewById(R.id.home)).setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        ((ImageView) findViewById(R.id.search)).setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
    }

    /**
     * Draws all three icons unselected and sets popUpBackStack back to 0, so Back pops the
     * fragment back stack again.
     */
    public void setZero() {
        ((ImageView) findViewById(R.id.profile)).setImageDrawable(getResources().getDrawable(R.drawable.ic_profile));
        ((ImageView) findViewById(R.id.home)).setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        ((ImageView) findViewById(R.id.search)).setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
        popUpBackStack = 0;
    }

    /**
     * Marks home as the selected top-bar icon.
     */
    public void setHome() {
        ((ImageView) findViewById(R.id.profile)).setImageDrawable(getResources().getDrawable(R.drawable.ic_profile));
        ((ImageView) findViewById(R.id.home)).setImageDrawable(getResources().getDrawable(R.drawable.ic_home_selected));
        ((ImageView) findViewById(R.id.search)).setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
    }

    /**
     * Marks search as the selected top-bar icon.
     */
    public void setSearch() {
        ((ImageView) findViewById(R.id.profile)).setImageDrawable(getResources().getDrawable(R.drawable.ic_profile));
        ((ImageView) findViewById(R.id.home)).setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        ((ImageView) findViewById(R.id.search)).setImageDrawable(getResources().getDrawable(R.drawable.ic_search_selected));
    }

    /**
     * Picks one of three outcomes. For example, with two back-stack entries and popUpBackStack 0,
     * Back pops one entry and shows the nav icon. With an empty stack, or with popUpBackStack 1, a
     * StoreMainFragmentContainer in the frame gets the close-app dialog. Any other fragment resets
     * the icons and taps row 1.
     */
    @Override
    public void onBackPressed() {

        // popUpBackStack 1 sends Back to the else branch even when the stack has entries.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0 && popUpBackStack == 0) {
            getSupportFragmentManager().popBackStack();
            ImageView icon = (ImageView) findViewById(R.id.navImge);
            icon.setVisibility(View.VISIBLE);
        } else {
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (frag instanceof StoreMainFragmentContainer) {
                DialogUtilities.showTwoButtonDialog(MainActivity.this, getString(R.string.dialog_close_app_title), getString(R.string.dialog_close_app_message), new DialogUtilities.TwoButtonCallback() {
                    @Override
                    public void onYesClicked() {
                        // Clears the adShown flag inherited from BaseActivity before the activity
                        // finishes.
                        adShown = false;
                        finish();
                    }

                    @Override
                    public void onNoClicked() {

                    }
                });
            } else {
                setEpaper();
                changeFragment(1);
            }

        }
    }

    /**
     * Puts the nav icon into menu mode with popUpBackStack 1. Its tap opens the drawer again,
     * replacing the handler that setBack installs.
     */
    public void changeBackToNav() {
        popUpBackStack = 1;
        ImageView icon = (ImageView) findViewById(R.id.navImge);
        icon.setVisibility(View.VISIBLE);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_black));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        });
    }

    /**
     * Looks at the launch intent on every resume. The history extra is removed after use so later
     * resumes don't reopen the push screen. The "webview" extra stays, so the preference flag is
     * what stops a repeat.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Checking Push Reminder request
        if (getIntent().getBooleanExtra("openHistoryInMainActivity", false)) {
            startPushNotificationIfNeed();
            getIntent().removeExtra("openHistoryInMainActivity");
        } else if (getIntent().getStringExtra("webview") != null) {
            // The URL is stored and the web activity opened only while "showNotificationURL" is
            // true; clearing it in the same edit makes each flag-setting act once.
            if (preferences.getBoolean("showNotificationURL", false)) {
                Log.d("TAG", getIntent().getStringExtra("webview"));
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("url", getIntent().getStringExtra("webview"));
                editor.putBoolean("showNotificationURL", false);
                editor.apply();

                Intent intent = new Intent(this, SinchewWebActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Shows a dialog that points the user to a vendor "Protected Apps" screen, and only when that
     * activity resolves on the device. If it doesn't resolve, the skip flag is stored as true so
     * the lookup is not made again. Once the flag is true, nothing is shown.
     */
    private void ifHuaweiAlert() {
        final SharedPreferences settings = getSharedPreferences("ProtectedApps", MODE_PRIVATE);
        final String saveIfSkip = "skipProtectedAppsMessage";
        boolean skipMessage = settings.getBoolean(saveIfSkip, false);
        if (!skipMessage) {
            final SharedPreferences.Editor editor = settings.edit();
            Intent intent = new Intent();
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            if (isCallable(intent)) {
                // mContext comes from BaseActivity. Each toggle of the checkbox writes the skip
                // flag at once, whichever button closes the dialog.
                final CheckBox dontShowAgain = new CheckBox(mContext);
                dontShowAgain.setText("Do not show again");
                dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        editor.putBoolean(saveIfSkip, isChecked);
                        editor.apply();
                    }
                });

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(String.format("%s requires to be enabled in 'Protected Apps' to function properly.%n", getString(R.string.app_name)))
                        .setView(dontShowAgain)
                        .setPositiveButton("Protected Apps", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                huaweiProtectedApps();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            } else {
                editor.putBoolean(saveIfSkip, true);
                editor.apply();
            }
        }
    }

    /**
     * True when the package manager resolves at least one activity for the intent with
     * MATCH_DEFAULT_ONLY.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Launches the screen through an "am start" shell command instead of startActivity. From API
     * 17 a "--user" option with the current user's serial is added; for example, a serial of 0
     * gives "... --user 0". An IOException from exec is ignored.
     */
    private void huaweiProtectedApps() {
        try {
            String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cmd += " --user " + getUserSerial();
            }
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads the current user's serial number through reflection: Process.myUserHandle(), then
     * getSerialNumberForUser on the user service object. Returns it as a decimal string, or ""
     * when the service is missing, the result is null, or one of the caught reflection exceptions
     * is thrown.
     */
    private String getUserSerial() {
        //noinspection ResourceType
        Object userManager = getSystemService(Context.USER_SERVICE);
        if (null == userManager) return "";

        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            if (userSerial != null) {
                return String.valueOf(userSerial);
            } else {
                return "";
            }
        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {
        }
        return "";
    }

    /**
     * Runs on every start, so the receiver is registered and the drawer adapter and listener are
     * rebuilt each time; the receiver is unregistered only in onDestroy.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(downloadProgressReceiver, new IntentFilter(DOWNLOAD_PROGRESS_RECEIVER));

        initDrawer();
    }


    /**
     * Opens PushNotificationActivity on top of this activity.
     */
    private void startPushNotificationIfNeed() {
        Intent i = new Intent(this, PushNotificationActivity.class);
        startActivity(i);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadProgressReceiver);
    }

    /**
     * Gives the nav icon its first handler, which opens the drawer; setBack, setNav and
     * changeBackToNav later replace it.
     */
    private void initDrawerIconController() {
        ImageView icon = (ImageView) findViewById(R.id.navImge);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        });

    }

    /**
     * Builds the drawer from two resource arrays read by index: drawer_icon gives resource ids (-1
     * where an entry has none) and drawer_title gives the row texts. Each call makes a new
     * listener with its own DrawerFragmentAdapter and lastPosition.
     */
    public void initDrawer() {

        TypedArray iconArray = getResources().obtainTypedArray(R.array.drawer_icon);
        int[] iconList = new int[iconArray.length()];

        for (int i = 0; i < iconArray.length(); i++) {
            iconList[i] = iconArray.getResourceId(i, -1);
        }
        // A TypedArray must be recycled once read; replaceFagment does the same after each title
        // lookup.
        iconArray.recycle();

        String[] drawerList = getResources().getStringArray(R.array.drawer_title);
        mDrawerList = (ListView) findViewById(DRAWER_LIST);
        drawerAdapter = new DrawerAdapter(getBaseContext(), R.layout.main_activity_drawer_layout, drawerList, iconList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList.setAdapter(drawerAdapter);


        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {

            // Listener state lives as long as the listener: the fragment adapter that maps a row
            // position to a fragment, and the last chosen position.
            DrawerFragmentAdapter drawerFragmentAdapter = new DrawerFragmentAdapter(getSupportFragmentManager());
            int lastPosition = 0;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the soft keyboard from the focused view before the content is swapped.
                View vf = getCurrentFocus();
                if (vf != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // Positions 1 to 6 each log a navigation event with a fixed item name; position 0
                // and anything above 6 log nothing.
                if (position == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "Main Menu");
                    bundle.putString("item_name", "Home");
                    mFirebaseAnalytics.logEvent("navigation", bundle);
                } else if (position == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "Main Menu");
                    bundle.putString("item_name", "Newsstand");
                    mFirebaseAnalytics.logEvent("navigation", bundle);
                } else if (position == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "Main Menu");
                    bundle.putString("item_name", "Settings");
                    mFirebaseAnalytics.logEvent("navigation", bundle);
                } else if (position == 4) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "Main Menu");
                    bundle.putString("item_name", "Profile");
                    mFirebaseAnalytics.logEvent("navigation", bundle);
                } else if (position == 5) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "Main Menu");
                    bundle.putString("item_name", "Herald Daily Web");
                    mFirebaseAnalytics.logEvent("navigation", bundle);
                } else if (position == 6) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "Main Menu");
                    bundle.putString("item_name", "Contact Us");
                    mFirebaseAnalytics.logEvent("navigation", bundle);
                }


                // The fragment is replaced first and the device check runs after; if the check
                // fails, replaceFagment runs again for the same position.
                replaceFagment(position);
                checkCurrentDeviceLogin(position, new LoginUser(MainActivity.this));
            }

            // Asks LoginAccessController to check this device for the current user. On success the
            // progress dialog is dismissed, and only a maintenance value equal to the exact string
            // "true" shows a one-button dialog that finishes the activity; null or any other value
            // does nothing. On failure, the row's content is committed again.
            private void checkCurrentDeviceLogin(int position, LoginUser loginUser) {
                LoginAccessController.check(MainActivity.this, loginUser, new LoginAccessController.DeviceCheckCallBack() {
                    @Override
                    public void onDeviceSuccess(DeviceCheckResponse response) {
                        AppUtils.INSTANCE.dismissProgressDialog();
                        if (response.getMaintenance() != null) {
                            if (response.getMaintenance().equals("true")) {
                                DialogUtilities.showSingleButtonDialog(MainActivity.this, "", getString(R.string.dialog_maintainance_app_message), new DialogUtilities.SingleButtonCallback() {
                                    @Override
                                    public void onYesClicked() {
                                        finish();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onDeviceFail() {
                        AppUtils.INSTANCE.dismissProgressDialog();
                        replaceFagment(position);
                    }
                });
            }

            // Replaces the content with the adapter's fragment for a position and closes the
            // drawer, without logging or changing lastPosition.
            public void changeFragmentDirect(int position) {
                Fragment fragment = drawerFragmentAdapter.getItem(position);
                if (fragment != null) {
                    // Insert the fragment by replacing any existing fragment
                    FragmentManager fragmentManager = getSupportFragmentManager();

                    fragmentManager.beginTransaction().replace(FREAGMENT_CONTENT_ID, fragment).commitAllowingStateLoss();
                    // Close the drawer
                    mDrawerLayout.closeDrawer(mDrawerList);

                }
            }

            // Logs the drawer title at index position - 1 to Flurry, so row 3 logs drawer_title[2]
            // and row 0 logs nothing. When the adapter has a fragment, it replaces the content.
            // Without one, row 2 shows the newsstand dialog, row 5 opens the web activity, and any
            // other row is only marked checked.
            private void replaceFagment(int position) {
                if (position != 0) {
                    TypedArray titleArray = getResources().obtainTypedArray(R.array.drawer_title);
                    String title = titleArray.getText(position - 1)
                            .toString();
                    FlurryAgent.logEvent(title);
                    titleArray.recycle();
                }

                // Update the main content by replacing fragments
                Fragment fragment = drawerFragmentAdapter.getItem(position);

                if (fragment != null) {
                    // Insert the fragment by replacing any existing fragment
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(FREAGMENT_CONTENT_ID, fragment).commitAllowingStateLoss();
                    // Close the drawer
                    mDrawerLayout.closeDrawer(mDrawerList);

                    lastPosition = position;
                } else if (position == 2) {

                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "Herald Daily Newsstand Redirection");
                    mFirebaseAnalytics.logEvent("popup_show", bundle);
                    AppUtils.INSTANCE.newStandDialogAndRedirect(MainActivity.this);
                    mDrawerLayout.closeDrawer(mDrawerList);
                    lastPosition = position;
                } else if (position == 5) {
                    // Stores the fixed page address under "url" in the "webview" preferences
                    // before the web activity starts.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("url", "https://news.example/");
                    editor.apply();

                    Intent intent = new Intent(MainActivity.this, SinchewWebActivity.class);
                    startActivity(intent);
                    mDrawerLayout.closeDrawer(mDrawerList);
                }else {
                    mDrawerList.setItemChecked(position, true);
                }
                // Runs for every branch, so lastPosition always ends up as the row just chosen.
                lastPosition = position;

            }

        });
        // Only the first drawer build after onCreate simulates the row 1 tap. The view passed may
        // be null if the list has not laid out its children yet; the listener never reads it.
        if (firstRun) {
            firstRun = false;
            mDrawerList.performItemClick(mDrawerList.getChildAt(1), 1, drawerAdapter.getItemId(1));
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. Both buttons share one listener, and only the
     * positive button goes on to the LOGIN_TAB row; the negative button only dismisses.
     */
    public void LoginRequestDialog() {

        AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
        mAlert.setMessage(getString(R.string.dashboard_need_login_text));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE)
                    changeFragment(DrawerFragmentAdapter.LOGIN_TAB);

            }
        };
        mAlert.setNegativeButton(R.string.dialog_cancel, listener);
        mAlert.setPositiveButton(R.string.dialog_ok, listener);
        mAlert.setCancelable(false);
        mAlert.show();
    }

    /**
     * Registered for DOWNLOAD_PROGRESS_RECEIVER in onStart and unregistered in onDestroy;
     * onReceive has an empty body.
     */
    private BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Taken before any of the routing below, so the delayed search hand-off looks up the frame
        // again instead of using this reference.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // RESULT_CANCELED only gets the 3001 location toast. Any other result is first offered to a
        // LoginFragment, before the RESULT_OK filter below.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == 3001) {
                Toast.makeText(MainActivity.this, "This tab require location to proceed", Toast.LENGTH_SHORT).show();
            }
        } else {
            // For example, code 1000 with RESULT_OK while a LoginFragment is shown reaches that
            // fragment both here and in the switch below.
            if (fragment instanceof LoginFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }

        }

        // Everything after this point, including the 8001 check, applies only to RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {

            case STORE_SPINNER_ACTION_SEARCH_CODE:
                setHome();
                changeFragment(1);
                // changeFragment(1) only commits a replace. The 500 ms delay lets that commit take
                // effect before the search result is handed on. The task runs on the main thread,
                // and the result goes only to a StoreMainFragmentContainer.
                new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                                if (frag instanceof StoreMainFragmentContainer)
                                    frag.onActivityResult(requestCode, resultCode, data);
                            }
                        },
                        500
                );
                break;

            // These three codes go to whatever fragment is in the content frame, with no type
            // check.
            case 1000:
            case 200:
            case 1500:
                fragment.onActivityResult(requestCode, resultCode, data);
                break;
            // Falls through to the PERMISSION_REQUEST_CODE case, so this code also goes only to a
            // LoginFragment.
            case 129742:

            case PERMISSION_REQUEST_CODE:
                if (fragment instanceof LoginFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }

        // A RESULT_OK with code 8001 switches to the login row after the switch has run.
        if (requestCode == 8001) {
            changeFragment(DrawerFragmentAdapter.LOGIN_TAB);
        }

    }

    /**
     * True when WRITE_EXTERNAL_STORAGE is already granted; onCreate calls it only from API 23
     * upward.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(MainActivity.this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The user's answer comes back to onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Only PERMISSION_REQUEST_CODE is inspected, and only grantResults[0]. An empty results array,
     * which the platform sends when the request is interrupted, is skipped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean writeExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
        }
    }

    /**
     * Navigates by simulating a tap on a drawer row, so analytics, fragment replacement and the
     * device check all run as for a real tap. It needs drawerAdapter, so it can only be used after
     * initDrawer has run in onStart.
     */
    public void changeFragment(int position) {
        mDrawerList = (ListView) findViewById(R.id.main_activity_drawer_list);

        mDrawerList.performItemClick(mDrawerList.getChildAt(position), position, drawerAdapter.getItemId(position));

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the back arrow, whose tap runs onBackPressed; the fragment argument is not read.
     */
    public void setBack(Fragment fragment) {
        ImageView icon = (ImageView) findViewById(R.id.navImge);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.video_section_back));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows the menu icon, but its tap runs onBackPressed rather than opening the drawer as
     * changeBackToNav's handler does.
     */
    public void setNav() {
        ImageView icon = (ImageView) findViewById(R.id.navImge);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_black));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initBackground() {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
