/*
 * Drives the reader, the favourites collection and the JSON downloader in Robolectric against the
 * stub server that StubBackend starts, with waits going through StubBackend.await, which runs the
 * main looper until a condition holds. Before each test, setUp resets the server, drops the static
 * DownloadedBookDB helper and registers one member, storing that member's id and email under
 * userID and userName in the "user" preferences. openReader writes a five-page PDF where
 * downloaded papers are kept and records it for that member in the downloadedBook table, then
 * opens the reader on it. What reached the server is read back through backend.favourites.
 */
package com.cyvalor.eunited.ui.activity;

import static com.cyvalor.eunited.testing.StubBackend.bookId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.database.FavoriteDB;
import com.cyvalor.eunited.testing.StubBackend;
import com.cyvalor.eunited.ui.activity.favorite.FavoriteActivity;
import com.cyvalor.eunited.utils.URLHelp;
import com.cyvalor.jsonDownloader.CacheJsonSharePre;
import com.cyvalor.jsonDownloader.JsonDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

/** J7 (bookmarks: online, offline, the sync when the store opens, the collection) and J8 (sharing a page) through the reader and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkAndShareTest {

    private static final String EMAIL = "reader@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Today's paper of lot category 1: per StubBackend.bookId, today's basic ISO date as a number
     * times 100, plus 1.
     */
    private final String paper = bookId(0, 1);
    private StubBackend backend;
    private String custid;

    @Before
    public void setUp() {
        backend = StubBackend.start();
        // Nulls DownloadedBookDB's static db field so a helper left there by an earlier test is
        // not reused in this one.
        ReflectionHelpers.setStaticField(DownloadedBookDB.class, "db", null);
        custid = backend.addUser(EMAIL, "secret", "Ann", "Reader");
        // commit writes synchronously, so the member's id is stored before any activity of the
        // test reads the preferences.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userID", custid).putString("userName", EMAIL).commit();
    }

    @Test
    public void pagesBookmarkedOnlineAndOfflineReachTheServerAndOpenFromTheCollection() throws IOException {
        // the store opens first: nothing to send, the server's (empty) list is fetched
        Robolectric.buildActivity(MainActivity.class).setup();
        // The favourites list URL for this member; its JSON appearing in CacheJsonSharePre shows
        // that the store's opening fetch has finished.
        String list = new URLHelp(app).getBaseURLStore() + app.getString(R.string.url_get_favorite, custid);
        StubBackend.await(() -> CacheJsonSharePre.getCacheData(app, list) != null);
        SinChewMuActivity reader = openReader(paper);
        // The next button moves to page 2, so the bookmark that follows is expected on the server
        // as "paper:2".
        reader.findViewById(R.id.nextButton).performClick();
        reader.findViewById(R.id.favButton).performClick();
        StubBackend.await(() -> backend.favourites(EMAIL).contains(paper + ":2"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline for the second bookmark, on page 3;
        // the network is restored right after the click.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        reader.findViewById(R.id.nextButton).performClick();
        reader.findViewById(R.id.favButton).performClick();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Only page 2 is on the server, so the offline bookmark was kept on the device and not
        // sent.
        assertEquals(Collections.singletonList(paper + ":2"), backend.favourites(EMAIL));

        Robolectric.buildActivity(MainActivity.class).setup();
        // Opening the store again sends the pending bookmark; the wait ends once FavoriteDB holds
        // the row for page "3", after which the server lists both pages in order.
        StubBackend.await(() -> new FavoriteDB(app).getBook(paper, "3").getCount() == 1);
        assertEquals(Arrays.asList(paper + ":2", paper + ":3"), backend.favourites(EMAIL));

        // a bookmark of a paper that is not on the device
        String other = bookId(1, 2);
        // Adds a favourite straight through the API for yesterday's category-2 paper, which
        // openReader never wrote, so the collection gains a row with no PDF on the device.
        backend.get(new URLHelp(app).getAPIURL() + app.getString(R.string.url_add_favorite, other, custid, "1"));
        ListView favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get().findViewById(R.id.favorite_list);
        // Three rows are expected: pages 2 and 3 of today's paper plus the favourite added through
        // the API.
        StubBackend.await(() -> favorites.getCount() == 3);
        // Row 2 is expected to be the paper that is not on the device, which must answer with the
        // favorite_download_first toast rather than open.
        favorites.performItemClick(null, 2, 2);
        assertEquals(app.getString(R.string.favorite_download_first), ShadowToast.getTextOfLatestToast());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        favorites.performItemClick(null, 1, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        SinChewMuActivity atPage = Robolectric.buildActivity(SinChewMuActivity.class, open).setup().get();
        // Row 1 is the page 3 bookmark, and "of 5" comes from the five page objects openReader
        // writes.
        assertEquals("Page 3 of 5", ((TextView) atPage.findViewById(R.id.pageView)).getText().toString());
    }

    @Test
    public void sharingAPageOffersTheServersLinkAndARefusalShowsItsMessage() throws IOException {
        // Shares page 2: the chooser wraps an intent whose text ends with the server's share link,
        // cut from the first "http" onward.
        SinChewMuActivity reader = openReader(paper);
        reader.findViewById(R.id.nextButton).performClick();
        reader.findViewById(R.id.shareButton).performClick();
        StubBackend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        String url = text.substring(text.indexOf("http"));
        assertTrue(url, url.endsWith("reader/share.php?id=" + paper + "&page=2"));
        // get throws unless the link answers 200, so the offered URL must be one the server really
        // serves.
        backend.get(url);

        // the server refuses a paper it does not have
        openReader("1").findViewById(R.id.shareButton).performClick();
        // "1" is not an id that bookId yields for any catalogue paper, so the server refuses and
        // the toast shows its message.
        StubBackend.await(() -> "This page cannot be shared.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aMissingListIsReportedAndAnUnreachableHostFailsOnce() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JsonDownloader missing = new JsonDownloader(host);
        // missing.php is not served; the wait scans every shown dialog for a showing AlertDialog
        // with the file-not-found message, because later dialogs may come on top of it.
        missing.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, new URLHelp(app).getAPIURL() + "missing.php");
        StubBackend.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof AlertDialog
                && app.getString(R.string.dialog_server_file_not_found_message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));

        // A one-element array lets the lambda increment a count from inside the callback.
        int[] failures = {0};
        JsonDownloader unreachable = new JsonDownloader(host);
        unreachable.setResultCallbackFail(() -> failures[0]++);
        // The .invalid top-level domain never resolves, so the request fails without reaching any
        // server; the count must be exactly 1 once the task has finished.
        unreachable.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, "http://no-such-host.invalid/list.php");
        StubBackend.await(() -> unreachable.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(1, failures[0]);
    }

    /** The reader on a five-page PDF of the paper, downloaded for the user as the library keeps it. */
    private SinChewMuActivity openReader(String id) throws IOException {
        String date = LocalDate.now().toString();
        // The layout under the app's external Downloads folder is
        // date/draft/id/Interactive_pdf/id.PDF, which the downloadedBook row below points at
        // through item_date and id.
        File pdf = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), date + "/draft/" + id + "/Interactive_pdf/" + id + ".PDF");
        pdf.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // Minimal PDF text with five page objects; ISO_8859_1 keeps one byte per character.
            out.write(("%PDF-1.4\n" + String.join("", Collections.nCopies(5, "<< /Type /Page >>\n")) + "%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("item_date", date);
        row.put("userID", custid);
        DownloadedBookDB.getInstance(app).getWritableDatabase().insert("downloadedBook", null, row);
        Intent intent = new Intent(app, SinChewMuActivity.class).setData(Uri.parse(pdf.getAbsolutePath())).putExtra("bookID", id);
        return Robolectric.buildActivity(SinChewMuActivity.class, intent).setup().get();
    }
}
