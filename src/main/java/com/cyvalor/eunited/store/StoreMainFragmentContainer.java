/*
 * Hosts the e-paper store and library screens. A category spinner swaps child fragments from
 * StoreFragmentPagerAdapter into the store_and_lib container, and a second menu spinner turns
 * label choices into broadcasts or activity launches. A date label opens a picker whose day flows
 * through changeDate and refreshIfDateChange into the current StoreFragment, with the chosen day
 * kept in the static selectDate. On creation it pushes offline favorite additions and then offline
 * removals to the server, and finally rebuilds the local favorites table from the server's list.
 * Receivers registered in onResume and removed in onPause let other components reset the tab or
 * count date reverts.
 */
package com.cyvalor.eunited.store;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.database.FavoriteDB;
import com.cyvalor.eunited.database.OfflineFavoriteDB;
import com.cyvalor.eunited.database.OfflineRemoveFavoriteDB;
import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.models.Result;
import com.cyvalor.eunited.models.newspaper.FavoriteLots;
import com.cyvalor.eunited.models.search.SearchCategoryResponse;
import com.cyvalor.eunited.ui.activity.BaseActivity;
import com.cyvalor.eunited.ui.activity.MainActivity;
import com.cyvalor.eunited.ui.activity.favorite.FavoriteActivity;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.utils.DialogUtilities;
import com.cyvalor.eunited.utils.LunarCalenderTranslate;
import com.cyvalor.eunited.utils.URLHelp;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;
import com.cyvalor.jsonDownloader.JsonDownloader;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreMainFragmentContainer extends Fragment {

    /**
     * Action of the global broadcasts sent from the menu spinner; the extra under
     * STORE_SPINNER_ACTION_KEY carries one of the STORE_SPINNER_ACTION_* values.
     */
    public static final String STORE_SPINNER_BROADCAST_RECEIVER_FILTER = "com.cyvalor.sinchewepaper.spinnerFilter";
    /**
     * Action registered in onResume; any broadcast with it moves the category spinner back to
     * position 2.
     */
    public static final String STORE_FRAGMENT_REINIT_INDEX = "change_tag";
    /**
     * Action for the revertDate receiver, which only counts receipts up to three.
     */
    public static final String STORE_FRAGMENT_REVERT_DATE = "revertDate";
    public static final String STORE_SEARCH_BROADCAST_RECEIVER_FILTER = "com.cyvalor.sinchewepaper.searchCallback";
    /**
     * Request code shared by the favorites and search launches; onActivityResult treats an OK
     * result with data as a search result carrying a "date" extra.
     */
    public static final int STORE_SPINNER_ACTION_SEARCH_CODE = 1400;
    public static final String STORE_SPINNER_ACTION_KEY = "keyAction";
    public static final String STORE_SPINNER_ACTION_SORT = "sortAction";
    public static final String STORE_SPINNER_ACTION_DOWNLOAD_ALL = "downloadAll";
    public static final String STORE_SPINNER_ACTION_DOWNLOAD_SECTION = "downloadSection";
    public static final String STORE_SPINNER_ACTION_DELETE = "deleteAction";

    /**
     * Chosen day as yyyy-MM-dd, static and so shared by every instance; set to today in
     * createDateControler and on each refreshIfDateChange, and compared with menu labels in the
     * menu listener.
     */
    public static String selectDate;
    public static String selectDate2;
    private final int STORE_LAYOUT = R.layout.store_and_lib_layout;
    /**
     * True while the next menu selection must be skipped, because installing an adapter makes the
     * spinner report its first item; set here, in the constructor and by both menu builders,
     * cleared by that first report.
     */
    private boolean reinitSpinnerIngore;

    /**
     * Supplies child fragments by index: 0 and 2 are the store views, with 2 cast to StoreFragment
     * as the all-sections store in refreshIfDateChange, and 1 is the library.
     */
    private StoreFragmentPagerAdapter storeAndLib;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Last OK search result; handed to the all-sections store on the next refresh while a
     * StoreFragment is shown, then cleared so it is used once.
     */
    private Intent searchResult;

    private ViewGroup rootView;
    /**
     * Preferences file "delete"; both menu builders reset its "deleteList" flag to false.
     */
    private SharedPreferences preferences;
    private Spinner mSpinner;
    private Spinner mobileSpinnerCategory;
    SpinnerAdapter mAdapter;
    ArrayList<HashMap<String, String>> mList;
    private TextView storeDateSelect2;
    private TextView firstTextView, secondTextView;
    private Button minusDay, plusDay, minusButton, plusButton;
    private RelativeLayout store, lib, sub;
    /**
     * calendar holds the day shown and picked; calendar2 is moved along with it whenever a date
     * string is applied.
     */
    private Calendar calendar;
    private Calendar calendar2;

    /**
     * Sections offered by the category dialog; replaced with a new list on each successful section
     * request.
     */
    private ArrayList<Result> sectionList = new ArrayList<>();
    /**
     * Label of the last section picked in the category dialog; sent as the item category in
     * analytics.
     */
    private String sectionName;

    /**
     * Starts with the revert counter at zero and the skip flag set, so the first menu report is
     * ignored.
     */
    public StoreMainFragmentContainer() {
        this.revertDateIfStoreIsEmpty = 0;
        this.reinitSpinnerIngore = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container is not used to resolve the root's layout
        // attributes.
        rootView = (ViewGroup) inflater.inflate(STORE_LAYOUT, null);
        preferences = getContext().getSharedPreferences("delete", Context.MODE_PRIVATE);


        this.storeDateSelect2 = (TextView) this.rootView.findViewById(R.id.store_date_select2);
        // Reset on every view creation because the fragment object can outlive its view.
        this.revertDateIfStoreIsEmpty = 0;
        // Must follow the lookup of storeDateSelect2, since it writes that label's text and click
        // listener.
        createDateControler();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(rootView.getContext());
        // The adapter must exist before the spinners are set up, because their listeners call
        // storeAndLib.getItem.
        createFragmentAdapter();
        // Starts the three-step favorites sync chain; each step answers asynchronously and starts
        // the next.
        sycnOfflineFav();

        ((MainActivity) getContext()).setEpaper();
        ((MainActivity) getContext()).changeBackToNav();
        // The request is asynchronous, so sectionList may still be empty when the user first picks
        // the store tab.
        initSectionSelecter();
        // Installs the three-entry menu; later selections on the category spinner install a menu
        // again and reset the skip flag.
        initMenuSpinnerAdapter();
        initMobileLayout();
        // Logs a view_screen event naming the listing screen.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "ePaper Listing");

        mFirebaseAnalytics.logEvent("view_screen", bundle);
        // An argument "my library" of "1" opens the library tab with the two-entry menu. A missing
        // argument bundle or key ends in the catch below, leaving the tab chosen by
        // initMobileLayout.
        try {
            String myLibrary = getArguments().getString("my library");
            if (myLibrary.equals("1")) {
                ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(1);

                // Shows the library fragment at once instead of waiting for the spinner's
                // selection callback.
                getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(1)).commit();
                initMyLibraryMenuSpinnerAdapter();
            } else if (myLibrary == null) {
                ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(2);

                getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(2)).commit();
                initMenuSpinnerAdapter();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Builds the category spinner from R.array.spinner_mobile with one icon per entry; the icon
     * array has three items, so a longer string array would overrun it in the loop.
     */
    private void initMobileLayout() {
        ((Spinner) rootView.findViewById(R.id.spinner_category)).setVisibility(View.VISIBLE);

        int[] image = {R.drawable.w_my_store, R.drawable.ic_download, R.drawable.w_my_store};
        String[] text = getResources().getStringArray(R.array.spinner_mobile);
        // mList pairs each label with its icon id as strings under "spinner" and "images"; the
        // adapter itself is built from the arrays.
        mList = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < text.length; i++) {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("spinner", text[i]);
            hm.put("images", Integer.toString(image[i]));
            mList.add(hm);
        }
        // Uses the application context, so the adapter holds no reference to the activity.
        mAdapter = new SpinnerAdapter(getActivity().getApplicationContext(), R.layout.mobile_spinner_epaper_layout, text, image);

        ((Spinner) rootView.findViewById(R.id.spinner_category)).setAdapter(mAdapter);
        ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(2);
        ((Spinner) rootView.findViewById(R.id.spinner_category)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the store with a section dialog, 1 the library, 2 the all-sections
                // store.
                switch (position) {
                    case 0:
                        // The date label opens the picker on both store tabs; on the library tab
                        // it is hidden.
                        storeDateSelect2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDatePickerDialog();
                            }
                        });
                        storeDateSelect2.setVisibility(View.VISIBLE);
                        // commit() is asynchronous, but the category callback below looks up the
                        // container only when the user picks, and forwards the id only if a
                        // StoreFragment is there.
                        getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(position)).commit();

                        // The dialog shows whatever sectionList holds now; the pick is stored in
                        // sectionName and its id passed to the StoreFragment.
                        AppUtils.INSTANCE.selectCategory(getActivity(), sectionList, new DialogUtilities.CategorySelectedCallback() {
                            @Override
                            public void onCategorySelected(String sectionId, String sectionValue) {
                                sectionName = sectionValue;
                                Fragment fragment = getFragmentManager().findFragmentById(R.id.store_and_lib);
                                if (fragment instanceof StoreFragment) {
                                    ((StoreFragment) fragment).onCategorySelected(sectionId);
                                }
                            }
                        });
                        mAdapter.notifyDataSetChanged();
                        // Reinstalling the three-entry menu also sets the skip flag again.
                        initMenuSpinnerAdapter();

                        Bundle bundle2 = new Bundle();
                        bundle2.putString("item_list", "ePaper Listing");
                        bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, " ePaper");
                        // The dialog answers later, so this logs the section from the last
                        // completed pick, or null before any pick.
                        bundle2.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, sectionName);
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle2);
                        break;
                    case 1:
                        // INVISIBLE rather than GONE keeps the label's space in the layout on the
                        // library tab.
                        storeDateSelect2.setVisibility(View.INVISIBLE);
                        getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(1)).commit();
                        mAdapter.notifyDataSetChanged();
                        // The library menu offers only the first and last entries of the store
                        // menu.
                        initMyLibraryMenuSpinnerAdapter();
                        break;

                    case 2:
                        storeDateSelect2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDatePickerDialog();
                            }
                        });
                        storeDateSelect2.setVisibility(View.VISIBLE);
                        getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(position)).commit();
                        mAdapter.notifyDataSetChanged();
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("item_list", "ePaper Listing");
                        bundle3.putString(FirebaseAnalytics.Param.CONTENT_TYPE, " ePaper");
                        // The all-sections tab always logs the fixed category "All Sections".
                        bundle3.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "All Sections");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle3);
                        initMenuSpinnerAdapter();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Without network the library tab is selected, which runs case 1 of the listener above.
        boolean isNetworkHas = ((BaseActivity) getActivity()).isNetworkAvailable();
        if (!isNetworkHas) {
            ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(1);
        }
    }

    /**
     * Shows a progress dialog and fetches the section list; the dialog is dismissed on both
     * response and failure.
     */
    private void initSectionSelecter() {
        AppUtils.INSTANCE.showProgressDialog(getActivity());
        ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class).initializeSearchList().enqueue(new Callback<SearchCategoryResponse>() {
            @Override
            public void onResponse(Call<SearchCategoryResponse> call, Response<SearchCategoryResponse> response) {
                AppUtils.INSTANCE.dismissProgressDialog();
                if (response.code() == 200) {
                    try {
                        // Stores the auth header from the response; a failure there is only logged
                        // and the list is still parsed.
                        AppUtils.INSTANCE.setAuthHeader(response.headers(), getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SearchCategoryResponse categoryResponse = response.body();
                    if (categoryResponse != null) {
                        sectionList = new ArrayList<>();
                        // Entry 0 of the result is skipped; a list of zero or one entries gives an
                        // empty sectionList. On a non-200 response or a null body, sectionList
                        // keeps its earlier value, which is empty before the first success.
                        if (null != categoryResponse.getResult() && categoryResponse.getResult().size() > 1) {
                            for (int i = 1; i < categoryResponse.getResult().size(); i++) {
                                // Each entry after the first is wrapped in a new Result, keeping
                                // server order.
                                sectionList.add(new Result(categoryResponse.getResult().get(i)));
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchCategoryResponse> call, Throwable t) {
                AppUtils.INSTANCE.dismissProgressDialog();
            }
        });
    }

    /**
     * The picker opens on the day held in calendar.
     */
    private void showDatePickerDialog() {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DatePickerDialogStyle,
                datePickerCallback, this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH),
                this.calendar.get(Calendar.DAY_OF_MONTH));
        // The max date is the current moment, so no future day can be chosen.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    /**
     * Picks the action from the selected item's label, not its position, so each label here must
     * match the text in the menu builders exactly; checks run in order and the first match wins.
     */
    private AdapterView.OnItemSelectedListener extraSpinnerOnItemClick = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Skip the selection fired right after the adapter is (re)set
            if (StoreMainFragmentContainer.this.reinitSpinnerIngore) {

                StoreMainFragmentContainer.this.reinitSpinnerIngore = false;
                return;
            }

            // Launched from the activity with the search request code, then the category spinner
            // is moved to position 2 without animation.
            if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().equalsIgnoreCase("collection")) {
                Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                getActivity().startActivityForResult(intent, STORE_SPINNER_ACTION_SEARCH_CODE);
                ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(2, false);
            } else if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().equalsIgnoreCase("下载全部")) {
                // Sent with Context.sendBroadcast, so only receivers registered for this action
                // with the system get it.
                Intent intent = new Intent(StoreMainFragmentContainer.STORE_SPINNER_BROADCAST_RECEIVER_FILTER);
                intent.putExtra(STORE_SPINNER_ACTION_KEY, STORE_SPINNER_ACTION_DOWNLOAD_ALL);
                getActivity().sendBroadcast(intent);
            } else if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().equals("刷新")) {
                // Sent through LocalBroadcastManager, so only receivers registered with that
                // manager for "refresh-epaper" get it, with refreshdata set to "refresh".
                Intent intent = new Intent("refresh-epaper");
                intent.putExtra("refreshdata", "refresh");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            } else if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().equals(selectDate)) {
                showDatePickerDialog();
            } else if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().contains("Sort By")) {
                Intent intent = new Intent(StoreMainFragmentContainer.STORE_SPINNER_BROADCAST_RECEIVER_FILTER);
                intent.putExtra(STORE_SPINNER_ACTION_KEY, STORE_SPINNER_ACTION_SORT);
                getActivity().sendBroadcast(intent);
            } else if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().equals("Search")) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivityForResult(intent, STORE_SPINNER_ACTION_SEARCH_CODE);
            } else if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().equals("删除报刊")) {
                // Delete uses the same global action as download-all, told apart by the value
                // under STORE_SPINNER_ACTION_KEY.
                Intent intent = new Intent(STORE_SPINNER_BROADCAST_RECEIVER_FILTER);
                intent.putExtra(STORE_SPINNER_ACTION_KEY, STORE_SPINNER_ACTION_DELETE);
                getActivity().sendBroadcast(intent);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };

    /**
     * DatePicker months are zero-based like Calendar.MONTH, so month is stored unchanged; the day
     * is then formatted as yyyy-MM-dd and parsed again in changeDate.
     */
    private DatePickerDialog.OnDateSetListener datePickerCallback =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month,
                                      int dayOfMonth) {

                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    StoreMainFragmentContainer.this.changeDate(sdf.format(calendar.getTime()));
                }
            };

    /**
     * Sets both calendars and both static dates to now and shows the converted text of today in
     * the date label, which also opens the picker on click.
     */
    private void createDateControler() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        Date date = new Date();
        LunarCalenderTranslate.getChineseTypeCalender(date);
        try {
            this.calendar = Calendar.getInstance();
            this.calendar.setTime(date);
            this.calendar2 = Calendar.getInstance();
            this.calendar2.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StoreMainFragmentContainer.selectDate = sdf.format(date);
        StoreMainFragmentContainer.selectDate2 = sdf.format(date);
        this.storeDateSelect2.setText(LunarCalenderTranslate.getChineseTypeCalender(date));
        this.storeDateSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreMainFragmentContainer.this.showDatePickerDialog();
            }
        });

    }

    /**
     * Builds a request from the API base and a formatted resource string with year, the zero-based
     * Calendar.MONTH value and day, and runs it on the serial executor, so such requests go one at
     * a time.
     */
    private void getChineseCal(Calendar cal) {
        JsonDownloader jDownloader = new JsonDownloader(getActivity());
        jDownloader.setResultCallback(new JsonDownloader.JsonCallback() {

            @Override
            public void onFinishDownload(JSONObject result) {
            }
        });
        URLHelp h = new URLHelp(getActivity());


        String url = h.getAPIURL() + getString(R.string.url_chineseCal_php,
                Integer.valueOf(cal.get(Calendar.YEAR)),
                Integer.valueOf(cal.get(Calendar.MONTH)),
                Integer.valueOf(cal.get(Calendar.DAY_OF_MONTH)));

        jDownloader.executeOnExecutor(JsonDownloader.SERIAL_EXECUTOR, new String[]{url});
    }

    /**
     * Resets the "deleteList" flag with commit(), which writes synchronously, then installs the
     * three-entry menu.
     */
    protected void initMenuSpinnerAdapter() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("deleteList", false);
        editor.commit();
        String[] labels = {"刷新", "下载全部", "删除报刊"};
        int[] images = {R.drawable.ic_refresh, R.drawable.ic_download, R.drawable.delete_icon};
        final ArrayAdapter<String> spinnerAdapter = new CustomSpinnerAdapter(getActivity(), labels, images);
        spinnerAdapter.setDropDownViewResource(R.layout.epaper_custom_spinner);

        ((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).setAdapter(spinnerAdapter);
        // Set after the new adapter and before the listener, so the adapter's first reported item
        // is skipped instead of triggering an action.
        this.reinitSpinnerIngore = true;
        ((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).setOnItemSelectedListener(this.extraSpinnerOnItemClick);
    }

    /**
     * Same as initMenuSpinnerAdapter but with a two-entry menu for the library tab.
     */
    protected void initMyLibraryMenuSpinnerAdapter() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("deleteList", false);
        editor.commit();
        String[] labels = {"刷新", "删除报刊"};
        int[] images = {R.drawable.ic_refresh, R.drawable.delete_icon};
        final ArrayAdapter<String> spinnerAdapter = new CustomSpinnerAdapter(getActivity(), labels, images);
        spinnerAdapter.setDropDownViewResource(R.layout.epaper_custom_spinner);

        ((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).setAdapter(spinnerAdapter);
        this.reinitSpinnerIngore = true;
        ((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).setOnItemSelectedListener(this.extraSpinnerOnItemClick);
    }


    /**
     * Applies a yyyy-MM-dd day only while the label has text; both calendars move first, and a
     * parse failure is logged with nothing refreshed.
     */
    private void changeDate(String dateString) {
        Log.d("SELECTED DATE", dateString);
        if (!this.storeDateSelect2.getText().toString().equals("")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                this.calendar.setTime(sdf.parse(dateString));
                Log.d("CALENDAR DATE", sdf.format(this.calendar.getTime()));
                this.calendar2.setTime(sdf.parse(dateString));
                // Parsing gives midnight of the chosen day, so today still passes and only later
                // days return here, after calendar has already moved.
                if (new Date().before(this.calendar.getTime()))
                    return;

                // Updates selectDate and the shown StoreFragment before the label changes.
                this.refreshIfDateChange(sdf.format(this.calendar.getTime()));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The Handler is created inside runOnUiThread and so posts to the main
                        // looper; the label is updated one second later.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // calendar is read when the delayed task runs, so a change made
                                // within that second is what gets shown.
                                StoreMainFragmentContainer.this.storeDateSelect2.setText(AppUtils.INSTANCE.convertDateForDisplay(sdf.format(calendar.getTime())));
                                Log.d("Handler", String.valueOf(calendar.getTime()));
                            }
                        }, 1000);

                    }
                });

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shifts the day shown in the label by days, which must parse as yyyy-MM-dd; adding to
     * DAY_OF_YEAR rolls across month and year ends, so -1 on the first of a month gives the last
     * day of the month before.
     */
    private void changeDate(int days) {
        String dateString = this.storeDateSelect2.getText().toString();
        if (!dateString.equals(""))
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                this.calendar.setTime(sdf.parse(dateString));
                this.calendar.add(Calendar.DAY_OF_YEAR, days);
                // A result after the current moment stops here, with calendar already moved but
                // nothing refreshed.
                if (new Date().before(this.calendar.getTime()))
                    return;

                this.refreshIfDateChange(sdf.format(this.calendar.getTime()));
                getChineseCal(calendar);
                // The label is rewritten with the converted text of the new day.
                this.storeDateSelect2.setText(LunarCalenderTranslate.getChineseTypeCalender(this.calendar.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
    }

    /**
     * Always stores the day in selectDate; only while the container holds a StoreFragment does it
     * pass the pending search result to the all-sections store, reload the shown store for that
     * day and clear the result.
     */
    private void refreshIfDateChange(String date) {
        StoreMainFragmentContainer.selectDate = date;
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.store_and_lib);
        if (currentFragment instanceof StoreFragment) {
            StoreFragment allSectionsStore = (StoreFragment) this.storeAndLib.getItem(2);
            allSectionsStore.setSearchData(this.searchResult);
            ((StoreFragment) currentFragment).downloadStoreJson(StoreMainFragmentContainer.selectDate);
            this.searchResult = null;
        }
    }


    /**
     * Guests are skipped. Offline additions are sent as comma lists; rows (7, 3) and (9, 1) give
     * "7,9" and "3,1", because replaceFirst removes only the leading comma. A null cursor skips
     * straight to the removal step with false, while an empty cursor still sends empty lists.
     */
    private void sycnOfflineFav() {
        final LoginUser user = new LoginUser(getActivity());
        if (user.getUserID().equals("GUEST"))
            return;

        final OfflineFavoriteDB offlineFavoriteDB = new OfflineFavoriteDB(getActivity());

        Cursor cursor = offlineFavoriteDB.getAllBook();
        if (cursor == null) {
            offlineFavoriteDB.close();
            sycnOfflineRemoveFavorite(false);
            return;
        }

        String cacheID = "";
        String pageID = "";
        while (cursor.moveToNext()) {
            cacheID += "," + cursor.getString(cursor.getColumnIndex("id"));
            pageID += "," + cursor.getString(cursor.getColumnIndex("page"));
        }
        cursor.close();
        cacheID = cacheID.replaceFirst(",", "");
        pageID = pageID.replaceFirst(",", "");

        JsonDownloader jDownloader = new JsonDownloader(getActivity());
        jDownloader.setResultCallback(new JsonDownloader.JsonCallback() {
            @Override
            public void onFinishDownload(JSONObject favResult) {
                try {
                    String state = favResult.getString("state");

                    // Only "Success", compared ignoring case, clears the offline table and
                    // continues the chain with true; any other state or a JSONException closes the
                    // database and ends the chain.
                    if (state.equalsIgnoreCase("Success")) {
                        offlineFavoriteDB.deleteAllBook();
                        offlineFavoriteDB.close();
                        sycnOfflineRemoveFavorite(true);
                    } else {
                        offlineFavoriteDB.close();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    offlineFavoriteDB.close();
                }
            }

        });
        URLHelp h = new URLHelp(getActivity());
        // The format resource must take three arguments in this order: id list, user id, page
        // list.
        String url = String.format(h.getAPIURL() + getString(R.string.url_add_favorite), new Object[]{cacheID, user.getUserID(), pageID});
        // Runs on the thread pool, so it may overlap other downloads.
        jDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, new String[]{url});
    }


    /**
     * A null cursor skips straight to the final step with the flag it was given. Otherwise the
     * removal lists are sent and, whatever the reply, the table is cleared and the final step runs
     * with true.
     */
    private void sycnOfflineRemoveFavorite(final boolean sycnSuccess) {
        // The previous step answers asynchronously, after which the fragment may be detached.
        if (getActivity() == null)
            return;
        final LoginUser user = new LoginUser(getActivity());
        if (user.getUserID().equals("GUEST"))
            return;

        final OfflineRemoveFavoriteDB offlineRemoveFavoriteDB = new OfflineRemoveFavoriteDB(getActivity());

        Cursor cursor = offlineRemoveFavoriteDB.getAllBook();
        if (cursor == null) {
            offlineRemoveFavoriteDB.close();
            sycnLatestFavoriteToLocal(sycnSuccess);
            return;
        }

        JsonDownloader jDownloader = new JsonDownloader(getActivity());
        jDownloader.setResultCallback(new JsonDownloader.JsonCallback() {
            @Override
            public void onFinishDownload(JSONObject favResult) {
                // The reply is not inspected before the offline removals are deleted.
                offlineRemoveFavoriteDB.deleteAllBook();
                offlineRemoveFavoriteDB.close();
                sycnLatestFavoriteToLocal(true);
            }

        });
        URLHelp h = new URLHelp(getActivity());

        String cacheID = "";
        String pageID = "";
        while (cursor.moveToNext()) {
            cacheID += "," + cursor.getString(cursor.getColumnIndex("id"));
            pageID += "," + cursor.getString(cursor.getColumnIndex("page"));
        }
        cursor.close();
        cacheID = cacheID.replaceFirst(",", "");
        pageID = pageID.replaceFirst(",", "");

        // Same argument order as the addition request: id list, user id, page list.
        String url = String.format(h.getAPIURL() + getString(R.string.url_del_favorite), new Object[]{cacheID, user.getUserID(), pageID});
        jDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, new String[]{url});
    }

    /**
     * Fetches the user's favorites from the store base URL and rebuilds the local table. A state
     * of "fail" leaves the table untouched, and a missing state counts as not failing because
     * optString defaults to empty.
     */
    protected void sycnLatestFavoriteToLocal(final boolean sycnSuccess) {
        if (getActivity() == null)
            return;
        final LoginUser user = new LoginUser(getActivity());

        JsonDownloader jDownloader = new JsonDownloader(getActivity(), true, true, 15);
        jDownloader.setResultCallback(new JsonDownloader.JsonCallback() {

            @Override
            public void onFinishDownload(JSONObject result) {
                try {
                    String state = result.optString("state", "");
                    if (state.equals("fail"))
                        return;

                    // The download may finish after the fragment is detached; then nothing is
                    // written or shown.
                    if (getActivity() == null || !isAdded())
                        return;

                    // The flag is false only when both offline tables gave a null cursor; any
                    // upload in the chain makes it true.
                    if (sycnSuccess)
                        noticeUserAlreadySycnTheOfflineFavorite();

                    JSONArray jFavArray = result.getJSONArray("result");
                    FavoriteDB favoriteDB = new FavoriteDB(StoreMainFragmentContainer.this.getActivity());
                    // All local favorites are deleted before the server list is inserted, so the
                    // table ends up matching the reply.
                    favoriteDB.deleteAllBook();

                    if (jFavArray.length() > 0) {
                        for (int i = 0; i < jFavArray.length(); i++) {
                            JSONObject jFav = jFavArray.getJSONObject(i);
                            FavoriteLots favorite = new FavoriteLots(jFav, user.getUserID());
                            favoriteDB.updateBook(favorite, true, user.getUserID());
                        }
                    }
                    favoriteDB.close();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        URLHelp h = new URLHelp(getActivity());
        String url = String.format(h.getBaseURLStore() + getString(R.string.url_get_favorite), new Object[]{user.getUserID()});
        jDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, new String[]{url});
    }

    /**
     * The host activity must be a MainActivity, or the cast fails.
     */
    private void noticeUserAlreadySycnTheOfflineFavorite() {
        ((MainActivity) getActivity()).createAlert("", "The collection to be synced has been synced to the server", null).show();
    }

    /**
     * Each query of the visibility hint also refreshes the host MainActivity's e-paper navigation
     * state before returning the default value.
     */
    @Override
    public boolean getUserVisibleHint() {

        ((MainActivity) getContext()).setEpaper();
        ((MainActivity) getContext()).changeBackToNav();
        return super.getUserVisibleHint();
    }

    /**
     * Moves the category spinner to the all-sections tab without animation; the item listener runs
     * when the position actually changes.
     */
    private BroadcastReceiver reInitCurrentTabIndex = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(2, false);
        }
    };

    /**
     * Counts revertDate broadcasts up to three; reset in the constructor and in onCreateView.
     */
    public int revertDateIfStoreIsEmpty = 0;
    private BroadcastReceiver revertDate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (revertDateIfStoreIsEmpty >= 3)
                return;

            // When R.bool.is_stagging is true the count is not increased.
            if (StoreMainFragmentContainer.this.getResources().getBoolean(R.bool.is_stagging))
                return;

            revertDateIfStoreIsEmpty++;


        }
    };

    /**
     * Must stay paired with onResume: unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(reInitCurrentTabIndex);
        getActivity().unregisterReceiver(revertDate);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on the activity for plain actions, so broadcasts from any sender with these
        // actions reach them while the fragment is resumed.
        getActivity().registerReceiver(reInitCurrentTabIndex, new IntentFilter(STORE_FRAGMENT_REINIT_INDEX));
        getActivity().registerReceiver(revertDate, new IntentFilter(STORE_FRAGMENT_REVERT_DATE));
    }

    /**
     * Built on the same fragment manager used for the replace transactions on store_and_lib.
     */
    private void createFragmentAdapter() {

        this.storeAndLib = new StoreFragmentPagerAdapter(getFragmentManager());
    }


    /**
     * An OK search result with data is stored, the tab moved to all sections if needed, and its
     * "date" extra applied. Any other request or result reloads selectDate; an OK result with null
     * data does neither. In every case the call is then forwarded to a StoreFragment in the
     * container.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == STORE_SPINNER_ACTION_SEARCH_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                this.searchResult = data;
                if (null != this.rootView) {
                    Spinner spinner_category = (Spinner) this.rootView.findViewById(R.id.spinner_category);
                    // Only moves the spinner when another tab is selected.
                    if (null != spinner_category && spinner_category.getSelectedItemPosition() != 2)
                        ((Spinner) this.rootView.findViewById(R.id.spinner_category)).setSelection(2, false);
                }
                // The date goes through changeDate, which parses it and refreshes through
                // refreshIfDateChange, where the stored search result is used.
                this.changeDate(data.getStringExtra("date"));
            }
        } else {
            this.refreshIfDateChange(StoreMainFragmentContainer.selectDate);
        }
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.store_and_lib);
        if (currentFragment instanceof StoreFragment) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
