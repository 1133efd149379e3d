/*
 * Adds per-page favourites and page sharing to the MuPDF reader for the book whose ID comes in the
 * "bookID" intent extra. Favourite state is kept in three local tables: a page counts as favourite
 * when offlineFavoriteDB or favoriteDB has a row for it, and offlineRemoveFavoriteDB records
 * removals made while offline. favPage toggles a page. Offline it writes only to the local tables;
 * online it calls the server first and changes the tables only on success. updatePageNumView then
 * sets the favourite button icon from the same two lookups. onCreate must run before either method
 * because it creates the tables, and onDestroy deletes the app's cache directory.
 */
package com.cyvalor.eunited.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.cyvalor.eunited.R;
import com.cyvalor.eunited.database.FavoriteDB;
import com.cyvalor.eunited.database.OfflineFavoriteDB;
import com.cyvalor.eunited.database.OfflineRemoveFavoriteDB;
import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.models.favorites.FavoriteResponse;
import com.cyvalor.eunited.models.share.ShareResponse;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.utils.URLHelp;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;
import com.cyvalor.jsonDownloader.JsonDownloader;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SinChewMuActivity extends MuPDFActivity {

    public static String ADD_FAVORITE_MESSAGE_KEY="message";
    public static String ADD_FAVORITE_STATE_KEY="state";
    public static String ADD_FAVORITE_STATE_SUCCESS="Success";
    /**
     * The tables are assigned only after super.onCreate returns, so they are still null in any
     * callback the base class fires during its own onCreate. updatePageNumView checks for this.
     */
    OfflineFavoriteDB offlineFavoriteDB;
    FavoriteDB favoriteDB;
    OfflineRemoveFavoriteDB offlineRemoveFavoriteDB;

    /**
     * Opened on the "NotShowAlert" file. It holds the "doNotShow" flag that replaces the
     * offline-favourite dialog with a toast.
     */
    SharedPreferences sharedPreferences;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Build.MODEL.toLowerCase();
        sharedPreferences = this.getSharedPreferences("NotShowAlert", Context.MODE_PRIVATE);
        // Records the open book's ID under MAGAZINEID in the "Interactive" preferences file,
        // overwriting the value from any earlier book.
        this.getSharedPreferences("Interactive", MODE_PRIVATE).edit().putString("MAGAZINEID",getIntent().getStringExtra("bookID")).apply();
        offlineFavoriteDB = new OfflineFavoriteDB(this);
        favoriteDB = new FavoriteDB(this);
        offlineRemoveFavoriteDB = new OfflineRemoveFavoriteDB(this);

    }

    /**
     * Toggles the favourite state of currentPage, which is used unchanged as the page key.
     * initButton looks up index+1, so the two only agree when this method receives the 1-based
     * page number.
     */
    @Override
    public void favPage(int currentPage) {
        super.favPage(currentPage);

        LoginUser loginUser = new LoginUser(this);


        // Both cursors are read before branching and closed at the end of the method. The
        // asynchronous callbacks below never use them, so closing them before a response arrives
        // does not affect those callbacks.
        Cursor offlineFavObject = offlineFavoriteDB.getBook(getIntent().getStringExtra("bookID"),String.valueOf(currentPage));
        Cursor onlineFavObject = favoriteDB.getBook(getIntent().getStringExtra("bookID"),String.valueOf(currentPage));

        if(!isNetworkAvailable()){


            // Offline add: the page goes into offlineFavoriteDB, and any queued offline removal of
            // the same page is deleted, so adding a page again after an offline remove cancels
            // that remove.
            if(offlineFavObject.getCount()==0&&onlineFavObject.getCount()==0){
                offlineFavoriteDB.updateBook(getIntent().getStringExtra("bookID"), String.valueOf(currentPage), loginUser.getUserID());
                offlineRemoveFavoriteDB.deleteBook(getIntent().getStringExtra("bookID"), String.valueOf(currentPage));
                // The dialog keeps appearing until the user taps "Do not show"; after that only a
                // toast is shown.
                if(sharedPreferences.getBoolean("doNotShow",false)) {
                    Toast.makeText(this, "Collection success! But not synced to the server.", Toast.LENGTH_SHORT).show();
                }
                else{
                    NoticeUserFavNotSycnToServer();
                }
                ((ImageButton)findViewById(R.id.favButton)).setImageResource(R.drawable.bookmark_icon2);
            }else {
                // Offline remove: a removal is queued only when favoriteDB holds the page. A page
                // found only in offlineFavoriteDB is simply deleted with nothing queued. Both
                // tables are then cleared for the page.
                if(onlineFavObject.getCount()!=0)offlineRemoveFavoriteDB.updateBook(getIntent().getStringExtra("bookID"), String.valueOf(currentPage), loginUser.getUserID());
                offlineFavoriteDB.deleteBook(getIntent().getStringExtra("bookID"), String.valueOf(currentPage));
                favoriteDB.deleteBook(getIntent().getStringExtra("bookID"), String.valueOf(currentPage));
                Toast.makeText(this, "Delete the collection! But not synced to the server.", Toast.LENGTH_SHORT).show();
                ((ImageButton) findViewById(R.id.favButton)).setImageResource(R.drawable.bookmark_icon);

            }
        }else {
            JsonDownloader jsonDownloader = new JsonDownloader(this);
            final URLHelp sinChewURL = new URLHelp(this);

            // Online add: the local table and the icon change only when the response is 200 and
            // isResponseOk is true. Any other answer leaves local state as it was.
            if(offlineFavObject.getCount()==0&&onlineFavObject.getCount()==0) {
                Call<FavoriteResponse> addNewFavCall = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class)
                        .addFavourite(getIntent().getStringExtra("bookID"), loginUser.getUserID(),String.valueOf(currentPage),
                                AppUtils.INSTANCE.getDeviceType(this), "Android",
                                AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION());
                addNewFavCall.enqueue(new Callback<FavoriteResponse>() {
                    @Override
                    public void onResponse(Call<FavoriteResponse> call, Response<FavoriteResponse> response) {
                        if (response.code() == 200) {
                            AppUtils.INSTANCE.setAuthHeader(response.headers(),SinChewMuActivity.this);
                            FavoriteResponse favResponse = response.body();
                            if (favResponse.isResponseOk()) {
                                Toast.makeText(SinChewMuActivity.this, favResponse.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                                LoginUser loginUser = new LoginUser(SinChewMuActivity.this);
                                // A successful add is stored in offlineFavoriteDB, not favoriteDB,
                                // so from then on the page is found through the offline table.
                                offlineFavoriteDB.updateBook(getIntent().getStringExtra("bookID"), String.valueOf(currentPage), loginUser.getUserID());
                                ImageButton favButton = findViewById(R.id.favButton);
                                favButton.setImageResource(R.drawable.bookmark_icon2);
                            }
                        }

                    }

                    // On a network failure nothing local changes, so the page keeps its earlier
                    // favourite state.
                    @Override
                    public void onFailure(Call<FavoriteResponse> call, Throwable t) {
                        new AlertDialog.Builder(SinChewMuActivity.this)
                                .setMessage("There was a problem adding the selected favorites.")
                                .setPositiveButton(R.string.dialog_ok, null)
                                .show();
                    }
                });
            }else {
                // Online remove: both local tables are cleared for the page only after the server
                // answers 200 with isResponseOk true.
                Call<FavoriteResponse> deleteFavCall = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class)
                        .deleteFavourite(getIntent().getStringExtra("bookID"), loginUser.getUserID(),String.valueOf(currentPage),
                                AppUtils.INSTANCE.getDeviceType(this), "Android",
                                AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION());
                deleteFavCall.enqueue(new Callback<FavoriteResponse>() {
                    @Override
                    public void onResponse(Call<FavoriteResponse> call, Response<FavoriteResponse> response) {
                        if (response.code() == 200) {
                            AppUtils.INSTANCE.setAuthHeader(response.headers(),SinChewMuActivity.this);
                            FavoriteResponse favResponse = response.body();
                            if (favResponse.isResponseOk()) {
                                Toast.makeText(SinChewMuActivity.this, favResponse.getMessage(),
                                        Toast.LENGTH_SHORT).show();

                                offlineFavoriteDB.deleteBook(getIntent().getStringExtra("bookID"), String.valueOf(currentPage));
                                favoriteDB.deleteBook(getIntent().getStringExtra("bookID"), String.valueOf(currentPage));
                                ImageButton favButton = findViewById(R.id.favButton);
                                favButton.setImageResource(R.drawable.bookmark_icon);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<FavoriteResponse> call, Throwable t) {
                        new AlertDialog.Builder(SinChewMuActivity.this)
                                .setMessage("There was a problem adding the selected favorites.")
                                .setPositiveButton(R.string.dialog_ok, null)
                                .show();
                    }
                });
            }
        }
        offlineFavObject.close();
        onlineFavObject.close();

    }

    /**
     * "Do not show" saves doNotShow=true, which favPage checks before choosing between this dialog
     * and a toast; "Ok" only closes the dialog.
     */
    private void NoticeUserFavNotSycnToServer() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Collection success!\nYou are not connected to the network. Therefore the collection is not synchronized with the server.");
        alertDialog.setPositiveButton("Do not show", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sharedPreferences.edit().putBoolean("doNotShow",true).apply();
            }
        });
        alertDialog.setNegativeButton("Ok",null);
        alertDialog.show();
    }

    /**
     * Returns true only when there is an active network and it reports itself connected. No active
     * network (null) counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Asks the server for a share link to this book, SKU and page. A non-200 response is ignored
     * without any message, status false shows the server's message, and a request failure shows
     * the no-internet toast.
     */
    @Override
    public void sharePage(int currentPage) {
        super.sharePage(currentPage);

        LoginUser loginUser = new LoginUser(this);

        ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class)
                .getShareURL(getIntent().getStringExtra("bookID"),loginUser.getUserID(),
                        getIntent().getStringExtra("bookSKU"),String.valueOf(currentPage),
                        false,"",AppUtils.INSTANCE.getDeviceType(this),
                        "Android",AppUtils.INSTANCE.getSTORE_TYPE(),
                        AppUtils.INSTANCE.getSTORE_VERSION()).enqueue(new Callback<ShareResponse>() {
            @Override
            public void onResponse(Call<ShareResponse> call, Response<ShareResponse> response) {

                if(response.code()!=200)return;
                AppUtils.INSTANCE.setAuthHeader(response.headers(),SinChewMuActivity.this);
                ShareResponse shareResponse = response.body();

                if(shareResponse.getStatus()){

                    // The link from the response is appended on a new line, and the result is sent
                    // as plain text through a system chooser titled "Share To".
                    String shareBody = "Check out this page from Sample News\n"+shareResponse.getData().getUrl();
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sample News");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share To"));
                }
                else{
                    Toast.makeText(SinChewMuActivity.this, shareResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ShareResponse> call, Throwable t) {
                Toast.makeText(SinChewMuActivity.this, R.string.dialog_noInternet_message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Skipped until onCreate has created the tables, because the base class can call this earlier.
     */
    @Override
    public void updatePageNumView(int index) {
        super.updatePageNumView(index);
        if(offlineFavoriteDB==null||favoriteDB==null)return;
        initButton(index);
    }

    /**
     * Converts the 0-based index to the page key: index 0 looks up page "1". The cursors are
     * closed before the view lookup so that the early return below cannot leave them open.
     */
    private void initButton(int currentPage){
        Cursor offlineFavObject = offlineFavoriteDB.getBook(getIntent().getStringExtra("bookID"),String.valueOf(currentPage+1));
        Cursor onlineFavObject = favoriteDB.getBook(getIntent().getStringExtra("bookID"),String.valueOf(currentPage+1));
        boolean noFav = offlineFavObject.getCount()==0&&onlineFavObject.getCount()==0;
        offlineFavObject.close();
        onlineFavObject.close();

        // The favourite button may not be in the current view hierarchy; in that case the icon is
        // left alone.
        if(((ImageButton)findViewById(R.id.favButton))==null)return;
        if(noFav){
            ((ImageButton)findViewById(R.id.favButton)).setImageResource(R.drawable.bookmark_icon);
        }else{
            ((ImageButton)findViewById(R.id.favButton)).setImageResource(R.drawable.bookmark_icon2);

        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        trimCache(this);

    }
    /**
     * Any exception during deletion is swallowed, so destroying the activity never fails because
     * of a cache problem.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first: children first, then the directory itself, so the cache directory is
     * removed along with its contents. For example, cache/a/b.txt is deleted as b.txt, then a,
     * then cache. The first failure returns false and leaves the remaining entries in place. A
     * plain file is just deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
