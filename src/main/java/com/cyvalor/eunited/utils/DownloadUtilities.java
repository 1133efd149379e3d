/*
 * Tracks download progress for books and decides whether a new book download fits within the
 * allowed storage. initDownloadProgressTracker starts a background thread that combines
 * DownloadingDB rows, DownloadedBookDB metadata and DownloadManager status for each book, then
 * passes the result to broadcastProgress. broadcastProgress keeps per-book byte counts in the
 * instance's parallel booksId and booksSize lists and sends an updateProgress intent.
 * isSpaceEnoughToDownload compares pending, on-disk and in-progress sizes with the user's limit
 * and deletes downloaded books whose release dates are not in use until the total fits. It returns
 * false with a dialog when the device lacks room.
 */
package com.cyvalor.eunited.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.database.DownloadBookCheckSizeDB;
import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.database.DownloadingDB;
import com.cyvalor.eunited.database.DownloadingQueryDB;
import com.cyvalor.eunited.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.eunited.downloadModule.ExternalStorageHelper;
import com.cyvalor.eunited.downloadModule.ScheduledDownloadService;
import com.cyvalor.eunited.models.newspaper.Lots;
import com.cyvalor.eunited.ui.activity.BaseActivity;
import com.cyvalor.eunited.ui.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang3.ArrayUtils;

