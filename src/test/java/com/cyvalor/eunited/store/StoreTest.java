/*
 * Exercises the store and library screens of MainActivity against StubBackend. setUp starts the
 * backend and clears the static "db" field of DownloadedBookDB and DownloadingDB before each test.
 * Most tests begin with openStore, which builds MainActivity, waits for today's four papers and
 * settles the main looper. awaitIds then polls the grid fragment's shown list against an exact,
 * ordered id list. The tests cover the cover image's scaling, date and section filtering, the
 * library's order and deletion, date changes, the menu's download-all and the syncing of offline
 * favourites with the server. Each test uses activity and backend through the fields set by
 * openStore and setUp.
 */
package com.cyvalor.eunited.store;

import static com.cyvalor.eunited.testing.StubBackend.bookId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.database.DownloadingDB;
import com.cyvalor.eunited.database.FavoriteDB;
import com.cyvalor.eunited.database.OfflineFavoriteDB;
import com.cyvalor.eunited.database.OfflineRemoveFavoriteDB;
import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.models.newspaper.Lots;
import com.cyvalor.eunited.testing.StubBackend;
import com.cyvalor.eunited.ui.activity.MainActivity;
import com.cyvalor.eunited.utils.LoginAccessController;
import com.cyvalor.eunited.utils.URLHelp;
import com.cyvalor.eunited.view.customviews.ImageViewTopCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J3 (the store by date and section) and J4 (the library), through MainActivity and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private StubBackend backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The backend is kept for the favourites test, which adds a user and reads favourites and
        // devices from it.
        backend = StubBackend.start();
        // The database singletons would outlive the application of an earlier test.
        for (Class<?> type : new Class<?>[]{DownloadedBookDB.class, DownloadingDB.class}) {
            Field db = type.getDeclaredField("db");
            // setAccessible lets the write go through whatever the field's access modifier is; a
            // null target writes the static field.
            db.setAccessible(true);
            db.set(null, null);
        }
    }

    @Test
    public void aCoverFillsTheWidthOfItsCellOnItsFirstLayout() {
        // A 100 x 150 bitmap laid out in a 200 x 300 cell must be scaled to the cell width.
        ImageViewTopCrop cover = new ImageViewTopCrop(app);
        cover.setImageDrawable(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888)));
        cover.layout(0, 0, 200, 300);
        float[] matrix = new float[9];
        cover.getImageMatrix().getValues(matrix);
        // The expected scale divides by the drawable's intrinsic width rather than 100, since
        // density may resize the bitmap; at width 100 it is 200 / 100 = 2.0, within 0.001.
        assertEquals(200f / cover.getDrawable().getIntrinsicWidth(), matrix[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void theStoreListsThePapersOfAChosenDateAndASectionNarrowsThem() throws Exception {
        openStore();
        // The date label doubles as the button that opens the date picker.
        view(R.id.store_date_select2).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // Months in DatePickerDialog are zero-based, hence getMonthValue() - 1.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yesterday's three papers must replace today's four.
        awaitIds(bookId(1, 1), bookId(1, 2), bookId(1, 3));

        // sectionList is read reflectively through get, which looks it up on the fragment in
        // content_frame.
        Field sections = StoreMainFragmentContainer.class.getDeclaredField("sectionList");
        sections.setAccessible(true);
        // The sections must be loaded before the category dialog can list them.
        StubBackend.await(() -> !((List<?>) get(sections)).isEmpty());
        ((Spinner) view(R.id.spinner_category)).setSelection(0, false);
        StubBackend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv_select_category) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rv_select_category);
        RecyclerView.Adapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is built and bound directly through the adapter, one per position, so every
            // category is reached without layout or scrolling; only the "Business" row is clicked.
            RecyclerView.ViewHolder row = adapter.createViewHolder(rows, 0);
            adapter.bindViewHolder(row, i);
            if (((TextView) row.itemView).getText().toString().equals("Business"))
                row.itemView.performClick();
        }
        // Picking a section closes the dialog and narrows yesterday's papers to bookId(1, 2).
        assertFalse(dialog.isShowing());
        awaitIds(bookId(1, 2));
    }

    @Test
    public void aDownloadedBookIsInTheLibraryNewestFirstAndDeleteRemovesItsFilesAndRow() throws Exception {
        String older = bookId(4, 4), newer = bookId(0, 1);
        record(older, 4, "GUEST");
        record(newer, 0, "GUEST");
        // This row belongs to another user, so it must not appear in the library of the guest, who
        // has no login in this test.
        record(bookId(0, 2), 0, "another user");
        File folder = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), date(4) + "/draft/" + older);
        new File(folder, "Interactive_pdf").mkdirs();
        // The file is created under the dated draft layout so the delete must remove the whole
        // folder.
        assertTrue(new File(folder, "Interactive_pdf/" + older + ".sc").createNewFile());

        openStore();
        ((Spinner) view(R.id.spinner_category)).setSelection(1, false);
        awaitIds(newer, older);
        // Settling lets the menu report its first selection before the test selects in it.
        settle();
        ((Spinner) view(R.id.my_epaper_spinner)).setSelection(1, false);
        // Position 1 is the older book, since the library lists newest first.
        StubBackend.await(() -> cell(1).findViewById(R.id.cell_delete).getVisibility() == View.VISIBLE);
        cell(1).findViewById(R.id.cell_delete).performClick();
        awaitIds(newer);
        assertFalse(folder.exists());
        // A null total size shows the book's row is gone from DownloadedBookDB.
        assertNull(DownloadedBookDB.getInstance(app).getBookTotalSize(older));
    }

    @Test
    public void aDateChangeReloadsTheStoreButAFutureDateIsIgnored() {
        StoreMainFragmentContainer store = openStore();
        TextView label = (TextView) view(R.id.store_date_select2);
        String today = label.getText().toString();
        // date(-1) is tomorrow: the result is ignored, so selectDate stays today and the label
        // keeps its text.
        store.onActivityResult(1400, Activity.RESULT_OK, new Intent().putExtra("date", date(-1)));
        assertEquals(date(0), StoreMainFragmentContainer.selectDate);
        assertEquals(today, label.getText().toString());

        store.onActivityResult(1400, Activity.RESULT_OK, new Intent().putExtra("date", date(3)));
        // With no ids awaitIds waits for an empty grid, since three days ago has no papers.
        awaitIds();
        assertEquals(date(3), StoreMainFragmentContainer.selectDate);
        assertEquals(app.getString(R.string.store_empty), ((TextView) grid().getView().findViewById(R.id.store_empty)).getText().toString());
        // The label shows the date as dd-MM-yyyy, unlike the ISO form kept in selectDate.
        String shown = LocalDate.now().minusDays(3).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        StubBackend.await(() -> label.getText().toString().equals(shown));
    }

    @Test
    public void theMenuSwallowsItsFirstSelectionAndDownloadAllTapsEveryPaperShown() {
        List<Intent> refreshes = new ArrayList<>();
        // Every "refresh-epaper" local broadcast is collected; the list must still be empty after
        // openStore.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("refresh-epaper"));
        openStore();
        assertTrue(refreshes.isEmpty());

        ((Spinner) view(R.id.my_epaper_spinner)).setSelection(1, false);
        // The free paper downloads; each paid one asks for a subscription instead.
        StubBackend.await(() -> DownloadingDB.getInstance(app).getBook(bookId(0, 4)) != null);
        assertNull(DownloadingDB.getInstance(app).getBook(bookId(0, 1)));
        long asks = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.iv_newsstand_subscribe) != null).count();
        // Three subscribe dialogs are expected, one for each paid paper among today's four.
        assertEquals(3, asks);
    }

    @Test
    public void offlineFavouritesAreSentThenTheLocalListIsTheServers() {
        String custid = backend.addUser("reader@example.com", "secret", "Ann", "Reader");
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("userID", custid).putString("userName", "reader@example.com").commit();
        URLHelp urls = new URLHelp(app);
        // The server is given bookId(0, 2) as a favourite in category "1" directly, through the
        // add-favourite URL.
        backend.get(urls.getAPIURL() + app.getString(R.string.url_add_favorite, bookId(0, 2), custid, "1"));
        new OfflineFavoriteDB(app).updateBook(bookId(0, 1), "3", custid);
        // An offline add of bookId(0, 1) in "3" and an offline removal of bookId(0, 2) in "1" wait
        // to be sent.
        new OfflineRemoveFavoriteDB(app).updateBook(bookId(0, 2), "1", custid);

        // The device is registered for the user, as a login does, so the device check passes.
        LoginAccessController.add(app, new LoginUser(app));
        // await polls until the backend lists a device for the user, as the registration is
        // asynchronous.
        StubBackend.await(() -> !backend.devices("reader@example.com").isEmpty());
        openStore();
        StubBackend.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(android.R.id.message) != null
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().contains("has been synced")));
        // After the sync the server holds only the offline add, in the form id:category.
        assertEquals(Arrays.asList(bookId(0, 1) + ":3"), backend.favourites("reader@example.com"));
        // Both offline tables are emptied; getAllBook returns null when no rows remain.
        assertNull(new OfflineFavoriteDB(app).getAllBook());
        assertNull(new OfflineRemoveFavoriteDB(app).getAllBook());
        // The local FavoriteDB then mirrors the server: the added book is present and the removed
        // one absent.
        assertEquals(1, new FavoriteDB(app).getBook(bookId(0, 1), "3").getCount());
        assertEquals(0, new FavoriteDB(app).getBook(bookId(0, 2), "1").getCount());
    }

    /** Starts the app's main screen and waits for today's papers in the store. */
    private StoreMainFragmentContainer openStore() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Today's four papers must be shown, in order, before a test goes on.
        awaitIds(bookId(0, 1), bookId(0, 2), bookId(0, 3), bookId(0, 4));
        settle();
        return (StoreMainFragmentContainer) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Lets pending layouts run, with the menu's reports of its first selection. */
    private static void settle() {
        // idleFor advances simulated time by 500 ms, running anything queued on the main looper in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private BookGridFragment grid() {
        return (BookGridFragment) activity.getSupportFragmentManager().findFragmentById(R.id.store_and_lib);
    }

    private View cell(int position) {
        // A null convertView makes the adapter build a fresh cell for the position on each call.
        return grid().grid.getAdapter().getView(position, null, grid().grid);
    }

    private void awaitIds(String... ids) {
        StubBackend.await(() -> {
            List<String> shown = new ArrayList<>();
            if (grid() != null && grid().getView() != null)
                for (Lots lot : grid().shown) shown.add(lot.getID());
            // grid() is null until the grid fragment is attached; the equality is exact and
            // ordered, so extra or reordered papers fail.
            return grid() != null && shown.equals(Arrays.asList(ids));
        });
    }

    private Object get(Field field) {
        try {
            // The field is read from the fragment in content_frame, which openStore casts to
            // StoreMainFragmentContainer.
            return field.get(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        } catch (IllegalAccessException e) {
            // Any access failure is turned into an AssertionError so the test fails at once.
            throw new AssertionError(e);
        }
    }

    private static String date(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).toString();
    }

    private void record(String id, int daysAgo, String user) {
        // Each row holds the id, a title built from it, the date daysAgo days back and the user it
        // belongs to.
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("title", "Paper " + id);
        row.put("item_date", date(daysAgo));
        row.put("userID", user);
        DownloadedBookDB.getInstance(app).getWritableDatabase().insert("downloadedBook", null, row);
    }
}
