/*
 * Opens MainActivity's settings screen and enters its sub-screens by clicking rows of the settings
 * list, then checks what each one does. The download settings must schedule two daily alarms and
 * save per-edition download flags; the simple-reader switch must choose which reader activity
 * opens; delete-all must empty the downloaded-book table and remove the files. Before each test,
 * setUp resets the static database handle, builds the activity and waits for
 * EpaperSettingsFragment. open() waits again after every row click, because fragment changes and
 * StubBackend responses arrive asynchronously. Helpers build a Lots item from a Bundle and insert
 * download rows directly into the database.
 */
package com.cyvalor.eunited.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.downloadModule.ExternalStorageHelper;
import com.cyvalor.eunited.downloadModule.LotDownloadFlagHelper;
import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.models.newspaper.Lots;
import com.cyvalor.eunited.services.MorningBroadcastReceiver;
import com.cyvalor.eunited.services.NightBroadcastReceiver;
import com.cyvalor.eunited.testing.StubBackend;
import com.cyvalor.eunited.ui.activity.BaseActivity;
import com.cyvalor.eunited.ui.activity.MainActivity;
import com.cyvalor.eunited.ui.activity.SinChewMuActivity;
import com.cyvalor.eunited.ui.activity.webviewpdf.WebViewPDFActivity;
import com.cyvalor.eunited.utils.PDFUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** J16: the settings screens, through MainActivity's drawer row and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Robolectric gives each test a fresh application, and JUnit creates a new instance per test,
     * so this field always matches the current test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        // The database singleton would outlive the application of an earlier test.
        Field db = DownloadedBookDB.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // changeFragment(3) is expected to bring up the settings list, as the wait below confirms.
        activity.changeFragment(3);
        StubBackend.await(() -> shown() instanceof EpaperSettingsFragment);
    }

    @Test
    public void savedDownloadSettingsArmTheAlarmsAtTheChosenTimesAndKeepTheChosenEdition() {
        Fragment screen = open(2, EpaperDownloadSettingFragment.class);
        LinearLayout editions = screen.getView().findViewById(R.id.edition_list);
        // StubBackend is expected to supply three edition rows; each check box is then found by
        // its integer tag, the edition id.
        StubBackend.await(() -> editions.getChildCount() == 3);
        ((CheckBox) editions.findViewWithTag(11)).setChecked(true);
        ((CompoundButton) screen.getView().findViewById(R.id.auto_download_switch)).setChecked(true);
        // Morning 07:15 and evening 19:45 are entered through the time picker that each button
        // opens.
        pickTime(screen, R.id.morning_time_button, 7, 15);
        pickTime(screen, R.id.evening_time_button, 19, 45);
        screen.getView().findViewById(R.id.save_button).performClick();

        Map<String, ShadowAlarmManager.ScheduledAlarm> alarms = new HashMap<>();
        // Alarms are keyed by the receiver class of each pending intent, so a size of two means
        // one alarm per receiver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName(), alarm);
        assertEquals(2, alarms.size());
        assertAt(alarms.get(MorningBroadcastReceiver.class.getName()), 7, 15);
        assertAt(alarms.get(NightBroadcastReceiver.class.getName()), 19, 45);
        // Only edition 11 was checked, so its flag is set and 12's is not.
        assertTrue(new LotDownloadFlagHelper(app).getDownloadFlag(11));
        assertFalse(new LotDownloadFlagHelper(app).getDownloadFlag(12));

        // Going back from the sub-screen must return to the settings list.
        activity.onBackPressed();
        StubBackend.await(() -> shown() instanceof EpaperSettingsFragment);
    }

    @Test
    public void theReadingSwitchChoosesTheReaderThatOpens() throws Exception {
        // A user with id 7 is saved and loaded into the static currentUser before the reader is
        // opened.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userID", "7").putString("userName", "reader@example.com").commit();
        BaseActivity.currentUser = new LoginUser(app);
        Lots lot = paper("2024-03-01", "5");
        // An empty PDF is created in the cache directory under a date/draft/id path that matches
        // the lot's item_date and id.
        File pdf = new File(app.getCacheDir(), "2024-03-01/draft/5/Interactive_pdf/5.PDF");
        pdf.getParentFile().mkdirs();
        assertTrue(pdf.createNewFile());

        CompoundButton simpleReader = open(0, EpaperReadingFragment.class).getView().findViewById(R.id.simple_reader_switch);
        simpleReader.setChecked(true);
        // The same lot and flags are used for both calls, so only the switch differs: on opens
        // WebViewPDFActivity, off opens SinChewMuActivity.
        PDFUtilities.openMuPDF(activity, lot, true, false);
        assertEquals(WebViewPDFActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        simpleReader.setChecked(false);
        PDFUtilities.openMuPDF(activity, lot, true, false);
        assertEquals(SinChewMuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAllRemovesEveryDownloadedPaperAndItsFiles() throws Exception {
        // One file sits in external storage with the .sc extension and one sits in the cache as a
        // PDF, and each gets a database row, so both storage places are covered.
        File stored = new File(ExternalStorageHelper.init(app).getStoragePath(), "2024-03-01/draft/5/Interactive_pdf/5.sc");
        File decrypted = new File(app.getCacheDir(), "2024-03-02/draft/6/Interactive_pdf/6.PDF");
        for (File file : new File[]{stored, decrypted}) {
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        record("5", "2024-03-01");
        record("6", "2024-03-02");

        open(3, EpaperStorageInfoFragment.class).getView().findViewById(R.id.delete_all_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.YesButton).performClick();
        // Once the table is empty, getAllBook must return null rather than an empty list, and the
        // whole draft/id folders must be gone, not just the files in them.
        assertNull(DownloadedBookDB.getInstance(app).getAllBook());
        assertFalse(new File(ExternalStorageHelper.init(app).getStoragePath(), "2024-03-01/draft/5").exists());
        assertFalse(new File(app.getCacheDir(), "2024-03-02/draft/6").exists());
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Fragment open(int row, Class<? extends Fragment> screen) {
        ListView list = shown().getView().findViewById(R.id.settings_list);
        // performItemClick with a null view passes the row as both the position and the id.
        list.performItemClick(null, row, row);
        // The wait requires both the right fragment class and a created view, because getView() is
        // null until the fragment's view exists.
        StubBackend.await(() -> screen.isInstance(shown()) && shown().getView() != null);
        return shown();
    }

    private static void pickTime(Fragment screen, int button, int hour, int minute) {
        screen.getView().findViewById(button).performClick();
        // The latest dialog after the click must be a TimePickerDialog; updateTime followed by the
        // positive button commits the time as a user would.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void assertAt(ShadowAlarmManager.ScheduledAlarm alarm, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Comparing minutes since midnight checks the hour and the minute in one value; for 7:15
        // both sides are 7*60+15 = 435. The trigger must also lie in the future and repeat daily.
        assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    }

    /**
     * Only item_date and id are put in the Bundle the Lots is built from.
     */
    private static Lots paper(String date, String id) {
        Bundle values = new Bundle();
        values.putString("item_date", date);
        values.putString("id", id);
        return new Lots(values);
    }

    /**
     * Rows go straight into the downloadedBook table with userID GUEST, without going through any
     * download.
     */
    private void record(String id, String date) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("item_date", date);
        row.put("userID", "GUEST");
        DownloadedBookDB.getInstance(app).getWritableDatabase().insert("downloadedBook", null, row);
    }
}
