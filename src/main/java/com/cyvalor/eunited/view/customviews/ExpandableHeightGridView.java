/*
 * A GridView that can measure itself to the height of all its rows, plus an abstract item-click
 * handler for newspaper issues that opens, previews, downloads or cancels an issue depending on
 * its category and its processing, downloading and downloaded state. A download begins by fetching
 * the issue's file list with an XmlDownloader. When the list arrives, the callback writes the
 * issue to the downloading, query and downloaded databases and starts DownloadFileService. Running
 * fetches are kept in two static lists at matching indexes, IDs in downloadingBooks and tasks in
 * xmlDownloader, so cancelDownload can find them by ID. Subclasses supply the UI actions for
 * starting, opening, cancelling and purchasing.
 */
package com.cyvalor.eunited.view.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.downloader.PRDownloader;
import com.cyvalor.eunited.R;
import com.cyvalor.eunited.database.DownloadBookCheckSizeDB;
import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.database.DownloadingDB;
import com.cyvalor.eunited.database.DownloadingQueryDB;
import com.cyvalor.eunited.database.ProcessingPDF;
import com.cyvalor.eunited.downloadModule.DownloadFileService;
import com.cyvalor.eunited.downloadModule.ExternalStorageHelper;
import com.cyvalor.eunited.downloadModule.GET;
import com.cyvalor.eunited.downloadModule.downloads.DownloaderUtilities;
import com.cyvalor.eunited.downloadModule.downloads.models.BookDownloadContent;
import com.cyvalor.eunited.downloadModule.downloads.models.BookStatus;
import com.cyvalor.eunited.models.newspaper.Lots;
import com.cyvalor.eunited.models.newspaper.SectionCatogory;
import com.cyvalor.eunited.ui.activity.BaseActivity;
import com.cyvalor.eunited.ui.activity.MainActivity;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.utils.DialogUtilities;
import com.cyvalor.eunited.utils.DownloadUtilities;
import com.cyvalor.eunited.utils.PDFUtilities;
import com.cyvalor.eunited.utils.URLHelp;
import com.cyvalor.jsonDownloader.XmlDownloader;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Expandable height gridview
 */

public class ExpandableHeightGridView extends GridView {

    private static final String TAG = "ExpandableGridView";

    /**
     * IDs of file-list fetches started by getDownloadXmlListAndExecute. Entry i belongs to the
     * task at index i of xmlDownloader, so both lists must be added to and removed from together.
     * Being static, the lists are shared by every grid instance.
     */
    public static ArrayList<String> downloadingBooks = new ArrayList<>();
    public static ArrayList<XmlDownloader> xmlDownloader = new ArrayList<>();
    private static AlertDialog spaceGG;
    /**
     * When true, onMeasure makes the grid as tall as all its rows and writes that height into its
     * layout params.
     */
    boolean expanded = false;
    /**
     * Read by requestDownloadFileList: true fetches only the tapped lot, false fetches every
     * download lot of the lot's section.
     */
    boolean isStore = false;
    ExternalStorageHelper storageHelper = null;
    /**
     * Installed by initSelfTouch and given every touch event before normal GridView handling. When
     * it is null, touches are handled only by GridView.
     */
    private GestureDetector gestureDetector;
    /**
     * Assigned on each item click. askDownloadPreviewVersion logs through it, so onItemClick must
     * run before that method.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public ExpandableHeightGridView(Context context) {
        super(context);
        initExternalStorageHelper(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initExternalStorageHelper(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initExternalStorageHelper(context);
    }


    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    private void initExternalStorageHelper(Context context) {
        storageHelper = ExternalStorageHelper.init(context);
    }

    public void initSelfTouch(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    /**
     * With expanded set, the grid is measured against an AT_MOST spec of MEASURED_SIZE_MASK, so
     * GridView lays out every row instead of stopping at the parent's height. The resulting height
     * is then copied into the layout params, so the parent sees the full size on its next pass.
     * Otherwise GridView measures as usual.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // HACK! TAKE THAT ANDROID!
        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));

            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }


    }

    public void setIsStore(boolean isStore) {
        this.isStore = isStore;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector only observes the event. The result of super decides whether the event is
        // consumed, so scrolling and item clicks keep working.
        if (this.gestureDetector != null) {
            this.gestureDetector.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    public class ABD extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Click listener for a grid whose adapter returns Lots items. As an inner class it uses the
     * enclosing grid's adapter and context. Subclasses implement the abstract UI hooks.
     */
    public abstract class NewsPaperGridViewEventCallBack implements AdapterView.OnItemClickListener {

