/*
 * Asks the server for the user's favourites when the screen opens and lists each one as a
 * formatted row. On a tap, it looks in the local database for the user's own downloaded copy of
 * that paper. When a copy exists, the page number is written to the "favPage" preferences before
 * the reader starts, and wiped again if the reader did not open.
 */
package com.cyvalor.eunited.ui.activity.favorite;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.models.favorites.GetFavoritesResponse;
import com.cyvalor.eunited.models.newspaper.Lots;
import com.cyvalor.eunited.ui.activity.BaseActivity;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.utils.PDFUtilities;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's bookmarked pages as the server lists them; a tap opens the paper at that page when
 * the user's copy is on the device.
 */
public class FavoriteActivity extends BaseActivity {

    /**
     * Index-aligned with adapter, so a tapped row's position picks its favourite here.
     */
    private final List<GetFavoritesResponse.Item> favorites = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        message = findViewById(R.id.favorite_message);
        ListView list = findViewById(R.id.favorite_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(favorites.get(position));
            }
        });
        ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class).getFavourites(currentUser.getUserID(),
                AppUtils.INSTANCE.getDeviceType(this), "Android", AppUtils.INSTANCE.getSTORE_TYPE(),
                AppUtils.INSTANCE.getSTORE_VERSION()).enqueue(new Callback<GetFavoritesResponse>() {
            @Override
            public void onResponse(Call<GetFavoritesResponse> call, Response<GetFavoritesResponse> response) {
                // A non-200 status and any state other than "success" both show the load-failed
                // text. Writing the comparison this way makes a null state fail instead of
                // throwing.
                if (response.code() != 200 || !"success".equals(response.body().getState())) {
                    message.setText(R.string.favorite_load_failed);
                    return;
                }
                AppUtils.INSTANCE.setAuthHeader(response.headers(), FavoriteActivity.this);
                for (GetFavoritesResponse.Item item : response.body().getResult()) {
                    favorites.add(item);
                    adapter.add(getString(R.string.favorite_item, item.getTitle(), item.getItemDate(), item.getPage()));
                }
                // Clears the message line once rows exist; an empty result shows favorite_empty
                // instead.
                message.setText(favorites.isEmpty() ? getString(R.string.favorite_empty) : "");
            }

            @Override
            public void onFailure(Call<GetFavoritesResponse> call, Throwable t) {
                message.setText(R.string.favorite_load_failed);
            }
        });
    }

    /** Opens the user's downloaded copy at the page (PDFUtilities hands "favPage" to the reader). */
    private void open(GetFavoritesResponse.Item favorite) {
        // Looks up a copy by paper id together with this user's id, so a preview or another user's
        // copy does not match.
        Cursor book = DownloadedBookDB.getInstance(this).isUserDownloadBook(favorite.getId(), currentUser.getUserID());
        if (book != null && book.moveToFirst()) {
            // commit writes synchronously, so the page is stored before the reader looks for it. A
            // page that is not a whole number makes parseInt throw NumberFormatException.
            getSharedPreferences("favPage", MODE_PRIVATE).edit().putInt("favPage", Integer.parseInt(favorite.getPage())).commit();
            if (PDFUtilities.openMuPDF(this, new Lots(book), true, false))
                return;
            // The reader did not open, so the stored page is removed and cannot carry over to a
            // later, unrelated opening.
            getSharedPreferences("favPage", MODE_PRIVATE).edit().clear().commit();
        }
        // Reached both when no copy exists and when opening the copy failed.
        Toast.makeText(this, R.string.favorite_download_first, Toast.LENGTH_SHORT).show();
    }
}