public class DownloadUtilities {
	public static String TAG = "DownloadUtilities";
	/**
	 * Parallel to booksSize: index i of booksSize holds the last byte count recorded for booksId
	 * at index i. Both lists only grow, and always together, so an index found here is valid
	 * there.
	 */
	private ArrayList<String> booksId = new ArrayList<>();
	private ArrayList<Long> booksSize = new ArrayList<>();
	int howLong = 0;
	/**
	 * Starts a background thread that broadcasts the download progress of the
	 * books currently being downloaded.
	 */
	public void initDownloadProgressTracker(final Activity activity) {
		// The cast throws ClassCastException for any activity that is not a MainActivity. The
		// thread handle is stored on that activity, and a new tracker starts only while the field
		// is null.
		final MainActivity  act = (MainActivity) activity;
		if (act.downloadProgressUpdateThread == null) {
			act.downloadProgressUpdateThread = new Thread(new Runnable() {
				@Override
				public void run() {
					DownloadManager dm = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Query query = new DownloadManager.Query();
					DownloadingDB downloadingDb = DownloadingDB.getInstance(act);
					Cursor first = downloadingDb.getAllBookNoRepeat();
					if(first!=null) {
						first.getColumnCount();
						first.close();
					}
					// Not reset between books or passes: it keeps the query-row count of the last
					// book read, and that single value goes to broadcastProgress for every book in
					// the pass.
					int booksInQueue = 0;
					// Polls until DownloadingDB returns a null cursor; that cursor is the one each
					// pass reads. The thread then clears its field so a later call can start a
					// fresh tracker.
					Cursor c;
					while ((c = downloadingDb.getAllBookNoRepeat()) != null) {

						ArrayList<Lots> books = new ArrayList<>();
						// Maps each book id to the DownloadManager ids of its files, while books
						// holds the matching Lots in cursor order.
						HashMap<String, ArrayList<Long>> idsMap = new HashMap<>();
						while (c != null && c.moveToNext()) {
							String bookId = c.getString(c.getColumnIndex("id"));
							Cursor newBookCursor = downloadingDb.getBook(bookId);
							DownloadedBookDB db = new DownloadedBookDB(act);
							Cursor oldBookCursor = db.getBook(bookId);


							Lots newLot = null;

							// Books missing from DownloadedBookDB add a null entry to books; it is
							// skipped below.
							if (oldBookCursor!=null && oldBookCursor.moveToFirst()) {
								newLot = new Lots(oldBookCursor);
								oldBookCursor.close();
							} else if (oldBookCursor != null) {
								oldBookCursor.close();
							}


							ArrayList<Long> fullBookIds = new ArrayList<>();

							while (newBookCursor != null && newBookCursor.moveToNext()) {
								long id = newBookCursor.getLong(newBookCursor.getColumnIndex("downloadManagerQueryID"));
								// Ids of 0 are left out, so a book whose rows all hold 0 ends with
								// an empty list and gets no broadcast below.
								if (id != 0) fullBookIds.add(id);
							}
							books.add(newLot);
							idsMap.put(bookId, fullBookIds);
							if (newBookCursor != null) {
								newBookCursor.close();
							}


							DownloadingQueryDB queryDb = new DownloadingQueryDB(act);
							Cursor queryCursor = queryDb.getAllQueryBookDownloadList(bookId);
							if (queryCursor != null) {
								booksInQueue = queryCursor.getCount();
								queryCursor.close();
							}
							queryDb.close();
						}
						if (c != null) {
							c.close();
						}

						if (idsMap.size() > 0) {
							for (int i = 0; i < books.size(); i++) {
								Lots lot = books.get(i);
								if(lot!=null) {
									String bookId = lot.getID();
									int length = lot.getContent().length();
									// The first time a book is seen it is recorded with size 0,
									// which keeps booksId and booksSize the same length.
									if (!booksId.contains(bookId)){
										booksId.add(bookId);
										booksSize.add(0L);
									}
									ArrayList<Long> bookIds = idsMap.get(bookId);
									// ArrayUtils.toPrimitive unboxes the Long list into the long[]
									// that setFilterById requires.
									long[] ids = ArrayUtils.toPrimitive(bookIds.toArray(new Long[bookIds.size()]));
									if (ids.length != 0) {
										query.setFilterById(ids);
										// Only running downloads match this filter, so a paused,
										// queued or finished file returns no row and byte_so_far
										// stays at -1.
										query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
										// Parses the total size string; a non-numeric value throws
										// NumberFormatException, which is not caught here and ends
										// the thread.
										long totalSize = Long.valueOf(books.get(i).getTotalFileSize());
										// -1 means no running row was read. A row that itself
										// reports -1 becomes -2 so the two cases stay apart, and
										// with several running files the last row's value wins.
										int byte_so_far = -1;
										if (dm != null) {
											try {
												// Any exception from the query is printed and
												// byte_so_far keeps whatever it held.
												Cursor cursor = dm.query(query);
												while (cursor != null && cursor.moveToNext()) {
													byte_so_far = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
													if (byte_so_far == -1) {
														byte_so_far = -2;
													}
												}
												if (cursor != null) {
													cursor.close();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										broadcastProgress(act, lot, byte_so_far, booksInQueue, totalSize);
									}
								}
							}
						}
					}
					// Cleared when the loop ends, so the next call to initDownloadProgressTracker
					// can start a new thread.
					act.downloadProgressUpdateThread = null;

					downloadingDb.close();
				}
			});
			act.downloadProgressUpdateThread.start();
		}
	}

	/**
	 * A value of -1 adds 8000 bytes (8*1000), and 0 adds nothing. Any other value, including -2,
	 * is the running download's bytes so far: it replaces the stored size and increments howLong.
	 */
	private void broadcastProgress(MainActivity act, Lots lot, int byte_so_far, int booksInQueue, long totalSize) {
		// broadcast update for every current downloading value.
		long currentFileSize = booksSize.get(booksId.indexOf(lot.getID()));
		// Book files sit under <release date>/draft/<id> inside the app's external Downloads
		// directory.
		String relativeDestDirPath = lot.getReleaseDate()+"/draft/"+lot.getID();
		File bookFolder = new File(act.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(),relativeDestDirPath);
		// No queued rows left for the book: its whole size is its share.
		long perBookSize = booksInQueue == 0 ? totalSize : totalSize/booksInQueue;
		long fileSize = currentFileSize;
        dirSize(bookFolder);
		if(byte_so_far==-1){
			fileSize = fileSize+8*1000;
		}else if(byte_so_far != 0){
			howLong++;
			fileSize = byte_so_far;
		}
		booksSize.set(booksId.indexOf(lot.getID()),fileSize);
		// A total of 0 or less is broadcast as -1. Otherwise, for example, fileSize 2,500,000 with
		// totalSize 10,000,000 gives 25.0, and a stored -2 gives a tiny negative value.
		double progress = -1;
		if (totalSize > 0) {
			if(fileSize == -1)
				progress = 0;
			else progress = Double.parseDouble(String.valueOf(fileSize)) / totalSize * 100;
		}
		// Receivers listen for this action and read the progress percentage and book id extras.
		Intent i = new Intent("com.cyvalor.eunited.updateProgress");

		i.putExtra("com.cyvalor.eunited.progress", progress);
		i.putExtra("com.cyvalor.eunited.updateBookID", lot.getID());

		act.sendBroadcast(i);
	}

	/**
	 * Walks the tree with an explicit stack instead of recursion: subdirectories are pushed and
	 * visited later, and file lengths are added as they are found. A folder that cannot be listed
	 * adds nothing.
	 */
	private long dirSize(File dir) {
		Stack<File> stack = new Stack<>();
		File pop;
		stack.clear();
		stack.push(dir);
		long result = 0;
		while (!stack.isEmpty()) {
			pop = stack.pop();
			File[] files = pop.listFiles();
			// null while the folder does not exist yet
			if (files == null) continue;
			for (File file : files) {
				if (file.isDirectory()) {
					stack.push(file);
				} else {
					result += file.length();
				}
			}
		}
		return result;
	}

	/**
	 * Returns false only when device free space is not larger than the book size, after showing a
	 * dialog. Going over the user's limit never fails by itself; it only triggers deleting other
	 * books.
	 */
	public static boolean isSpaceEnoughToDownload(Context context, Lots newsPaperItem, boolean fullVersion) {
		ExternalStorageHelper storageHelper = ExternalStorageHelper.init(context);

        long usedSize = 0;

		// download size of current book
		DownloadBookCheckSizeDB db = DownloadBookCheckSizeDB.getInstance(context);
		// Bytes already recorded for this book, added to usedSize below.
		long currentDownloadAccumulateSize = db.getBookSize(newsPaperItem.getID());
		long bookSize = -1;
		// A full download counts the total size and a preview counts the preview size; both are
		// strings, and Long.parseLong throws on non-numeric input.
		if (fullVersion) {
			bookSize = Long.parseLong(newsPaperItem.getTotalFileSize());
        } else {
			bookSize = Long.parseLong(newsPaperItem.getPreviewFileSize());
        }

		String storagePath = storageHelper.getStoragePath();
		File storageDir = new File(storagePath);
		if (storageDir.exists() && storageDir.isDirectory()) {
			// The folder's on-disk size is included only when the storage directory exists;
			// otherwise usage is the pending size alone.
			long folderSize = getCurrentPendingAndUsedSize(context) + ScheduledDownloadService.getFolderSize(storageDir);
			usedSize = folderSize + currentDownloadAccumulateSize;
        } else {
            usedSize = getCurrentPendingAndUsedSize(context)+ currentDownloadAccumulateSize;

        }
		// usedSize = pending + storage folder size + bytes already downloaded for this book + the
		// book's own size.
		usedSize += bookSize;

		// obtain max storage to download here.
		AutoDownloadSettingsHelper autoDownloadSettings = new AutoDownloadSettingsHelper(context);
		long maxSpace = autoDownloadSettings.getMaxUsedSpace();
		// Converts the limit from megabytes to bytes, so 500 becomes 500*1024*1024 = 524,288,000.
		maxSpace = maxSpace * 1024 * 1024;
		long freeSpaceSize = getCurrentPendingAndUsedSize(context);
        try {
            freeSpaceSize = ExternalStorageHelper.getStorageFreeSpace(storagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Deletion runs only when usage is over the limit and the device still has room for the
        // book. If it does not, nothing is deleted and the final check rejects the download.
        if (usedSize > maxSpace && bookSize <= ExternalStorageHelper.getStorageFreeSpace(storagePath)) {

		    // free space by deleting downloaded books that are not pending or downloading
        List<String> allPendingAndDownloadingId = getAllPendingAndDownloadingId(context);
		    List<String> allReleaseDate = null;
		    // Queued and downloading books protect their release dates, and the new book's date is
		    // added too, so no downloaded book sharing any of those dates is deleted.
		    if (allPendingAndDownloadingId != null && allPendingAndDownloadingId.size() > 0) {
			    allReleaseDate = getAllReleaseDateById(context, allPendingAndDownloadingId);
            }

		    if (allReleaseDate == null) {
			    allReleaseDate = new ArrayList<>();
            }
		    if (!allReleaseDate.contains(newsPaperItem.getReleaseDate())) {
			    allReleaseDate.add(newsPaperItem.getReleaseDate());
            }

		    DownloadedBookDB dbBooks = DownloadedBookDB.getInstance(context);
		    // downloaded books ordered by release date
		    Cursor downloadedOrderByReleaseDate = dbBooks.getAllOrderByReleaseDate();
		    while (downloadedOrderByReleaseDate != null && downloadedOrderByReleaseDate.moveToNext()) {
			    String bookId = downloadedOrderByReleaseDate.getString(downloadedOrderByReleaseDate.getColumnIndex("id"));
			    // item_date is both compared with the protected release dates and used as the
			    // first segment of the book's folder path.
			    String relativePath = downloadedOrderByReleaseDate.getString(downloadedOrderByReleaseDate.getColumnIndex("item_date"));
			    if (!allReleaseDate.contains(relativePath)) {
					// build the book's folder path
					String relativePathFull = String.format("%s/draft/%s", relativePath, bookId);
					String folderPath = storageHelper.getStoragePath() + "/" + relativePathFull;
					File file = new File(folderPath);
					// The database row is removed only when the folder exists, so a book without a
					// folder keeps its row.
					if (file.isDirectory()) {
						ExternalStorageHelper.deleteRecursive(file);
						// remove from database
						dbBooks.deleteBook(bookId);
					}

					// Usage is recomputed after each candidate using the same formula as above, so
					// every deletion is reflected before the next check.
					if (storageDir.exists() && storageDir.isDirectory()) {
						long folderSize = getCurrentPendingAndUsedSize(context) + ScheduledDownloadService.getFolderSize(storageDir);
						usedSize = folderSize + currentDownloadAccumulateSize;
					} else {
						usedSize = getCurrentPendingAndUsedSize(context) + currentDownloadAccumulateSize;

					}
					usedSize += bookSize;

					// Stops once usage fits the limit or free space is no longer above the book
					// size; otherwise the loop moves to the next eligible book.
					if (usedSize <= maxSpace || bookSize > ExternalStorageHelper.getStorageFreeSpace(storagePath)) {
					    // stop deleting files
                        break;
                    }
                }
            }
        }

		// Equal values also fail, so the device must have strictly more free bytes than the book
		// size.
		if (bookSize >= ExternalStorageHelper.getStorageFreeSpace(storagePath)) {
			// The dialog must be shown from the main thread. From a worker thread, context must be
			// a BaseActivity or the cast throws, and the Context overload of
			// showSingleButtonDialog is used either way.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				DialogUtilities.showSingleButtonDialog(context, "Unable to download", "Please increase the download storage in the storage settings");
			} else {
				((BaseActivity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {

						DialogUtilities.showSingleButtonDialog(context, "Unable to download", "Please increase the download storage in the storage settings");
					}
				});
			}

			return false;
		}

		return true;
	}


	public static void showNoSpaceDialog(Context activity) {
		DialogUtilities.showSingleButtonDialog(activity,
				"Storage",
				activity.getString(R.string.store_download_no_space));
	}

	/**
	 * Total size of the downloaded books that are still in the download query list.
	 */
	private static long getCurrentPendingAndUsedSize(Context context) {
		Cursor cursor = null;
		DownloadedBookDB bookDb = null;
		DownloadingQueryDB queryDb = null;
		try {
			bookDb = DownloadedBookDB.getInstance(context);
			queryDb = new DownloadingQueryDB(context);
			cursor = queryDb.getAllQueryBookNoRepeat();
			// With no cursor nothing is queued, so the pending size is 0.
			if (cursor == null) {
				return 0L;
			}
			// The array is sized from getCount and filled in cursor order before being passed to
			// getMultiBookTotalSize.
			String[] bookIds = new String[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				bookIds[i] = cursor.getString(cursor.getColumnIndex("id"));
				i++;
			}
			return bookDb.getMultiBookTotalSize(bookIds);
		} finally {
			if (bookDb != null) {
				bookDb.close();
			}
			if (cursor != null) {
				cursor.close();
			}
			if (queryDb != null) {
				queryDb.close();
			}
		}
	}

	/**
	 * Merges ids from the query list and then from the downloading list, normalised through
	 * Integer.parseInt so "007" and "7" match. Non-numeric ids are skipped, and only ids from the
	 * downloading list are checked for duplicates.
	 */
	private static List<String> getAllPendingAndDownloadingId(Context context) {
		List<String> bookIds = new ArrayList<>();
		Cursor downloadingCursor = null;
		DownloadingDB downloadingDb = null;
		Cursor queryCursor = null;
		DownloadingQueryDB queryDb = null;
		try {
			downloadingDb = DownloadingDB.getInstance(context);
			queryDb = new DownloadingQueryDB(context);
			queryCursor = queryDb.getAllQueryBookNoRepeat();
			while (queryCursor != null && queryCursor.moveToNext()) {
				String bookId = queryCursor.getString(queryCursor.getColumnIndex("id"));
				try {
					bookIds.add("" + Integer.parseInt(bookId));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			downloadingCursor = downloadingDb.getAllBookNoRepeat();
			while (downloadingCursor != null && downloadingCursor.moveToNext()) {
				String bookId = downloadingCursor.getString(downloadingCursor.getColumnIndex("id"));
				try {
					String normalizedId = "" + Integer.parseInt(bookId);
					if (!bookIds.contains(normalizedId)) {
						bookIds.add(normalizedId);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return bookIds;
		} finally {
			if (downloadingDb != null) {
				downloadingDb.close();
			}
			if (downloadingCursor != null) {
				downloadingCursor.close();
			}
			if (queryCursor != null) {
				queryCursor.close();
			}
			if (queryDb != null) {
				queryDb.close();
			}
		}
	}

	/**
	 * Returns null for a null or empty list; otherwise returns the distinct release dates
	 * DownloadedBookDB holds for those ids.
	 */
	private static List<String> getAllReleaseDateById(Context context, List<String> bookIds) {
		DownloadedBookDB bookDb = null;
		if (bookIds != null && bookIds.size() != 0) {
			try {
				bookDb = DownloadedBookDB.getInstance(context);
				String[] ids = new String[bookIds.size()];
				bookIds.toArray(ids);
				return bookDb.getReleaseDateByIdsNoRepeat(ids);
			} finally {
				if (bookDb != null) {
					bookDb.close();
				}
			}
		}
		return null;
	}

	/**
	 * The body is empty, so a call has no effect.
	 */
	public static void downloadEBook(Context context, Lots lot) {
	}
}
