/*
 * Runs an automatic ePaper download when the service is started with a non-null intent and the
 * auto-download setting is on. It enqueues a Retrofit request for the listing of the current date,
 * with this service as the callback. onResponse keeps lots whose edition is subscribed and
 * flagged, whose day or night kind matches the run, and that are in neither the downloading nor
 * the downloaded database. It then checks the storage quota and free space and may delete old
 * dated folders. Queued lots are handled one at a time: each XML file-list fetch ends in a
 * callback that hands off the files and then takes the next lot. Offline or failed listing
 * requests are retried through a handler with a shared counter.
 */
package com.cyvalor.eunited.downloadModule;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.database.DownloadingDB;
import com.cyvalor.eunited.database.DownloadingQueryDB;
import com.cyvalor.eunited.downloadModule.downloads.DownloaderUtilities;
import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.models.epaper.EpaperListResponse;
import com.cyvalor.eunited.models.newspaper.EditionObject;
import com.cyvalor.eunited.models.newspaper.LotCategory;
import com.cyvalor.eunited.models.newspaper.Lots;
import com.cyvalor.eunited.models.newspaper.MainCatolog;
import com.cyvalor.eunited.models.newspaper.SectionCatogory;
import com.cyvalor.eunited.ui.activity.MainActivity;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.utils.URLHelp;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;
import com.cyvalor.jsonDownloader.XmlDownloader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * for background download.
 */

@SuppressWarnings("deprecation")
public class ScheduledDownloadService extends Service implements Callback<EpaperListResponse> {

    /**
     * Per-edition download switch, looked up by numeric edition id in onResponse; it is created in
     * onStartCommand, so a listing response relies on that call having run first.
     */
    private LotDownloadFlagHelper editionDownloadFlagHelper;

    /**
     * Built in onCreate; gives the base store and download URLs for the listing request and the
     * lot downloads.
     */
    private URLHelp sinChewURL;
    private Context serviceContext;

    private static final String TAG = "ScheduledDService";

    /**
     * Edition, lot and section lists rebuilt from scratch on each successful listing response;
     * lots is the flat list that onResponse scans for lots to download.
     */
    private ArrayList<EditionObject> editionObject;
    private ArrayList<Lots> lots;
    private ArrayList<SectionCatogory> sections;

    /**
     * Created in onStartCommand; isNetworkAvailable and onResponse both read it, so neither works
     * before onStartCommand has run.
     */
    private AutoDownloadSettingsHelper autoDownloadSettings;
    public static final String KEY_ISNIGHT = "key_isnight";
    /**
     * Queue of lots still to download: onResponse replaces it on each listing, and downloadLotFile
     * consumes it from index 0 one lot at a time.
     */
    private Vector<Lots> lotsVector;

    private EditionCategorySettingsHelper editionHelper;

    /**
     * Quota for the storage folder in bytes, static so the static progressiveDeleteOldDirectory
     * can compare against it; onResponse sets it from the settings value in megabytes, e.g. 500
     * becomes 524,288,000.
     */
    private static long maxAppUsedSpace;

    /**
     * Taken from the KEY_ISNIGHT extra; when true only night editions and night lot categories are
     * queued, when false only the others.
     */
    private boolean isNightFlag = false;
    private int retry_download_counter = 0;

    private Handler serviceHandler = null;
    private String download_date_string = null;

