/*
 * Tests the search screen and how its chosen result drives the store. setUp starts StubBackend and
 * clears the static "db" fields of DownloadedBookDB and DownloadingDB. The first test opens
 * SearchActivity from MainActivity's search button, searches "marathon" and picks the result dated
 * two days ago. It then checks the returned date and id, and feeds the result back to MainActivity
 * until its store grid shows that day's three papers. The second test covers a blank keyword and a
 * date range without papers. Both type and tap through the search helper.
 */
package com.cyvalor.eunited.store;

import static com.cyvalor.eunited.testing.StubBackend.bookId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.database.DownloadingDB;
import com.cyvalor.eunited.models.newspaper.Lots;
import com.cyvalor.eunited.testing.StubBackend;
import com.cyvalor.eunited.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J10: a search from the top bar, its result chosen, and the store on that result's date. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        StubBackend.start();
        // ReflectionHelpers.setStaticField writes the static field without the setAccessible steps
        // spelled out in the other tests.
        ReflectionHelpers.setStaticField(DownloadedBookDB.class, "db", null);
        ReflectionHelpers.setStaticField(DownloadingDB.class, "db", null);
    }

    @Test
    public void aChosenResultShowsTheStoreOfItsDate() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.search).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 1400 is the request code the search result must come back with; StoreTest passes the
        // same code to onActivityResult.
        assertEquals(1400, started.requestCode);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        ListView results = search(search, "marathon");
        // await polls because results arrive asynchronously; "marathon" must yield exactly four
        // rows.
        StubBackend.await(() -> results.getCount() == 4);
        int row = 0;
        while (!results.getItemAtPosition(row).toString().contains(date(2))) row++;
        // performItemClick takes a null view, the position and the same number as the row id.
        results.performItemClick(null, row, row);

        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(date(2), result.getStringExtra("date"));
        assertEquals(bookId(2, 1), result.getStringExtra("id"));
        // receiveResult hands the result to MainActivity as onActivityResult would after a real
        // return.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        StubBackend.await(() -> {
            BookGridFragment grid = (BookGridFragment) main.getSupportFragmentManager().findFragmentById(R.id.store_and_lib);
            List<String> shown = new ArrayList<>();
            if (grid instanceof StoreFragment && grid.getView() != null)
                for (Lots lot : grid.shown) shown.add(lot.getID());
            // The store must list the three papers of two days ago, in category order.
            return shown.equals(Arrays.asList(bookId(2, 1), bookId(2, 2), bookId(2, 3)));
        });
        // selectDate is static, so the chosen date is readable without a fragment reference.
        assertEquals(date(2), StoreMainFragmentContainer.selectDate);
    }

    @Test
    public void anEmptyKeywordIsNotSearchedAndADateRangeWithoutPapersFindsNothing() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView message = search.findViewById(R.id.search_message);
        // A keyword of a single space is treated as missing, so no search is sent.
        search(search, " ");
        assertEquals(search.getString(R.string.search_keyword_missing), message.getText().toString());

        for (int button : new int[]{R.id.search_from, R.id.search_to}) {
            search.findViewById(button).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            LocalDate day = LocalDate.now().minusDays(3);
            // DatePickerDialog months are zero-based, hence getMonthValue() - 1.
            picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the picker's callback before the next button is set.
            shadowOf(Looper.getMainLooper()).idle();
        }
        search(search, "marathon");
        // Both ends of the range are three days ago, so no paper matches and the no-result message
        // appears.
        StubBackend.await(() -> message.getText().toString().equals(search.getString(R.string.search_no_result)));
    }

    /** Types the keyword and taps search; returns the result list. */
    private static ListView search(SearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.search_keyword)).setText(keyword);
        search.findViewById(R.id.search_button).performClick();
        // The list is returned before results arrive; callers poll it with await.
        return search.findViewById(R.id.search_results);
    }

    private static String date(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).toString();
    }
}
