/*
 * Shows papers in a grid and works out each cell's download state whenever the cell is bound, from
 * an in-memory progress map and three databases. A subclass's load() fetches the papers and passes
 * them to show(), which replaces the list and the empty text. The grid's own tap callbacks, and
 * the progress, finish, menu and refresh broadcasts, update the map or the list and then redraw.
 * The receivers are registered in onResume and removed in onPause.
 */
package com.cyvalor.eunited.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.cyvalor.eunited.R;
import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.database.DownloadingDB;
import com.cyvalor.eunited.database.DownloadingQueryDB;
import com.cyvalor.eunited.downloadModule.ExternalStorageHelper;
import com.cyvalor.eunited.models.newspaper.Lots;
import com.cyvalor.eunited.ui.activity.BaseActivity;
import com.cyvalor.eunited.ui.activity.MainActivity;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.view.customviews.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The grid of papers that the store and the library share: cover, title, date and download state
 * per cell. A tap runs the grid's own open/download/cancel flow. It follows the store menu (download
 * all, delete mode, refresh) and the download progress and end broadcasts while it is shown.
 */
public abstract class BookGridFragment extends Fragment {

    /**
     * Ordered so that state >= PREVIEW means a copy, preview or full, is on the device; getView
     * relies on that for the delete button.
     */
    private static final int NOT_DOWNLOADED = 0, DOWNLOADING = 1, PREVIEW = 2, FULL = 3;

    /**
     * The papers now in the grid, in adapter order. show() replaces the contents, and downloadAll
     * walks it by the same positions the grid reports.
     */
    protected final ArrayList<Lots> shown = new ArrayList<>();
    /** Percent done of the downloads started or reported while this grid was shown, by book id. */
    private final HashMap<String, Integer> progress = new HashMap<>();
    protected ExpandableHeightGridView grid;
    /**
     * Kept so that downloadAll can drive the same tap flow as a user's tap.
     */
    private ExpandableHeightGridView.NewsPaperGridViewEventCallBack callBack;
    private TextView empty;
    /**
     * A format string that takes the book id; it builds the thumbnail URLs of store lots.
     */
    private String baseUrl;
    /**
     * The "delete" preferences file. Its "deleteList" flag is the delete mode: the store menu
     * toggles it and each cell bind reads it.
     */
    private SharedPreferences deletePreferences;

    /** Loads the papers and hands them to show(). */
    protected abstract void load();

