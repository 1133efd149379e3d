package com.cyvalor.eunited.store;

import android.database.Cursor;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.models.newspaper.Lots;
import com.cyvalor.eunited.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The library (tab 1 of the container): the papers downloaded for this user or as a preview,
 * newest first.
 */
public class LibraryFragment extends BookGridFragment {

    @Override
    protected void load() {
        String user = BaseActivity.currentUser.getUserID();
        LinkedHashMap<String, Lots> books = new LinkedHashMap<>();
        Cursor cursor = DownloadedBookDB.getInstance(getActivity()).getAllBookSortByDate();
        while (cursor != null && cursor.moveToNext()) {
            Lots book = new Lots(cursor);
            // One cell per paper: the user's full copy wins over a preview.
            if (book.getUserIDForThisLot().equals(user)
                    || book.getUserIDForThisLot().equals("GUEST") && !books.containsKey(book.getID()))
                books.put(book.getID(), book);
        }
        if (cursor != null)
            cursor.close();
        show(new ArrayList<>(books.values()), R.string.library_empty);
    }

    @Override
    protected void changed() {
        load();
    }
}