        /**
         * Branches are tried in this order. An issue with no category is opened directly. One
         * still being turned into a PDF only shows a toast. One found in neither the downloading
         * table nor the query table is opened if the current user owns a copy, is offered as a
         * preview if only a GUEST copy exists, and otherwise is downloaded (subscription edition)
         * or leads to the subscription prompt. Anything already downloading gets the cancel
         * dialog.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
            final Lots book = (Lots) getAdapter().getItem(position);
            DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(getContext());

            DownloadingDB downloadingDB = DownloadingDB.getInstance(getContext());
            DownloadingQueryDB queryDb = new DownloadingQueryDB(getContext());

            // Tested first because every later branch dereferences getLotsCategory().
            boolean hasNoCategory = book.getLotsCategory() == null;


            //firebase
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            // Logged as a select_content event on every tap, before any branch runs.
            Bundle bundle = new Bundle();
            bundle.putString("item_list", "ePaper Listing");
            bundle.putString("content_type", " ePaper");
            bundle.putString("item_name", book.getTitle() + "-" + book.getDate());
            bundle.putString("item_id", book.getID());
            bundle.putString("item_category", book.getTitle());
            bundle.putString("item_brand", "ePaper");
            mFirebaseAnalytics.logEvent("select_content", bundle);

            // Downloaded copies are looked up by book ID plus this user ID, or plus GUEST for
            // preview copies.
            String userID = BaseActivity.currentUser.getUserID();
            if (hasNoCategory) {
                openPDF(book, view);

                // A lot owned by the current user opens as the full version. Any other lot opens
                // as the full version only when no preview copy is on the device.
                if (book.getUserIDForThisLot().equals(BaseActivity.currentUser.getUserID()))
                    openMuPDF(book, true);
                else
                    openMuPDF(book, !BaseActivity.isPreviewVersionDownloaded(getContext(), book));


            } else if (ProcessingPDF.isPdfUnderProcess(getContext(), book.getID())) {
                Toast.makeText(getContext(), R.string.store_book_under_process_text, Toast.LENGTH_SHORT).show();

            } else if (downloadingDB.getBook(book.getID()) == null &&
                    queryDb.getAllQueryBookDownloadList(book.getID()) == null) {

                if (downloadedBookDB.isUserDownloadBook(book.getID(), userID) != null) {
                    //存在
                    openMuPDF(book, true);
                    openPDF(book, view);

                } else if (downloadedBookDB.isUserDownloadBook(book.getID(), "GUEST") != null) {
                    //for guest read preview
                    askViewPreviewVersion(book, view);

                } else {//not download
                    // The edition's subscription key decides between a full-version download and
                    // the subscription prompt.
                    if (book.getLotsCategory().getSectionCatogory().getEditionParent().getEditionSubKey()) {
                        //full version
                        if (DownloaderUtilities.cancelContains(book.getID(), getContext())) {
                            // A stale cancel mark for this ID is removed before downloading again.
                            // Without this step, the earlier cancel could affect the new download.
                            DownloaderUtilities.removeFromCancel(book.getID());
                        }

                        boolean isFullVersion = book.getLotsCategory().getSectionCatogory().getEditionParent().getEditionSubKey();

                        // The cast requires the grid's context to be a BaseActivity.
                        if (!((BaseActivity) getContext()).isNetworkAvailable())
                            showNoInternetError();
                        else {
                            //check space
                            DownloadBookCheckSizeDB.getInstance(getContext())
                                    .updateBook(book, hasNoCategory, "GUEST");
                            // The size-check row written just above is deleted by the XML
                            // callbacks, either on failure or when the file list arrives. The
                            // download starts only when space suffices: the subclass hook runs
                            // first, then the file list is requested for the lot or its whole
                            // section, depending on isStore.
                            if (DownloadUtilities.isSpaceEnoughToDownload(getContext(), book, isFullVersion)) {
                                //download book
                                startDownloadPDF(book, view);
                                requestDownloadFileList(isStore, book);
                            }
                        }
                    } else {
                        askDownloadPreviewVersion(book, view);
                    }
                }
            } else
                showCancelDownload(book, view);

            // Closed once the chosen branch has run. Work that happens later, through dialog
            // buttons or XML results, opens its own database handles.
            downloadedBookDB.close();
            queryDb.close();
            downloadingDB.close();
        }


        /**
         * Logs a popup_show event through the analytics instance set in onItemClick, then shows
         * the subscription dialog from AppUtils.
         */
        private void askDownloadPreviewVersion(final Lots book, final View view) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {

                        default:
                            break;

                        case AlertDialog.BUTTON_NEUTRAL:
                            purchasePDF(book, view);
                            break;
                    }
                }
            };
            Bundle bundle1 = new Bundle();
            bundle1.putString("item_list", "Star Newsstand Subscription Alert");
            mFirebaseAnalytics.logEvent("popup_show", bundle1);
            AppUtils.INSTANCE.subscribeDialogAndRedirect(getContext());
        }

        /**
         * One-button dialog whose neutral OK only dismisses it.
         */
        public void showNoInternetError() {
            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setTitle(R.string.dialog_noInternet_title);
            alertDialog.setMessage(getContext().getString(R.string.dialog_noInternet_message));
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }

        /**
         * Shown when only the GUEST copy exists. Preview opens it as the non-full version and
         * Cancel does nothing. The neutral button re-downloads the full version for subscription
         * editions and calls purchasePDF otherwise. The message and the neutral label follow the
         * same subscription test.
         */
        private void askViewPreviewVersion(final Lots book, final View view) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {

                        default:
                            break;

                        case AlertDialog.BUTTON_NEGATIVE:
                            break;

                        case AlertDialog.BUTTON_POSITIVE:
                            openMuPDF(book, false);
                            break;

                        case AlertDialog.BUTTON_NEUTRAL:

                            // Evaluated again at click time, so the action matches the label
                            // chosen when the dialog was built, as long as the edition data has
                            // not changed.
                            if (book.getLotsCategory().getSectionCatogory().getEditionParent().getEditionSubKey()) {
                                startDownloadPDF(book, view);
                                requestDownloadFileList(isStore, book);
                            } else {
                                purchasePDF(book, view);
                            }
                            break;

                    }

                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            String message;

            if (book.getLotsCategory().getSectionCatogory().getEditionParent().getEditionSubKey()) {
                message = (getContext()).getString(R.string.store_redownload_full_version_message_text);
                builder.setNeutralButton(R.string.store_redownload_button_text, listener);
            } else {
                message = getContext().getString(R.string.store_already_download_preview_message_text);
                builder.setNeutralButton(R.string.store_buy_button_text, listener);
            }
            builder.setMessage(message);
            builder.setPositiveButton(R.string.store_preview_button_text, listener);
            builder.setNegativeButton(R.string.dialog_cancel, listener);

            builder.show();
        }

        /**
         * Yes cancels in a fixed order: cancelDownload stops the fetches and downloads,
         * updateStore is broadcast with the ID, then the subclass resets the view. No leaves the
         * download running.
         */
        private void showCancelDownload(Lots book, View view) {
            DialogUtilities.showTwoButtonDialog(
                    getContext(),
                    "取消",
                    BaseActivity.mContext.getString(R.string.store_stop_download_message_text),
                    new DialogUtilities.TwoButtonCallback() {
                        @Override
                        public void onYesClicked() {
                            cancelDownload(book);
                            Intent finishDown = new Intent("updateStore");
                            finishDown.putExtra("finishID", book.getID());
                            BaseActivity.mContext.sendBroadcast(finishDown);
                            cancelDownloadPDF(book, view);
                        }

                        @Override
                        public void onNoClicked() {
                        }
                    });
        }

        /**
         * For example, with isStore false and a section holding three download lots, three
         * separate file-list fetches start.
         */
        private void requestDownloadFileList(boolean onlyThisLot, Lots book) {
            if (onlyThisLot) {
                requestDownloadFileList(book, book.getLotsCategory().isNight());
            } else {
                requestDownloadFileList(book.getLotsCategory().getSectionCatogory(), book.getLotsCategory().isNight());
            }

        }


        private void requestDownloadFileList(Lots book, boolean isNight) {
            getDownloadXmlListAndExecute(book);
        }

        private void requestDownloadFileList(SectionCatogory sectionCatogory, boolean isNight) {
            // The lots are copied into a new list, then each lot gets its own XmlDownloader. Each
            // fetch adds one entry to both static lists.
            ArrayList<Lots> lots = new ArrayList<Lots>();
            lots.addAll(sectionCatogory.getAllDownloadLots(isNight));

            for (int i = 0; i < lots.size(); i++) {
                getDownloadXmlListAndExecute(lots.get(i));
            }
        }

        /**
         * Records the ID in the DownloadPeddingList preferences set, then starts the file-list
         * fetch. The success callback fills the databases and starts the download service. The ID
         * and the task are appended to the static lists at the same index after execution begins.
         */
        private void getDownloadXmlListAndExecute(final Lots book) {
            final SharedPreferences preferences = getContext().getSharedPreferences("DownloadPeddingList", Context.MODE_PRIVATE);
            // The set returned by getStringSet must not be modified, so it is copied into a new
            // HashSet before the ID is added and the set is written back.
            Set<String> set = new HashSet<String>(preferences.getStringSet("tempSet", new HashSet<String>()));
            set.add(book.getID());
            preferences.edit().putStringSet("tempSet", set).apply();
            XmlDownloader mXMLDownloader = new XmlDownloader();
            mXMLDownloader.setXmlDownloaderCallBackFail(new XmlDownloader.XmlDownloaderCallBackFail() {
                @Override
                public void onFinshDownloadFail(String downLoadState) {
                    // Only XML_DOWNLOAD_STATE_FAIL is handled. The size-check row is dropped, an
                    // error dialog is shown, and updateStore is broadcast with the ID as finishID.
                    if (downLoadState.equals(XmlDownloader.XML_DOWNLOAD_STATE_FAIL)) {
                        DownloadBookCheckSizeDB.getInstance(getContext()).deleteBook(book.getID());
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.store_requestXML_file_list_fail_title_text);
                        builder.setMessage("请检查您的网线，稍后再试");
                        builder.setPositiveButton(R.string.dialog_ok, null);
                        builder.show();
                        Intent finishDown = new Intent("updateStore");
                        finishDown.putExtra("finishID", book.getID());
                        getContext().sendBroadcast(finishDown);
                    }
                }
            });

            // Read once, so both callbacks and the request URL use the same edition value. The URL
            // receives its negation as the second format argument.
            final boolean isFullVersion = book.getLotsCategory().getSectionCatogory().getEditionParent().getEditionSubKey();
            mXMLDownloader.setXmlDownloaderCallBack(new XmlDownloader.XmlDownloaderCallBack() {
                @Override
                public void onFinshDownload(HashMap<String, ArrayList<String>> mappedURLs) {
                    // Results for an ID that is in cancelIds are dropped. In that case no database
                    // is written and no service is started.
                    if (DownloaderUtilities.cancelIds.contains(book.getID()))
                        return;
                    DownloadingDB downloadingDb = DownloadingDB.getInstance(getContext());
                    downloadingDb.storeBookOnClick(book, 0L, isFullVersion);
                    downloadingDb.close();
                    Intent progressIntent = new Intent("com.cyvalor.eunited.donwloadProgressReceiver");
                    getContext().sendBroadcast(progressIntent);

                    Intent intent = new Intent(getContext(), DownloadFileService.class);
                    // The download URL is the base download URL formatted with the book ID. The
                    // casts require the context to be a MainActivity.
                    intent.putExtra("dlURL", ((BaseActivity) getContext()).formatString(((MainActivity) getContext()).getSinChewURL().getBaseDownloadURL(), new String[]{book.getID()}));
                    intent.putExtra(DownloadFileService.DOWNLOAD_BOOK_ID, book.getID());
                    intent.putExtra(DownloadFileService.DOWNLOAD_BOOK_SIZE, book.getTotalFileSize());

                    // When the file list is null, no item count is sent. The folder extra takes
                    // the first folder entry.
                    ArrayList<String> mUrls = mappedURLs.get("file");
                    intent.putStringArrayListExtra("mUrls", mUrls);
                    if (mUrls != null)
                        intent.putExtra("downloadItemCount", Integer.toString(mUrls.size()));
                    if (mappedURLs.get("folder") != null)
                        intent.putExtra("folder", mappedURLs.get("folder").get(0));
                    intent.putExtra("releaseDate", book.getReleaseDate());
                    intent.putExtra("bundle", book.getLotsBundle());

                    getContext().startService(intent);

                    DownloadingQueryDB queryDb = new DownloadingQueryDB(getContext());
                    // Stores one query row per file URL, each with the first folder entry. This
                    // loop reads both the file key and the folder key directly from the map.
                    for (int i = 0; i < mappedURLs.get("file").size(); i++) {
                        URLHelp helpURL = new URLHelp(getContext());
                        queryDb.storeBookInQuerry(book.getID(), mappedURLs.get("folder").get(0), helpURL.getBaseDownloadURL(), mappedURLs.get("file").get(i), book.getReleaseDate(), isFullVersion);
                    }
                    queryDb.close();

                    DownloadedBookDB downloadedDb = DownloadedBookDB.getInstance(getContext());
                    String userID;
                    // Full-version downloads are recorded under the current user and previews
                    // under GUEST, matching the lookups in onItemClick.
                    if (isFullVersion)
                        userID = BaseActivity.currentUser.getUserID();
                    else userID = "GUEST";

                    DownloadBookCheckSizeDB.getInstance(getContext())
                            .deleteBook(book.getID());
                    downloadedDb.updateBook(book, true, userID);
                    downloadedDb.close();
                }
            });
            // Runs on the shared thread pool, so several issues can fetch at once. The request URL
            // is the store base URL joined with the url_requestdownloadXML format, filled with the
            // ID and !isFullVersion.
            mXMLDownloader.executeOnExecutor(XmlDownloader.THREAD_POOL_EXECUTOR,
                    String.format(((MainActivity) getContext()).getSinChewURL().getBaseURLStore() +
                                    getContext().getString(R.string.url_requestdownloadXML),
                            book.getID(), !isFullVersion));
            // Appended together so the indexes stay aligned for cancelDownload.
            downloadingBooks.add(book.getID());
            xmlDownloader.add(mXMLDownloader);

        }

        public abstract void DownloadingPDF(Lots book, View view);

        /**
         * Called before the file list is requested, both from a tap and from the re-download
         * button.
         */
        public abstract void startDownloadPDF(Lots book, View view);

        /**
         * Called for issues without a category and for issues the current user already has.
         */
        public abstract void openPDF(Lots book, View view);

        /**
         * Called last in the cancel confirmation, after cancelDownload.
         */
        public abstract void cancelDownloadPDF(Lots book, View view);

        /**
         * Called from the buy button of the preview dialog.
         */
        public abstract void purchasePDF(Lots book, View view);

        /**
         * Delegates to PDFUtilities with the last argument fixed to true, and returns its result.
         */
        public boolean openMuPDF(Lots book, boolean isFullVersion) {
            return PDFUtilities.openMuPDF(getContext(), book, isFullVersion, true);
        }


    }


    /**
     * Stops an issue at each stage. It marks the ID as cancelled and cancels and removes every
     * matching XML fetch. Unless the PDF is still being processed, it then cancels the issue's
     * PRDownloader requests, calls GET.stopDownload and broadcasts updateStore.
     */
    private void cancelDownload(Lots book) {
        DownloaderUtilities.addToCancel(book.getID(), getContext());
        for (int i = 0; i < downloadingBooks.size(); i++) {
            if (downloadingBooks.get(i).equals(book.getID())) {
                xmlDownloader.get(i).cancel(true);
                try {
                    downloadingBooks.remove(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    xmlDownloader.remove(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // the next entry has moved into i
                i--;
            }
        }
        DownloadingQueryDB queryDb = new DownloadingQueryDB(getContext());

        // While the PDF is being processed, only the toast is shown. The PRDownloader cancels,
        // GET.stopDownload and the broadcast are skipped, though the XML fetches above are already
        // cancelled.
        boolean uPDF = ProcessingPDF.isPdfUnderProcess(getContext(),book.getID());
        if (uPDF) {
            Toast.makeText(getContext(), R.string.store_book_under_process_text, Toast.LENGTH_SHORT).show();
            queryDb.close();
            return;
        }

        queryDb.close();

        try {

            for (BookStatus bs : DownloaderUtilities.bookStatus) {
                // Each content entry of the issue's status holds a PRDownloader ID. Every entry is
                // cancelled before the status is removed from bookStatus.
                if (bs.getBookId().equals(book.getID())) {
                    for (BookDownloadContent c : bs.getContent()) {
                        PRDownloader.cancel(c.getDownloadId());
                    }
                    DownloaderUtilities.bookStatus.remove(bs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GET.stopDownload(book);
        Intent finishDown = new Intent("updateStore");
        finishDown.putExtra("finishID", book.getID());
        BaseActivity.mContext.sendBroadcast(finishDown);

    }
}