    /**
     * Retries the listing request for the stored date. With the counter reset to 0 per start, the
     * first three runs raise it to 1, 2 and 3 and retry; the fourth run finds 3, resets it and
     * posts a failure notification, so there are at most three retries after the first attempt.
     */
    private Runnable retryDownloadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(retry_download_counter < 3)
            {
                retry_download_counter++;
                downloadStoreJson(download_date_string);
            }
            else
            {
                retry_download_counter = 0;
                showNotification("Download failed. Network status=" + isNetworkAvailable());
            }
        }
    };

    public ScheduledDownloadService()
    {
    }

    /**
     * Started-only service; returning null means clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * The Handler is created on the thread running onCreate, so retry runnables posted to it run
     * on that thread's looper.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        serviceContext = this;
        this.lotsVector = null;
        this.retry_download_counter = 0;
        this.maxAppUsedSpace = 0;
        sinChewURL = new URLHelp(this);
        this.serviceHandler = new Handler();
    }

    /**
     * With the Wi-Fi-only setting, only a connected Wi-Fi network counts; otherwise a connected
     * Wi-Fi or mobile network counts. A null NetworkInfo counts as not connected. Depends on
     * autoDownloadSettings already being set.
     */
    private boolean isNetworkAvailable()
    {
        // check for network.
        ConnectivityManager netConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWifiState = netConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = netConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // check for wifi setting.
        boolean wifiDownloadFlag = this.autoDownloadSettings.getWifiDownloadFlag();

        if(wifiDownloadFlag == true)
        {
            // only wifi
            if(netWifiState != null)
            {
                return netWifiState.isConnected();
            }
            else
            {
                return false;
            }
        }
        else
        {
            // wifi or mobile data.
            boolean bWifiAvailable = false;
            boolean bMobileDataAvailable = false;

            // check for wifi
            if (netWifiState != null && netWifiState.isConnected())
            {
                bWifiAvailable = true;
            }

            // check for mobile data.
            if (mobile != null && mobile.isConnected())
            {
                bMobileDataAvailable = true;
            }

            if (bWifiAvailable || bMobileDataAvailable)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing; START_NOT_STICKY keeps the system from restarting the
        // service only to deliver a null intent.
        if(intent != null)
        {
            this.autoDownloadSettings = new AutoDownloadSettingsHelper(this);
            boolean bDownload = autoDownloadSettings.getAutoDownloadFlag();
            if(bDownload == true)
            {
                // enable auto download.

                // create storage helper and get path from storage helper.
                this.storageHelper = ExternalStorageHelper.init(this);

                // create edition category object.
                this.editionHelper = new EditionCategorySettingsHelper(this);
                this.editionDownloadFlagHelper = new LotDownloadFlagHelper(this);

                // get today date.
                Date today = new Date();
                // Locale.US keeps the digits in yyyy-MM-dd form, which is the same format the
                // storage code uses to name and sort the dated folders.
                SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                this.download_date_string = ft.format(today);

                // download store info; each run has its own retries
                this.retry_download_counter = 0;
                downloadStoreJson(download_date_string);

                // Read after the request is enqueued; onResponse, which uses it for the night/day
                // filter, runs later through the Retrofit callback.
                this.isNightFlag = intent.getBooleanExtra(KEY_ISNIGHT, false);

                // set next device alarm
                AlarmHelper.createDownloadAlarm(this);
            }
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * When the network check passes, the getEpaper call is enqueued with this service as its
     * callback; otherwise retryDownloadRunnable is posted after 15 seconds. That runnable raises
     * the retry counter and calls back into this method, so offline retries stop after three
     * attempts.
     */
    public void downloadStoreJson(String date)
    {
        if(isNetworkAvailable() == true)
        {
            // login helper.
            LoginUser mUserDetailLogin = new LoginUser(this);

            String url_formatted_string = this.sinChewURL.getBaseURLStore() + getString(R.string.url_store_php);
            String url = String.format(url_formatted_string, mUserDetailLogin.getUserID(), date);
            ApiServices services = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);
            String userID = mUserDetailLogin.getUserID();
            String deviceType = AppUtils.INSTANCE.getDeviceType(serviceContext);
                String osName = "Android";
                String partnerName = AppUtils.INSTANCE.getSTORE_TYPE();
            String partnerVersion = AppUtils.INSTANCE.getSTORE_VERSION();
            Call<EpaperListResponse> call = services.getEpaper(userID, date, deviceType, osName, partnerName, partnerVersion);
            call.enqueue(this);
        }
        else
        {
            // re-schedule this process.
            serviceHandler.postDelayed(retryDownloadRunnable, 15000);
        }
    }

    /**
     * Always posts with notification id 0, so each new message replaces the previous one. Below
     * Honeycomb the notification is filled in through reflection, and any reflection exception is
     * ignored; from Honeycomb on, a time prefix such as "14:05: " is added to the text.
     */
    private void showNotification(String notiText)
    {
        // show notification.
        NotificationManager manager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
        int icon = R.drawable.noti_icon;
        String title = "";

        Intent notificationIntent = new Intent(this, MainActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = null;
        long when = System.currentTimeMillis();

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            title = "Title";

            notification = new Notification(icon, title, when);
            try
            {
                Method m = notification.getClass().getMethod("setLatestEventInfo", new Class[] {Context.class, CharSequence.class, CharSequence.class, PendingIntent.class} );
                m.invoke(notification,  new Object[] {getApplicationContext(), title, "Text", contentIntent});
            }
            catch (NoSuchMethodException e)
            {
            }
            catch (IllegalAccessException e)
            {
            }
            catch (IllegalArgumentException e)
            {
            }
            catch (InvocationTargetException e)
            {
            }

        }
        else
        {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String dateString = sdf.format(new Date());
            dateString = dateString + ": ";

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle("EUnited ePaper");
            builder.setContentText(dateString + notiText);
            builder.setSmallIcon(icon);
            builder.setStyle(new NotificationCompat.InboxStyle().addLine(notiText));
            builder.setWhen(when);
            builder.setAutoCancel(true);

            notification = builder.build();
        }

        // Applied on both branches, so the notification is removed when tapped and plays the
        // default sound.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;

        if(manager != null) {
            manager.notify( 0, notification );
        }
    }


    /**
     * Instance form that passes this service as the context for the database and storage lookups.
     */
    public boolean progressiveDeleteOldDirectory(File dFile, long requireFreeSpace)
    {
        return ScheduledDownloadService.progressiveDeleteOldDirectory(this,dFile, requireFreeSpace);
    }


    //Progressively delete old directory.
    public static boolean progressiveDeleteOldDirectory(Context context,File dFile, long requireFreeSpace)
    {
        // Collects the names of subfolders that match yyyy-MM-dd, leaving out today's, and deletes
        // them oldest first. After each deletion it measures the folder again. It returns true
        // once used + required is within maxAppUsedSpace and required is within free space.
        // Example: with a 500 MB quota, 450 MB used after a deletion and 40 MB required, 490 is
        // within 500, so it returns true if 40 MB is free. It returns false when there are no
        // folders or when every old folder is gone and space is still short.
        ArrayList<String> fileList = new ArrayList<String>();

        File[] listObject = dFile.listFiles();

        Date today = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        String todayString = ft.format(today);

        if( listObject != null && listObject.length > 0)
        {
            for (int i = 0; i < listObject.length; i++)
            {
                File obj = listObject[i];

                if (obj.isDirectory())
                {
                    String fileName = obj.getName();
                    // Only folder names in date form qualify; because that form is zero-padded
                    // year-month-day, a plain string sort puts them in date order.
                    Boolean b = fileName.matches("\\d{4}\\-\\d{2}\\-\\d{2}");
                    if (b == true && fileName.equals(todayString) == false)
                    {
                        fileList.add(fileName);
                    }
                }
            }

            // delete the old directories one by one, oldest date first (Collections.sort())
            Collections.sort(fileList);
            DownloadedBookDB bookDb = DownloadedBookDB.getInstance(context);

            for(int j = 0; j < fileList.size(); j++)
            {
                String s = fileList.get(j);
                String fileFullPath = dFile.getAbsolutePath() + "/" + s;
                File targetFile = new File(fileFullPath);
                ExternalStorageHelper.deleteRecursive(targetFile);
                // Removes the book rows for that release date, so the database no longer lists
                // books whose files were just deleted.
                bookDb.deleteBookWhereReleaseDate(s);

                // refresh updated space on the folder.
                long usedSpace = ScheduledDownloadService.getFolderSize(dFile);
                long freeSpace = ExternalStorageHelper.getStorageFreeSpace(ExternalStorageHelper.init(context).getStoragePath());

                // Both limits must be met before it stops: the quota in bytes and the device free
                // space.
                if(usedSpace + requireFreeSpace > maxAppUsedSpace || requireFreeSpace > freeSpace)
                {
                    // continue deleting other old file.
                }
                else
                {
                    // delete ok.
                    if(bookDb != null)
                    {
                        bookDb.close();
                    }

                    return true;
                }
            }

            if(bookDb != null)
            {
                bookDb.close();
            }
        }

        return false;
    }

    /**
     * Deletes each dated subfolder older than 48 hours (1000*60*60*48 = 172,800,000 ms, which fits
     * in an int) and the book rows for its date. Folder names that do not parse as yyyy-MM-dd
     * raise a ParseException, which is printed and skipped.
     */
    private void deleteOldDirectory(File root)
    {

        File[] listObject = root.listFiles();
        Date d1 = null;

        if( listObject != null && listObject.length > 0)
        {

            for (int i = 0; i < listObject.length; i++)
            {
                File obj = listObject[i];

                if (obj.isDirectory())
                {
                    // is a directory
                    String fileName = obj.getName(); // file date.

                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        d1 = sdfDate.parse(fileName);

                        // today date.
                        Date currentDate = new Date();
                        long diff = currentDate.getTime() - d1.getTime();
                        if (diff > (1000 * 60 * 60 * 48))
                        {
                            ExternalStorageHelper.deleteRecursive(obj);

                            // delete from database.
                            DownloadedBookDB mDB = DownloadedBookDB.getInstance(this);
                            mDB.deleteBookWhereReleaseDate(fileName);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Recursively adds up file lengths under the directory; a directory whose listing returns null
     * counts as 0 bytes, and a plain file counts as its own length.
     */
    public static long getFolderSize(File f)
    {
        long size = 0;
        if (f.isDirectory())
        {
            File[] files = f.listFiles();
            
            if(files == null)
            {
            	return 0;
            }
            
            File[] fListFiles = f.listFiles();
            for (File file : fListFiles) {
                size += getFolderSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }

    /**
     * Adds up the size strings of the queued lots, so it must run after onResponse fills
     * lotsVector. A size that does not parse as a long is printed and counts as 0.
     */
    private long totalLotSize()
    {
        long total = 0;

        for(int i = 0; i < this.lotsVector.size(); i++)
        {
            Lots lot = lotsVector.get(i);
            // get total size.
            String stotalFileSize = lot.getTotalFileSize();
            long ltotalFileSize = 0;

            try
            {
                ltotalFileSize = Long.parseLong(stotalFileSize);
                total += ltotalFileSize;
            }
            catch(java.lang.NumberFormatException ex)
            {
                ex.printStackTrace();
            }
        }

        return total;
    }


    /**
     * Takes lots from the front of the queue and drops those already downloading (the cursor is
     * treated as present when non-null) or already downloaded (one or more rows). It starts the
     * XML fetch for the first new lot and stops there; the fetch callback calls this method again,
     * so lots are fetched one after another. When the queue runs out, it only closes the
     * databases.
     */
    private void downloadLotFile()
    {
        DownloadingDB downloading=DownloadingDB.getInstance(this);
        DownloadedBookDB downloaded=DownloadedBookDB.getInstance(this);

        // get lot from vector.

        while(this.lotsVector != null && this.lotsVector.size() > 0)
        {
            // The lot is removed from the queue before the checks, so a skipped or started lot is
            // never looked at again in this run.
            Lots lot = lotsVector.get(0);

            // check if this lot file exists in downloading or downloaded db.
            this.lotsVector.remove(0);

            Cursor lotInDownloadingDB = downloading.getBook(lot.getID());

            if(lotInDownloadingDB != null)
            {
                    Toast.makeText(this, "You are DOWNLOADING this file", Toast.LENGTH_SHORT).show();
                DownloadAuditLog.log("Already DOWNLOADING book:" + lot.getID());
                lotInDownloadingDB.close();
                
            }
            else
            {
                Cursor lotInDownloadedDB = downloaded.getBook(lot.getID());
                int downloadedRows = lotInDownloadedDB.getCount();
                lotInDownloadedDB.close();

                if(downloadedRows == 0)
                {
                    // Start to download this file.
                    DownloadAuditLog.log("START downloading book:" + lot.getID());
                    
                    // Only one fetch is in flight at a time; the break leaves the rest of the
                    // queue for the callback to resume.
                    getDownloadXmlListAndExecute(lot);

                    // break out from loop.
                    break;
                }
                else
                {
                    // Cancel downloading this file.
                    Toast.makeText(this, "You have DOWNLOADED this file", Toast.LENGTH_SHORT).show();
                    DownloadAuditLog.log("Already DOWNLOADED book:" + lot.getID());
                }
            }
        }

        downloaded.close();
        downloading.close();
    }

    /**
     * Fetches the lot's file list on the AsyncTask thread pool. The callback reads the "file" list
     * and the first "folder" entry from the result map. When the downloading list holds exactly
     * five books, it stores each file in the query database. Otherwise it records the book as
     * downloading and starts DownloadFileService with the files. Either way it updates the
     * downloaded database and moves on to the next lot.
     */
    private void getDownloadXmlListAndExecute(Lots book)
    {
        XmlDownloader downloader = new XmlDownloader();

        downloader.setXmlDownloaderCallBack(new XmlDownloader.XmlDownloaderCallBack()
        {
            @Override
            public void onFinshDownload(HashMap<String, ArrayList<String>> resultMap)
            {
                //If Canceled, continue with the next lot
                if(DownloaderUtilities.cancelContains(book.getID(), serviceContext)){
                    downloadLotFile();
                    return;
                }

                LoginUser mUserDetailLogin = new LoginUser(serviceContext);
                DownloadingDB downloading = DownloadingDB.getInstance(serviceContext);
                DownloadedBookDB downloadedDB = DownloadedBookDB.getInstance(serviceContext);
                Cursor downloadingCursor = downloading.getAllBookNoRepeat();
                // The downloading list counts as full only when it holds exactly five distinct
                // books; in that case the files are parked in DownloadingQueryDB rather than
                // started.
                boolean downloadingFull = downloadingCursor!=null && downloadingCursor.getCount()==5;
                if (downloadingCursor != null) downloadingCursor.close();

                if(downloadingFull)
                {
                    // queue the files while the downloading list is full.
                    DownloadingQueryDB querry = new DownloadingQueryDB(serviceContext);
                    for (int j = 0; j<resultMap.get("file").size();j++)
                    {
                        URLHelp sinChewURL = new URLHelp(serviceContext);
                        querry.storeBookInQuerry(book.getID(),resultMap.get("folder").get(0),sinChewURL.getBaseDownloadURL(),resultMap.get("file").get(j),book.getReleaseDate(), true);
                    }

                    querry.close();
                }else
                {
                    //If Canceled
                    if(DownloaderUtilities.cancelContains(book.getID(), serviceContext)){
                        downloading.close();
                        downloadedDB.close();
                        downloadLotFile();
                        return;
                    }

                    // The book is recorded in the downloading database before the service starts,
                    // so later checks in downloadLotFile and onResponse skip it.
                    downloading.storeBookOnClick(book,0L, true);

                    Intent downloadIntent = new Intent(serviceContext, DownloadFileService.class);

                    URLHelp sinChewURL =new URLHelp(ScheduledDownloadService.this);
                    sinChewURL.getBaseDownloadURL();
                    // The base download URL is used as a format string, with the book id filled
                    // in.
                    String downloadURL = String.format(sinChewURL.getBaseDownloadURL(), book.getID());
                    downloadIntent.putExtra("dlURL", downloadURL);
                    downloadIntent.putExtra(DownloadFileService.DOWNLOAD_BOOK_ID, book.getID());
                    downloadIntent.putExtra(DownloadFileService.DOWNLOAD_BOOK_SIZE, book.getTotalFileSize());
                    downloadIntent.putStringArrayListExtra("mUrls", resultMap.get("file"));
                    downloadIntent.putExtra("folder", resultMap.get("folder").get(0));
                    downloadIntent.putExtra("releaseDate", book.getReleaseDate());
                    downloadIntent.putExtra("bundle", book.getLotsBundle());


                    // Broadcast so that progress listeners can refresh when a new download begins.
                    Intent progressIntent = new Intent("com.cyvalor.eunited.donwloadProgressReceiver");
                    serviceContext.sendBroadcast(progressIntent);

                    serviceContext.startService(downloadIntent);
                }
                // Runs on both the queued and the started paths, so the book is updated in the
                // downloaded database even when its files are only queued.
                downloadedDB.updateBook(book, true, mUserDetailLogin.getUserID());
                downloading.close();
                downloadedDB.close();

                if(resultMap != null)
                {
                    if(resultMap.size() > 0)
                    {
                        for(int i = 0; i < resultMap.size(); i++)
                        {
                        }
                    }
                }

                // continue with next download.
                downloadLotFile();
            }
        });

        String strBookID = book.getID();
        String url_formatted_string = sinChewURL.getBaseDownloadURL() + getString(R.string.url_requestdownloadXML);
        // The XML request URL is formatted with the book id and the literal "false".
        String strUrl = String.format(url_formatted_string, strBookID, "false");

        downloader.executeOnExecutor(XmlDownloader.THREAD_POOL_EXECUTOR, strUrl);
    }

    /**
     * Set in onStartCommand; onResponse takes the storage folder path from it.
     */
    private ExternalStorageHelper storageHelper;
    /**
     * Only HTTP 200 is handled; other codes do nothing and schedule no retry. The model tree is
     * built bottom-up, each level from the response plus the level below: lots, then lot
     * categories, then sections, then editions, then the main catalog.
     */
    @Override
    public void onResponse(Call<EpaperListResponse> call, Response<EpaperListResponse> response) {
        if (response.code() == 200) {
            // Stores the auth header from this response through AppUtils.
            AppUtils.INSTANCE.setAuthHeader(response.headers());
            EpaperListResponse epaperListResponse = response.body();
            ArrayList<MainCatolog> mainCatalog = new ArrayList<>();
            editionObject = new ArrayList<>();
            sections = new ArrayList<>();
            ArrayList<LotCategory> lotsCategories = new ArrayList<>();
            lots = new ArrayList<>();
            for (int i = 0; i < epaperListResponse.getBooks().size(); i++) {
                Lots lot = new Lots(epaperListResponse.getBooks().get(i));
                lots.add(lot);
            }
            for (int i = 0; i < epaperListResponse.getLotCategory().size(); i++) {
                LotCategory cat = new LotCategory(epaperListResponse.getLotCategory().get(i), lots);
                lotsCategories.add(cat);

            }

            for (int i = 0; i < epaperListResponse.getSectionCategory().size(); i++) {
                SectionCatogory section = new SectionCatogory(epaperListResponse.getSectionCategory().get(i), lotsCategories);
                sections.add(section);

            }

            for (int i = 0; i < epaperListResponse.getEditionCategory().size(); i++) {
                EditionObject editionObj = new EditionObject(epaperListResponse.getEditionCategory().get(i), sections);
                editionObject.add(editionObj);

            }

            for (int i = 0; i < epaperListResponse.getMobileCat().size(); i++) {
                MainCatolog catolog = new MainCatolog(epaperListResponse.getMobileCat().get(i), editionObject);
                mainCatalog.add(catolog);

            }

            // check if there is new book.
            this.lotsVector = new Vector<Lots>(10);

            DownloadingDB downloading = DownloadingDB.getInstance(this);
            DownloadedBookDB downloadedDB = DownloadedBookDB.getInstance(this);

            for(int ti = 0; ti < this.editionObject.size(); ti++)
            {
                EditionObject editionCategoryObject = this.editionObject.get(ti);

                boolean sEdition = editionCategoryObject.getNight();
                // An edition is kept only when its night flag matches this run, e.g. a night
                // edition on a day run is dropped here.
                if(sEdition == true && this.isNightFlag == false)
                {
                    editionCategoryObject = null;
                }
                else if(sEdition == false && this.isNightFlag == true)
                {
                    editionCategoryObject = null;
                }

                if(editionCategoryObject != null)
                {
                    String sCategoryID = editionCategoryObject.getEditionID();
                    boolean isSub = editionCategoryObject.getEditionSubKey();
                    // Edition ids must be numeric strings, since the per-edition download flag is
                    // looked up by the parsed int.
                    int intCategoryID = Integer.parseInt(sCategoryID);
                    boolean downloadBookFlag = this.editionDownloadFlagHelper.getDownloadFlag(intCategoryID);

                    DownloadAuditLog.log("*** Found Edition:" + editionCategoryObject.getEditionTitle()+"Subscriber:"+editionCategoryObject.getEditionSubKey());

                    // A lot is only queued when its edition is both subscribed and switched on for
                    // download.
                    if(isSub == true && downloadBookFlag == true)
                    {
                        // A) Check for new book.
                        // get lot for this edition id.
                        for(int j = 0; j < this.lots.size(); j++)
                        {
                            Lots l = this.lots.get(j);
                            String sLotEditionID = l.getEdditionID();

                            if(sLotEditionID.equals(editionCategoryObject.getEditionID()) == true)
                            {
                                Cursor lotInDownloadedDB = downloadedDB.getBook(l.getID());
                                int downloadedRows = lotInDownloadedDB.getCount();
                                lotInDownloadedDB.close();
                                if(downloadedRows == 0)
                                {
                                    Cursor lotInDownloadingDB = downloading.getBook(l.getID());
                                    if (lotInDownloadingDB != null) lotInDownloadingDB.close();
                                    // A lot is queued only when it has no downloaded rows, has no
                                    // downloading cursor, and its lot category's night flag
                                    // matches the run.
                                    if(lotInDownloadingDB == null)
                                    {
                                        // B) check for store or night edition.
                                        LotCategory lotCat = l.getLotsCategory();
                                        boolean lotNightFlag = lotCat.isNight();

                                        if(lotNightFlag == true && this.isNightFlag == true)
                                        {
                                            // download.
                                            lotsVector.add(l);
                                        }
                                        else if(lotNightFlag == false && this.isNightFlag == false)
                                        {
                                            // download.
                                            lotsVector.add(l);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            downloading.close();
            long totalLotSize = 0;
            long usedAppSpace = 0;

            // Sum of the queued lot sizes in bytes; the quota check below compares it against the
            // storage that is used and free.
            totalLotSize = totalLotSize();

            String path = this.storageHelper.getStoragePath();
            File fPath = new File(path);
            // get used space of the app storage folder.
            if(fPath.exists() && fPath.isDirectory())
            {
                usedAppSpace = ScheduledDownloadService.getFolderSize(fPath);
            }

            long freeAppSpace = 0;
            // The setting is in megabytes and is turned into bytes here before the quota
            // comparison.
            this.maxAppUsedSpace = this.autoDownloadSettings.getMaxUsedSpace();
            this.maxAppUsedSpace = this.maxAppUsedSpace * 1024 * 1024;

            // Space is short when used + new lots exceed the quota or the new lots exceed free
            // space. Example: 300 MB used + 250 MB of lots = 550 MB, which is over a 500 MB quota.
            // With auto delete off, only a notification is posted. With it on, old dated folders
            // are deleted until the lots fit, and the download starts only if that succeeds.
            try
            {
                // check for available space ( Android 6, please have permission for READ EXTERNAL STORAGE and WRITE on permission tab. )
                freeAppSpace = ExternalStorageHelper.getStorageFreeSpace(path);

                // if software storage set is more than total storage available.
                // if total lot size is more than available space.
                if((usedAppSpace + totalLotSize) > this.maxAppUsedSpace || totalLotSize > freeAppSpace)
                {
                    // check if we allow auto delete.
                    boolean bAutoDelete = this.autoDownloadSettings.getAutoDeleteFlag();

                    if(bAutoDelete == false)
                    {
                        // no auto deleting. notification for insufficient storage.
                        String sError = "Automatic download failed. Please go to the save settings to increase the available space.";
                        // The figure shown is used + needed bytes in whole megabytes, e.g.
                        // 576,716,800 / 1024 / 1024 = 550 MB.
                        usedAppSpace = totalLotSize + ScheduledDownloadService.getFolderSize(fPath);

                        usedAppSpace = usedAppSpace / 1024;
                        usedAppSpace = usedAppSpace / 1024;
                        sError += usedAppSpace + " MB";

                        // show notification.
                        showNotification(sError);
                    }
                    else
                    {
                        // progressive delete old directory.
                        long requiredSpace = totalLotSize;

                        // if there is insufficient storage even after deleting old directories.
                        if(!progressiveDeleteOldDirectory(fPath,requiredSpace))
                        {
                            // notification for insufficient storage, with auto delete turned on.
                            String sError = "\nAutomatic download failed. Please go to the save settings to increase the available space.";
                            usedAppSpace = totalLotSize + ScheduledDownloadService.getFolderSize(fPath);

                            usedAppSpace = usedAppSpace / 1024;
                            usedAppSpace = usedAppSpace / 1024;
                            sError += usedAppSpace + " MB";

                            // show notification.
                            showNotification(sError);
                        }
                        else
                        {
                            // download.
                            // Progressive delete done and we have enough space to continue with download.

                            downloadLotFile();
                        }
                    }
                }
                else
                {
                    // download.
                    downloadLotFile();

                }
            }
            catch(Exception e)
            {
                // Any exception from the space check or the download start ends up here; a
                // notification is shown only on Android 6 and later, and older versions fail
                // without one.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    showNotification("Automatic download failed. Unable to get permission to read and write folders.");
                }
            }
        }
    }

    /**
     * A failed listing request is retried after 10 seconds through the same runnable and counter
     * as the offline retry.
     */
    @Override
    public void onFailure(Call<EpaperListResponse> call, Throwable t) {
        DownloadAuditLog.log("onFinishDownloadFail() called.");
        this.serviceHandler.postDelayed(this.retryDownloadRunnable, 10000);
    }
}
