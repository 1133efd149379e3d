/*
 * Drives MainActivity's store grid against StubBackend. It checks that tapping a paper starts
 * DownloadFileService, that the service fetches, encrypts and records the paper's files, and that
 * tapping a downloaded paper opens SinChewMuActivity, or WebViewPDFActivity when the simple-reader
 * toggle is set. Most tests run in the same order: subscriberOpensStore signs a user in and waits
 * for the grid, download taps and runs the started service by hand, awaitDownloadEnded waits for
 * the download tables to empty, and then tap and started check which reader was launched. Other
 * tests cover cancelling, the queue task, failure states and progress reporting.
 */
package com.cyvalor.eunited.downloadModule;

import static com.cyvalor.eunited.testing.StubBackend.bookId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.database.DownloadBookCheckSizeDB;
import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.database.DownloadingDB;
import com.cyvalor.eunited.database.DownloadingQueryDB;
import com.cyvalor.eunited.database.ProcessingPDF;
import com.cyvalor.eunited.downloadModule.downloads.DownloaderUtilities;
import com.cyvalor.eunited.downloadModule.downloads.models.BookDownloadContent;
import com.cyvalor.eunited.downloadModule.downloads.models.BookStatus;
import com.cyvalor.eunited.models.newspaper.Lots;
import com.cyvalor.eunited.testing.StubBackend;
import com.cyvalor.eunited.ui.activity.MainActivity;
import com.cyvalor.eunited.ui.activity.SinChewMuActivity;
import com.cyvalor.eunited.ui.activity.webviewpdf.WebViewPDFActivity;
import com.cyvalor.eunited.utils.DownloadUtilities;
import com.cyvalor.eunited.utils.PDFUtilities;
import com.cyvalor.eunited.utils.URLHelp;
import com.cyvalor.eunited.view.customviews.ExpandableHeightGridView;
import com.cyvalor.jsonDownloader.XmlDownloader;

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
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J5 (a tap in the store downloads a paper) and J6 (a downloaded paper opens in the reader), through MainActivity and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAndReadTest {

    private static final String EMAIL = "reader@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private final String paper = bookId(0, 1);
    private StubBackend backend;
    private MainActivity activity;
    /**
     * Set by subscriberOpensStore; it stays null in tests that never sign a user in.
     */
    private String custid;

    @Before
    public void setUp() {
        backend = StubBackend.start();
        // Singletons and download lists would outlive the application of an earlier test.
        for (Class<?> type : new Class<?>[]{DownloadedBookDB.class, DownloadingDB.class, DownloadBookCheckSizeDB.class})
            ReflectionHelpers.setStaticField(type, "db", null);
        ReflectionHelpers.setStaticField(ProcessingPDF.class, "processingPDFList", null);
        // These static lists hold per-book download state for the whole process and are emptied in
        // place.
        DownloaderUtilities.cancelIds.clear();
        DownloaderUtilities.bookStatus.clear();
        ExpandableHeightGridView.downloadingBooks.clear();
        ExpandableHeightGridView.xmlDownloader.clear();
    }

    @Test
    public void aSubscriberTapsAPaperAndItsFilesAreFetchedEncryptedAndRecorded() {
        subscriberOpensStore();
        download(paper);
        // The paper's files come in parallel: the PDF can be encrypted before the cover is in.
        awaitDownloadEnded(paper);
        // Once the download has ended, the cover image must be on disk and the downloaded-book
        // record must be kept under this user's id.
        assertTrue(file(paper, "Interactive_pdf/cover.png").exists());
        assertNotNull(DownloadedBookDB.getInstance(app).isUserDownloadBook(paper, custid));
    }

    @Test
    public void aDownloadedPaperOpensInTheReaderOnItsDecryptedPdfAndInTheSimpleReaderWhenSet() {
        subscriberOpensStore();
        download(paper);
        awaitDownloadEnded(paper);
        tap(paper);
        Intent reader = started(SinChewMuActivity.class);
        SinChewMuActivity mu = Robolectric.buildActivity(SinChewMuActivity.class, reader).setup().get();
        // The page counter shows the reader opened the decrypted PDF and counted its six pages.
        assertEquals("Page 1 of 6", ((TextView) mu.findViewById(R.id.pageView)).getText().toString());

        // commit writes the toggle before the next tap reads it.
        app.getSharedPreferences("toggles", Context.MODE_PRIVATE).edit().putBoolean("useSimpleReader", true).commit();
        tap(paper);
        WebViewPDFActivity simple = Robolectric.buildActivity(WebViewPDFActivity.class, started(WebViewPDFActivity.class)).setup().get();
        WebView page = (WebView) ((ViewGroup) simple.findViewById(android.R.id.content)).getChildAt(0);
        // The simple reader must load, as a file URI, the same PDF path the full reader was given.
        assertEquals(Uri.fromFile(new File(reader.getData().getPath())).toString(), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aPaperThatFailsToDecryptIsDecryptedAgainOnTheNextOpen() throws Exception {
        subscriberOpensStore();
        download(paper);
        awaitDownloadEnded(paper);
        Path sc = file(paper, "Interactive_pdf/" + paper + ".sc").toPath();
        byte[] whole = Files.readAllBytes(sc);
        // Halving the encrypted file, for example from 1,000 bytes to 500, makes decryption fail,
        // so the tap starts no reader.
        Files.write(sc, Arrays.copyOf(whole, whole.length / 2));
        tap(paper);
        assertNull(started(SinChewMuActivity.class));
        // After the bytes are restored, tapping again must open the reader, so a failed decryption
        // is not remembered.
        Files.write(sc, whole);
        tap(paper);
        SinChewMuActivity mu = Robolectric.buildActivity(SinChewMuActivity.class, started(SinChewMuActivity.class)).setup().get();
        assertEquals("Page 1 of 6", ((TextView) mu.findViewById(R.id.pageView)).getText().toString());
    }

    @Test
    public void aPreviewOpensOnItsOwnDecryptedPdf() throws Exception {
        subscriberOpensStore();
        download(paper);
        awaitDownloadEnded(paper);
        File preview = file(paper, "preview/" + paper + ".sc");
        preview.getParentFile().mkdirs();
        // The preview is a copy of the full paper's encrypted file, placed under preview/.
        Files.copy(file(paper, "Interactive_pdf/" + paper + ".sc").toPath(), preview.toPath());
        assertTrue(PDFUtilities.openMuPDF(activity, (Lots) grid().getAdapter().getItem(position(paper)), false, true));
        File opened = new File(started(SinChewMuActivity.class).getData().getPath());
        // The reader must get the preview's own decrypted PDF, beside its .sc file.
        assertTrue(opened.getPath().endsWith("/preview/" + paper + ".PDF") && opened.exists());
        assertFalse("the full paper's cache is not taken", new File(opened.getParentFile().getParentFile(), "Interactive_pdf/" + paper + ".PDF").exists());
    }

    @Test
    public void aGuestsFreePaperIsKeptUnderGuestAndOpeningItAsksToLogIn() {
        String free = bookId(0, 4);
        // openStore alone signs nobody in, so the paper is downloaded as a guest.
        openStore();
        download(free);
        // The GUEST record already exists before the download tables have emptied.
        assertNotNull(DownloadedBookDB.getInstance(app).isUserDownloadBook(free, "GUEST"));
        awaitDownloadEnded(free);
        tap(free);
        // Tapping the paper shows the login dialog instead of starting a reader.
        assertEquals("登录后阅读", dialogTitle());
        assertNull(started(SinChewMuActivity.class));
    }

    @Test
    public void aPaperUnderProcessingOrLargerThanTheFreeSpaceIsNotRequested() {
        subscriberOpensStore();
        ProcessingPDF.insertPDFUnderProcess(app, paper);
        tap(paper);
        assertEquals(app.getString(R.string.store_book_under_process_text), ShadowToast.getTextOfLatestToast());
        // With the processing mark cleared, storage is the only remaining reason for a refusal in
        // the second half of the test.
        ProcessingPDF.removePDFUnderProcess(app, paper);

        // The papers go to a chosen folder that is gone (a removed card): nothing is free there.
        app.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE).edit()
                .putString("use_external_storage", ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)
                .putString("external_storage_path", new File(app.getCacheDir(), "gone").getPath()).commit();
        tap(paper);
        // The refusal dialog appears, and neither the grid's downloading list nor DownloadingDB
        // records the paper.
        assertEquals("Unable to download", dialogTitle());
        assertTrue(ExpandableHeightGridView.downloadingBooks.isEmpty());
        assertNull(DownloadingDB.getInstance(app).getBook(paper));
    }

    @Test
    public void cancellingADownloadDropsItsRecordsAndItsServiceThenFetchesNothing() {
        subscriberOpensStore();
        tap(paper);
        Intent service = awaitDownloadService();
        // A second tap on a paper that is still downloading opens the cancel dialog, and YesButton
        // confirms it.
        tap(paper);
        ShadowDialog.getLatestDialog().findViewById(R.id.YesButton).performClick();
        assertNull(DownloadingDB.getInstance(app).getBook(paper));
        assertNull(new DownloadingQueryDB(app).getAllQueryBookDownloadList(paper));
        assertNull(DownloadedBookDB.getInstance(app).isUserDownloadBook(paper, custid));

        // The service started by the first tap runs only after the cancel, and it must stop itself
        // without creating the paper's folder.
        DownloadFileService running = Robolectric.buildService(DownloadFileService.class, service).create().startCommand(0, 1).get();
        StubBackend.await(() -> shadowOf(running).isStoppedBySelf());
        assertFalse(file(paper, "Interactive_pdf").exists());
        assertNull(DownloadingDB.getInstance(app).getBook(paper));
    }

    @Test
    public void aQueuedPaperGoesToTheDownloadServiceWithItsIdSizeAndEveryFile() {
        subscriberOpensStore();
        Lots lot = (Lots) grid().getAdapter().getItem(position(paper));
        DownloadingQueryDB queue = queue("Interactive_pdf/" + paper + ".PDF", "Interactive_pdf/cover.png");

        // AddDownloadItemTask turns the queued rows into a start of DownloadFileService that
        // carries the paper's id and total size.
        new AddDownloadItemTask(app).execute();
        Intent service = awaitDownloadService();
        assertEquals(paper, service.getStringExtra(DownloadFileService.DOWNLOAD_BOOK_ID));
        assertEquals(lot.getTotalFileSize(), service.getStringExtra(DownloadFileService.DOWNLOAD_BOOK_SIZE));
        // The task empties the queue on its own thread after starting the service.
        StubBackend.await(() -> queue.getAllQueryBookNoRepeat() == null);
        Robolectric.buildService(DownloadFileService.class, service).create().startCommand(0, 1);
        // Running that service fetches both queued files, with the PDF arriving as its encrypted
        // .sc.
        StubBackend.await(() -> file(paper, "Interactive_pdf/" + paper + ".sc").exists() && file(paper, "Interactive_pdf/cover.png").exists());
    }

    @Test
    public void aFileTheServerDoesNotHaveEndsItsBooksDownload() {
        subscriberOpensStore();
        // The server lacks missing.jpg. The book must end with its status, downloading and
        // downloaded records gone, and with a finishID broadcast for it.
        queue("Interactive_pdf/" + paper + ".PDF", "Interactive_pdf/missing.jpg");
        new AddDownloadItemTask(app).execute();
        Robolectric.buildService(DownloadFileService.class, awaitDownloadService()).create().startCommand(0, 1);
        StubBackend.await(() -> DownloaderUtilities.bookStatus.isEmpty() && DownloadingDB.getInstance(app).getBook(paper) == null
                && DownloadedBookDB.getInstance(app).isUserDownloadBook(paper, custid) == null);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> paper.equals(i.getStringExtra("finishID"))));
    }

    @Test
    public void aBookThatFailsToStartDoesNotHoldUpTheNextOne() {
        subscriberOpensStore();
        tap(paper);
        Intent service = awaitDownloadService();
        // This is a copy of the real start with an empty size. The first start command gets it,
        // and the second, with start id 2, gets the real intent; the paper must still arrive.
        Intent sizeless = new Intent(service).putExtra(DownloadFileService.DOWNLOAD_BOOK_SIZE, "");
        DownloadFileService running = Robolectric.buildService(DownloadFileService.class, sizeless).create().startCommand(0, 1).get();
        running.onStartCommand(service, 0, 2);
        StubBackend.await(() -> file(paper, "Interactive_pdf/" + paper + ".sc").exists());
    }

    @Test
    public void withEncryptionOffAPaperStaysAPlainPdfAndOpensAsOne() {
        // With download_encrypt set to true, the service must leave the PDF plain: no .sc appears
        // and the reader opens the .PDF path.
        app.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE).edit().putBoolean("download_encrypt", true).commit();
        subscriberOpensStore();
        tap(paper);
        Robolectric.buildService(DownloadFileService.class, awaitDownloadService()).create().startCommand(0, 1);
        File pdf = file(paper, "Interactive_pdf/" + paper + ".PDF");
        StubBackend.await(pdf::exists);
        awaitDownloadEnded(paper);
        // the PDF's processing runs on AsyncTask's serial executor, ahead of this marker
        boolean[] processed = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> processed[0] = true);
        StubBackend.await(() -> processed[0]);
        // Only after the marker has run can the missing .sc be taken as final.
        assertFalse(file(paper, "Interactive_pdf/" + paper + ".sc").exists());
        tap(paper);
        assertEquals(pdf.getPath(), started(SinChewMuActivity.class).getData().getPath());
    }

    @Test
    public void theProgressTrackerReportsABookWithNothingQueuedAndNoFolderYet() {
        subscriberOpensStore();
        Lots lot = (Lots) grid().getAdapter().getItem(position(paper));
        // The paper is recorded as both downloaded and downloading, but nothing is queued and no
        // folder exists.
        DownloadedBookDB.getInstance(app).updateBook(lot, true, custid);
        DownloadingDB.getInstance(app).storeBookOnClick(lot, 5L, true);
        List<String> reported = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported.add(intent.getStringExtra("com.cyvalor.eunited.updateBookID"));
            }
        }, new IntentFilter(MainActivity.UPDATE_PROGRESS_RECEIVER));
        // The tracker must broadcast an update naming the paper. Once the paper leaves
        // DownloadingDB, the test waits for activity.downloadProgressUpdateThread to become null.
        new DownloadUtilities().initDownloadProgressTracker(activity);
        StubBackend.await(() -> reported.contains(paper));
        DownloadingDB.getInstance(app).removeBook(paper);
        StubBackend.await(() -> activity.downloadProgressUpdateThread == null);
    }

    @Test
    public void aBooksProgressByIdIsItsBytesOverItsWholeSize() {
        BookStatus status = new BookStatus(paper);
        status.setTotalSize(200);
        BookDownloadContent content = new BookDownloadContent(paper + ".PDF");
        content.setDownloadedSize(50);
        status.addContent(content);
        DownloaderUtilities.bookStatus.add(status);
        // 50 of 200 bytes gives exactly 25.0 percent, and looking the book up by id gives the same
        // value as passing the book itself.
        assertEquals(25.0, DownloaderUtilities.getPercentage(paper), 0);
        assertEquals(DownloaderUtilities.getPercentage(status), DownloaderUtilities.getPercentage(paper), 0);
    }

    @Test
    public void aFileListTheServerDoesNotHaveEndsInTheFailState() {
        List<String> states = new ArrayList<>();
        XmlDownloader downloader = new XmlDownloader();
        // states::add fits XmlDownloaderCallBackFail and collects each failure state it is given.
        downloader.setXmlDownloaderCallBackFail(states::add);
        // The backend has no file list for issue "1", so the task must report
        // XML_DOWNLOAD_STATE_FAIL.
        downloader.executeOnExecutor(XmlDownloader.THREAD_POOL_EXECUTOR,
                new URLHelp(app).getBaseURLStore() + app.getString(R.string.url_requestdownloadXML, "1", false));
        StubBackend.await(() -> !states.isEmpty());
        assertEquals(XmlDownloader.XML_DOWNLOAD_STATE_FAIL, states.get(0));
    }

    private void subscriberOpensStore() {
        // addUser returns the new account's customer id, which is kept in custid for later record
        // lookups.
        custid = backend.addUser(EMAIL, "secret", "Ann", "Reader");
        backend.subscribe(EMAIL, "11", 30);
        // The store reads the signed-in account from these "user" preferences.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userID", custid).putString("userName", EMAIL).commit();
        openStore();
    }

    /** Starts the main screen and waits for today's papers in the store. */
    private void openStore() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Today's papers count as loaded once bookId(0, 4) is in the grid; until then position
        // returns -1.
        StubBackend.await(() -> position(bookId(0, 4)) >= 0);
    }

    /** Taps the paper, runs the download service the tap starts and waits for the encrypted paper alone. */
    private void download(String id) {
        tap(id);
        // Robolectric only records the service start, so the test builds and runs
        // DownloadFileService itself.
        Intent service = awaitDownloadService();
        assertEquals(id, service.getStringExtra(DownloadFileService.DOWNLOAD_BOOK_ID));
        Robolectric.buildService(DownloadFileService.class, service).create().startCommand(0, 1);
        // The download is done when the .sc exists and the plain .PDF is gone, meaning the
        // encrypted copy has replaced it.
        StubBackend.await(() -> file(id, "Interactive_pdf/" + id + ".sc").exists() && !file(id, "Interactive_pdf/" + id + ".PDF").exists());
    }

    /** Queues the paper's files in DownloadingQueryDB and records it as downloaded, as the store does. */
    private DownloadingQueryDB queue(String... names) {
        Lots lot = (Lots) grid().getAdapter().getItem(position(paper));
        DownloadingQueryDB queue = new DownloadingQueryDB(app);
        for (String name : names)
            queue.storeBookInQuerry(paper, "/draft/" + paper + "/", new URLHelp(app).getBaseDownloadURL(), name, lot.getReleaseDate(), true);
        DownloadedBookDB.getInstance(app).updateBook(lot, true, custid);
        return queue;
    }

    private void awaitDownloadEnded(String id) {
        // A download has ended once neither DownloadingDB nor the query queue holds a row for the
        // book.
        StubBackend.await(() -> DownloadingDB.getInstance(app).getBook(id) == null
                && new DownloadingQueryDB(app).getAllQueryBookDownloadList(id) == null);
    }

    private Intent awaitDownloadService() {
        Intent[] found = new Intent[1];
        StubBackend.await(() -> {
            // Each poll consumes one started-service intent, so starts of other services are
            // skipped for good. The one-element array lets the lambda hand back the result.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getComponent().getClassName().equals(DownloadFileService.class.getName()))
                found[0] = started;
            return found[0] != null;
        });
        return found[0];
    }

    /** The next activity started of that type, or null; other starts are passed over. */
    private Intent started(Class<?> type) {
        // Intents this loop passes over are gone for later calls, and intents with no component
        // are skipped.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        return null;
    }

    private ExpandableHeightGridView grid() {
        Fragment store = activity.getSupportFragmentManager().findFragmentById(R.id.store_and_lib);
        // Null until the store fragment has built its view.
        return store == null || store.getView() == null ? null : store.getView().findViewById(R.id.store_grid);
    }

    private int position(String id) {
        for (int i = 0; grid() != null && i < grid().getAdapter().getCount(); i++)
            if (((Lots) grid().getAdapter().getItem(i)).getID().equals(id)) return i;
        return -1;
    }

    private void tap(String id) {
        grid().performItemClick(null, position(id), position(id));
    }

    private String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TitleTextView)).getText().toString();
    }

    private File file(String id, String name) {
        // Paths take the form <storage root>/<today as yyyy-MM-dd>/draft/<id>/<name>.
        return new File(ExternalStorageHelper.init(app).getStoragePath(), LocalDate.now() + "/draft/" + id + "/" + name);
    }
}
