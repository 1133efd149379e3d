/*
 * Drives the scheduled download end to end under Robolectric: a simulated boot re-arms the app's
 * alarms, the morning alarm is fired by hand, and the service it starts is run. setUp starts
 * StubBackend, clears the database singletons and turns on the lot download flag for edition 11
 * before each test. The main test seeds a subscribed user, auto-download settings with a 100 MB
 * cap and an old paper that fills that cap. It then checks the notification, the two download
 * intents, the database rows and the removed folder, and runs one download until its file is
 * stored. Both tests share fireMorningAlarmAfterReboot.
 */
package com.cyvalor.eunited.downloadModule;

import static com.cyvalor.eunited.testing.StubBackend.bookId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.database.DownloadingDB;
import com.cyvalor.eunited.services.MorningBroadcastReceiver;
import com.cyvalor.eunited.testing.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J17: the alarms re-armed at boot fire the scheduled download of the chosen editions. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledDownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        // The backend is kept in a field so the main test can add its user and subscription to it.
        backend = StubBackend.start();
        // The database singletons would outlive the application of an earlier test.
        for (Class<?> type : new Class<?>[]{DownloadedBookDB.class, DownloadingDB.class}) {
            Field db = type.getDeclaredField("db");
            // setAccessible lets the reflective write go through whatever the field's access
            // modifier is; set with a null target writes the static field.
            db.setAccessible(true);
            db.set(null, null);
        }
        // Edition 11 is the same edition the main test subscribes the user to.
        new LotDownloadFlagHelper(app).setDownloadFlag(11, true);
    }

    @Test
    public void theMorningAlarmMakesRoomThenDownloadsTheChosenEditionsPapersAndRecordsThem() throws Exception {
        // addUser returns the customer id, which is written to the "user" preferences below as the
        // logged-in reader.
        String custid = backend.addUser("reader@example.com", "secret", "Ann", "Reader");
        backend.subscribe("reader@example.com", "11", 30);
        // commit writes synchronously, so the values are in place before the service reads them.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userID", custid).putString("userName", "reader@example.com").commit();
        AutoDownloadSettingsHelper settings = new AutoDownloadSettingsHelper(app);
        settings.setAutoDownloadFlag(true);
        settings.setMaxUsedSpace(100);
        settings.saveChanges();
        // Yesterday's paper fills the 100 MB allowed, so auto-delete (on by default) has to make room.
        String old = LocalDate.now().minusDays(1).toString();
        // Yesterday's date names the folder under the same storage path where today's download is
        // checked at the end.
        File oldFolder = new File(ExternalStorageHelper.init(app).getStoragePath(), old);
        oldFolder.mkdirs();
        try (RandomAccessFile big = new RandomAccessFile(new File(oldFolder, "old.sc"), "rw")) {
            // setLength sizes the file to 100 * 1024 * 1024 = 104,857,600 bytes without writing
            // them.
            big.setLength(100L * 1024 * 1024);
        }
        ContentValues row = new ContentValues();
        // bookId(1, 1) is paired with yesterday's date, as the first argument of bookId matches
        // the days-ago of its date throughout these tests.
        row.put("id", bookId(1, 1));
        row.put("item_date", old);
        DownloadedBookDB.getInstance(app).getWritableDatabase().insert("downloadedBook", null, row);

        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(ScheduledDownloadService.class, fireMorningAlarmAfterReboot()).create().startCommand(0, 1);
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        // Edition 11 (day) has today's papers of lot categories 1 and 2; each is recorded and handed to the downloader.
        List<Intent> downloads = new ArrayList<>();
        StubBackend.await(() -> {
            // Each getNextStartedService call removes one intent from the queue, so intents for
            // other services are skipped and dropped while polling.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getComponent().getClassName().equals(DownloadFileService.class.getName()))
                downloads.add(started);
            return downloads.size() == 2;
        });
        List<String> ids = new ArrayList<>();
        for (Intent download : downloads) ids.add(download.getStringExtra(DownloadFileService.DOWNLOAD_BOOK_ID));
        // The comparison is ordered: category 1's paper must be handed over before category 2's.
        assertEquals(Arrays.asList(bookId(0, 1), bookId(0, 2)), ids);
        assertEquals(1, DownloadedBookDB.getInstance(app).getBook(bookId(0, 1)).getCount());
        // Both the old folder and its row are gone, showing auto-delete made room before the new
        // papers were recorded.
        assertFalse(oldFolder.exists());
        assertEquals(0, DownloadedBookDB.getInstance(app).getBook(bookId(1, 1)).getCount());

        // Runs a real DownloadFileService on the first collected intent; await polls until its
        // file appears.
        Robolectric.buildService(DownloadFileService.class, downloads.get(0)).create().startCommand(0, 1);
        String paper = bookId(0, 1);
        // Stored layout: date folder, then draft, the paper id, Interactive_pdf and the file
        // id.sc.
        File stored = new File(ExternalStorageHelper.init(app).getStoragePath(),
                LocalDate.now() + "/draft/" + paper + "/Interactive_pdf/" + paper + ".sc");
        StubBackend.await(stored::exists);
    }

    @Test
    public void withAutoDownloadOffTheMorningAlarmFetchesNothing() {
        // This test never turns auto-download on, so the fired alarm starts no service and the
        // helper returns null.
        assertNull(fireMorningAlarmAfterReboot());
    }

    /** Reboots (the boot receiver re-arms the alarms), fires the morning alarm and returns the service it starts. */
    private Intent fireMorningAlarmAfterReboot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the boot broadcast so the receiver can schedule its
        // alarms.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The boot must leave exactly two alarms; only the one whose PendingIntent targets
        // MorningBroadcastReceiver is fired.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(MorningBroadcastReceiver.class.getName()))
                alarms.fireAlarm(alarm);
        // A second idle lets MorningBroadcastReceiver run and start its service before the queue
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }
}
