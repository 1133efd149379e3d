/*
 * Loads the stored download settings into the switches, time buttons and space field, and writes
 * them back on save. It lists the edition check boxes first from the editions kept locally, then
 * again from a fresh server answer. A time pick goes into the settings helper as soon as it is
 * chosen. The switches, the space and the edition flags are copied over only by save, which then
 * calls saveChanges, stores one flag per edition box and arms the download alarm. Leaving without
 * saving drops changes to switches, space and editions.
 */
package com.cyvalor.eunited.ui.fragment;

import android.app.TimePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.downloadModule.AlarmHelper;
import com.cyvalor.eunited.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.eunited.downloadModule.DownloadEditionCategory;
import com.cyvalor.eunited.downloadModule.EditionCategorySettingsHelper;
import com.cyvalor.eunited.downloadModule.LotDownloadFlagHelper;
import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.models.epaper.EditionCategoryItem;
import com.cyvalor.eunited.models.epaper.EpaperListResponse;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Download settings: auto-download, Wi-Fi only, morning and evening times, auto-delete, maximum
 * space and the editions to download. Save stores them and arms the daily alarms.
 */
public class EpaperDownloadSettingFragment extends Fragment {

    /**
     * Callback type for a host activity; nothing in this fragment calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Holds the auto-download flags, times and space. The same instance takes the time picks and
     * is written by save.
     */
    private AutoDownloadSettingsHelper settings;
    private EditionCategorySettingsHelper editionHelper;
    /**
     * Per-edition download flags, keyed by the edition id stored in each check box's tag.
     */
    private LotDownloadFlagHelper flagHelper;
    private CompoundButton autoDownload, wifiOnly, autoDelete;
    private Button morningTime, eveningTime;
    private EditText maxSpace;
    private LinearLayout editionList;

    public EpaperDownloadSettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epaper_download_setting, container, false);
        settings = new AutoDownloadSettingsHelper(getActivity());
        editionHelper = new EditionCategorySettingsHelper(getActivity());
        flagHelper = new LotDownloadFlagHelper(getActivity());
        autoDownload = view.findViewById(R.id.auto_download_switch);
        wifiOnly = view.findViewById(R.id.wifi_only_switch);
        autoDelete = view.findViewById(R.id.auto_delete_switch);
        morningTime = view.findViewById(R.id.morning_time_button);
        eveningTime = view.findViewById(R.id.evening_time_button);
        maxSpace = view.findViewById(R.id.max_space_edit);
        editionList = view.findViewById(R.id.edition_list);

        autoDownload.setChecked(settings.getAutoDownloadFlag());
        wifiOnly.setChecked(settings.getWifiDownloadFlag());
        autoDelete.setChecked(settings.getAutoDeleteFlag());
        maxSpace.setText(String.valueOf(settings.getMaxUsedSpace()));
        // Also run after each time pick, so the button labels follow the values in the helper.
        showTimes();
        // The picker opens on the stored morning time in 24-hour mode. The chosen hour and minute
        // go into the helper at once, before any save.
        morningTime.setOnClickListener(v -> new TimePickerDialog(getActivity(), (picker, hour, minute) -> {
            settings.setMorningHour(hour);
            settings.setMorningMinute(minute);
            showTimes();
        }, settings.getMorningHour(), settings.getMorningMinute(), true).show());
        eveningTime.setOnClickListener(v -> new TimePickerDialog(getActivity(), (picker, hour, minute) -> {
            settings.setEveningHour(hour);
            settings.setEveningMinute(minute);
            showTimes();
        }, settings.getEveningHour(), settings.getEveningMinute(), true).show());
        view.findViewById(R.id.save_button).setOnClickListener(v -> save());

        // Shows the editions kept from the last server answer straight away, so the list is filled
        // even offline; loadEditions then replaces it.
        showEditions(editionHelper.getEditionCategories());
        loadEditions();
        return view;
    }

    private void showTimes() {
        morningTime.setText(getString(R.string.settings_morning_time, settings.getMorningHour(), settings.getMorningMinute()));
        eveningTime.setText(getString(R.string.settings_evening_time, settings.getEveningHour(), settings.getEveningMinute()));
    }

    private void showEditions(List<DownloadEditionCategory> editions) {
        // Removes the earlier boxes so that a second call does not list the editions twice.
        editionList.removeAllViews();
        for (DownloadEditionCategory edition : editions) {
            CheckBox box = new CheckBox(getActivity());
            box.setText(edition.name);
            // The id is kept as the tag so save can map each box back to its edition; save casts
            // the tag to Integer.
            box.setTag(edition.id);
            // Each box starts from its stored flag, not from the edition data.
            box.setChecked(flagHelper.getDownloadFlag(edition.id));
            editionList.addView(box);
        }
    }

    /** Asks the server for today's editions, keeps them and shows them. */
    private void loadEditions() {
        LoginUser user = new LoginUser(getActivity());
        // Locale.US keeps the digits ASCII in the yyyy-MM-dd request date.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        ApiServices services = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);
        services.getEpaper(user.getUserID(), today, AppUtils.INSTANCE.getDeviceType(getActivity()), "Android",
                AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION()).enqueue(new Callback<EpaperListResponse>() {
            @Override
            public void onResponse(Call<EpaperListResponse> call, Response<EpaperListResponse> response) {
                // isAdded skips an answer that arrives after the fragment has left its activity. A
                // non-200 answer leaves the kept list shown.
                if (response.code() != 200 || !isAdded())
                    return;
                ArrayList<DownloadEditionCategory> editions = new ArrayList<>();
                // Edition ids arrive as strings and are parsed to int; for example, "12" becomes
                // 12, the key the flag helper uses.
                for (EditionCategoryItem item : response.body().getEditionCategory())
                    editions.add(new DownloadEditionCategory(Integer.parseInt(item.getId()), item.getTitle(), item.isSubKey(), false, item.isNight()));
                // Replaces the kept editions, so the next opening starts from this answer.
                editionHelper.setEditionCategories(editions);
                showEditions(editions);
            }

            @Override
            public void onFailure(Call<EpaperListResponse> call, Throwable t) {
                // Offline: the editions kept from the last answer stay shown.
            }
        });
    }

    private void save() {
        settings.setAutoDownloadFlag(autoDownload.isChecked());
        settings.setWifiDownloadFlag(wifiOnly.isChecked());
        settings.setAutoDeleteFlag(autoDelete.isChecked());
        String space = maxSpace.getText().toString();
        // An empty field keeps the stored space; any other text is parsed as an int.
        if (!space.isEmpty())
            settings.setMaxUsedSpace(Integer.parseInt(space));
        // Runs after the three flags and the space have been set in the helper.
        settings.saveChanges();
        // Every child of editionList is a check box added by showEditions, so the cast holds. Each
        // box's state becomes its edition's flag.
        for (int i = 0; i < editionList.getChildCount(); i++) {
            CheckBox box = (CheckBox) editionList.getChildAt(i);
            flagHelper.setDownloadFlag((Integer) box.getTag(), box.isChecked());
        }
        // The alarm is armed only on save, after the settings and edition flags have been written.
        AlarmHelper.createDownloadAlarm(getActivity());
        Toast.makeText(getActivity(), R.string.settings_saved, Toast.LENGTH_SHORT).show();
    }
}