    /** A book was downloaded, cancelled or deleted. */
    protected void changed() {
        // The base version only redraws. state() rereads the databases for each cell, so the
        // redraw alone picks up the change.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.store_grid_fragment, container, false);
        // The host must be a BaseActivity. Read here so the value is set before load() can bind
        // any cell.
        baseUrl = ((BaseActivity) getActivity()).getSinChewURL().getBaseDownloadURL();
        deletePreferences = getActivity().getSharedPreferences("delete", Context.MODE_PRIVATE);
        empty = root.findViewById(R.id.store_empty);
        // Stays as the empty view's text until show() swaps in the caller's text, so "loading"
        // only appears before the first show().
        empty.setText(R.string.store_loading);
        grid = root.findViewById(R.id.store_grid);
        grid.setEmptyView(empty);
        // A store tap downloads just that paper; library papers have no category, so a tap opens them.
        grid.setIsStore(true);
        grid.setAdapter(adapter);
        // Ties the grid's tap flow to this fragment's progress map, so a cell's label changes at
        // once instead of waiting for a broadcast.
        callBack = grid.new NewsPaperGridViewEventCallBack() {
            @Override
            public void DownloadingPDF(Lots book, View view) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void startDownloadPDF(Lots book, View view) {
                // Seeding 0 makes the cell read as downloading right away, before the first
                // progress broadcast arrives.
                progress.put(book.getID(), 0);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void openPDF(Lots book, View view) {
                // The reader opens over the grid; the cell stays as it is.
            }

            @Override
            public void cancelDownloadPDF(Lots book, View view) {
                // Dropping the entry lets state() fall back to the databases, which then decide
                // whether the cell still reads as downloading.
                progress.remove(book.getID());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void purchasePDF(Lots book, View view) {
                AppUtils.INSTANCE.subscribeDialogAndRedirect(getActivity());
            }
        };
        grid.setOnItemClickListener(callBack);
        // Called last, because show() needs the empty view and the adapter, both set above.
        load();
        return root;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the grid. emptyText
     * is a string resource that appears when lots is empty.
     */
    protected void show(List<Lots> lots, int emptyText) {
        shown.clear();
        shown.addAll(lots);
        empty.setText(emptyText);
        adapter.notifyDataSetChanged();
    }

    /**
     * Order matters: a download in progress wins over any stored copy, and a full copy for the
     * current user wins over a GUEST preview. For example, a book with a GUEST row and a map entry
     * reads DOWNLOADING; once the entry and the download and queue rows are gone, it reads
     * PREVIEW.
     */
    private int state(Lots book) {
        Context context = getActivity();
        String id = book.getID();
        // A new DownloadingQueryDB is made on each call, so it is closed here once it has been
        // queried.
        DownloadingQueryDB queue = new DownloadingQueryDB(context);
        // Three sources count as downloading: this fragment's map, the active download row and the
        // download queue.
        boolean downloading = progress.containsKey(id) || found(DownloadingDB.getInstance(context).getBook(id))
                || found(queue.getAllQueryBookDownloadList(id));
        queue.close();
        if (downloading)
            return DOWNLOADING;
        DownloadedBookDB downloaded = DownloadedBookDB.getInstance(context);
        if (found(downloaded.isUserDownloadBook(id, BaseActivity.currentUser.getUserID())))
            return FULL;
        return found(downloaded.isUserDownloadBook(id, "GUEST")) ? PREVIEW : NOT_DOWNLOADED;
    }

    /**
     * A non-null cursor counts as found. It is closed before returning, so callers need not close
     * it.
     */
    private static boolean found(Cursor cursor) {
        if (cursor != null)
            cursor.close();
        return cursor != null;
    }

    private boolean isDeleteMode() {
        return deletePreferences.getBoolean("deleteList", false);
    }

    /** Every paper shown that is not on the device goes through the grid's tap. */
    private void downloadAll() {
        // Works by position because the grid's tap takes a position; the view argument is null and
        // the id equals the position, as getItemId gives. state() is checked for each book, so
        // papers already stored or downloading are skipped.
        for (int i = 0; i < shown.size(); i++) {
            if (state(shown.get(i)) == NOT_DOWNLOADED)
                callBack.onItemClick(grid, null, i, i);
        }
    }

    /** Removes the book's folder (files and decrypted copy) and its downloaded rows. */
    private void deleteBook(Lots book) {
        // changed() runs after both the folder and the rows are removed, so its redraw reads the
        // updated database.
        ExternalStorageHelper.deleteBookFolder(getActivity(), book.getReleaseDate(), book.getID());
        DownloadedBookDB.getInstance(getActivity()).deleteBook(book.getID());
        changed();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Lots getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, and downloadAll passes the same value.
            return position;
        }

        @Override
        public View getView(int position, View cell, ViewGroup parent) {
            // The cell may be recycled; the bind below sets every field again, so nothing from the
            // previous book lingers.
            if (cell == null)
                cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_grid_cell, parent, false);
            final Lots book = shown.get(position);
            // For a store lot, the URL is baseUrl formatted with the book id plus the thumbnail
            // path; a lot read from the database already holds the full URL.
            Glide.with(cell).load(book.getThumbnailURL(true, baseUrl)).into((ImageView) cell.findViewById(R.id.cell_cover));
            ((TextView) cell.findViewById(R.id.cell_title)).setText(book.getTitle());
            ((TextView) cell.findViewById(R.id.cell_date)).setText(AppUtils.INSTANCE.convertDateForDisplay(book.getReleaseDate()));
            // Queries the databases on each bind, so scrolling checks the state again.
            int state = state(book);
            TextView status = cell.findViewById(R.id.cell_status);
            // A download known only from the databases has no map entry, so it shows 0 percent.
            if (state == DOWNLOADING)
                status.setText(getString(R.string.store_downloading, progress.containsKey(book.getID()) ? progress.get(book.getID()) : 0));
            else
                status.setText(state == FULL ? R.string.store_downloaded : state == PREVIEW ? R.string.store_preview_downloaded : R.string.store_not_downloaded);
            View delete = cell.findViewById(R.id.cell_delete);
            // Delete appears only in delete mode, and only on cells with a stored copy, preview or
            // full.
            delete.setVisibility(isDeleteMode() && state >= PREVIEW ? View.VISIBLE : View.GONE);
            // A new listener on each bind captures this position's book, so a reused cell deletes
            // the right one.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteBook(book);
                }
            });
            return cell;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cases that only change the map or a flag break to the shared redraw at the end.
            // Cases that already redraw through load() or changed() return.
            // DOWNLOAD_PROGRESS_RECEIVER matches no case and only triggers the redraw.
            switch (intent.getAction()) {
                case StoreMainFragmentContainer.STORE_SPINNER_BROADCAST_RECEIVER_FILTER:
                    String action = intent.getStringExtra(StoreMainFragmentContainer.STORE_SPINNER_ACTION_KEY);
                    // The delete action flips the stored flag, and the redraw after the switch
                    // shows or hides the delete buttons.
                    if (StoreMainFragmentContainer.STORE_SPINNER_ACTION_DOWNLOAD_ALL.equals(action))
                        downloadAll();
                    else if (StoreMainFragmentContainer.STORE_SPINNER_ACTION_DELETE.equals(action))
                        deletePreferences.edit().putBoolean("deleteList", !isDeleteMode()).apply();
                    break;
                // This one arrives through LocalBroadcastManager, unlike the others. load() ends
                // in show(), which does its own redraw.
                case "refresh-epaper":
                    load();
                    return;
                case MainActivity.UPDATE_PROGRESS_RECEIVER:
                    // The double percent is truncated, so 57.8 becomes 57; a missing extra records
                    // 0.
                    progress.put(intent.getStringExtra(MainActivity.UPDATE_PROGRESS_BOOK_ID),
                            (int) intent.getDoubleExtra(MainActivity.UPDATE_CURRENT_PROGRESS, 0));
                    break;
                case "updateStore":
                    // finishID names the book whose download ended. Removing its entry lets
                    // state() read the result from the databases.
                    progress.remove(intent.getStringExtra("finishID"));
                    changed();
                    return;
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Menu, progress and finish broadcasts are registered with the activity; refresh-epaper is
        // registered with LocalBroadcastManager below.
        IntentFilter filter = new IntentFilter(StoreMainFragmentContainer.STORE_SPINNER_BROADCAST_RECEIVER_FILTER);
        filter.addAction(MainActivity.UPDATE_PROGRESS_RECEIVER);
        filter.addAction(MainActivity.DOWNLOAD_PROGRESS_RECEIVER);
        filter.addAction("updateStore");
        getActivity().registerReceiver(receiver, filter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("refresh-epaper"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters from both places where onResume registered.
        getActivity().unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        // Broadcasts missed from here on would leave it stale; the databases still tell what is downloading.
        progress.clear();
    }
}
