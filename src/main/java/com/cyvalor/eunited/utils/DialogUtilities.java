/*
 * Builds app dialogs from layout resources and reports button taps through small callback
 * interfaces. Each show method inflates a layout into an AlertDialog and wires click listeners
 * that dismiss the dialog before calling the callback. It then shows the dialog. The Activity
 * overloads post both show and dismiss to the UI thread and skip them while the activity is
 * finishing. The category picker hands its dialog and callback to CategoryAdapter, and showLoading
 * returns its Dialog so the caller can close it.
 */
package com.cyvalor.eunited.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.models.Result;
import com.cyvalor.eunited.view.adapters.CategoryAdapter;

import java.util.ArrayList;

public class DialogUtilities {

	private static String categorySelectedId = null ;
	private static int selectedPosition = 0;

	/**
	 * Receives the id and name of a chosen category; showSelectCategory hands it to
	 * CategoryAdapter rather than calling it here.
	 */
	public interface CategorySelectedCallback {
		void onCategorySelected(String id, String name);
	}

	/**
	 * Used by dialogs with a confirm and a decline control; each handler runs only after the
	 * dialog has been dismissed.
	 */
	public interface TwoButtonCallback {
		void onYesClicked();
		void onNoClicked();
	}

	/**
	 * Called by the callback overload of showSingleButtonDialog once its button is tapped.
	 */
	public interface SingleButtonCallback{
		void onYesClicked();
	}


	/**
	 * Works with any Context, so show and dismiss run directly on the calling thread; callers on a
	 * worker thread must switch to the main thread first, as isSpaceEnoughToDownload does. A
	 * Context-typed argument always lands here, even when it is an activity.
	 */
	public static void showSingleButtonDialog(final Context context, String title, String text) {
		View promptsView = LayoutInflater.from(context).inflate(R.layout.dialog_single_button, null);
		final AlertDialog alertD = new AlertDialog.Builder(context).create();
		TextView titleTextView = promptsView.findViewById(R.id.TitleTextView);
		TextView textTextView = promptsView.findViewById(R.id.TextTextView);

		titleTextView.setText(title);
		textTextView.setText(text);

		Button yesButton = promptsView.findViewById(R.id.YesButton);

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertD.dismiss();
			}
		});

		alertD.setView(promptsView);
		
		// Not cancelable: back and outside taps do nothing, so the Yes button is the only way to
		// close the dialog.
		alertD.setCancelable(false);
		alertD.show();

	}


	/**
	 * Chosen only when the argument's static type is Activity, which makes the UI-thread posting
	 * and isFinishing checks below available.
	 */
	public static void showSingleButtonDialog(final Activity context, String title, String text) {
		View promptsView = LayoutInflater.from(context).inflate(R.layout.dialog_single_button, null);
		final AlertDialog alertD = new AlertDialog.Builder(context).create();
		TextView titleTextView = promptsView.findViewById(R.id.TitleTextView);
		TextView textTextView = promptsView.findViewById(R.id.TextTextView);

		titleTextView.setText(title);
		textTextView.setText(text);

		Button yesButton = promptsView.findViewById(R.id.YesButton);

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss is posted to the UI thread and skipped when the activity is finishing,
				// so the dialog's window is not touched while the activity is going away.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!context.isFinishing()) {
							alertD.dismiss();
						}
					}
				});

			}
		});

		alertD.setView(promptsView);

		alertD.setCancelable(false);

		// Safe to call from a worker thread: the show is posted, and if the activity is already
		// finishing nothing is shown at all.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!context.isFinishing()) {
					alertD.show();
				}

			}
		});


	}

	/**
	 * Same flow as the Activity overload above, with the callback added after the dismiss.
	 */
	public static void showSingleButtonDialog(final Activity context, String title, String text , final SingleButtonCallback onClickListener) {
		View promptsView = LayoutInflater.from(context).inflate(R.layout.dialog_single_button, null);
		final AlertDialog alertD = new AlertDialog.Builder(context).create();
		TextView titleTextView = promptsView.findViewById(R.id.TitleTextView);
		TextView textTextView = promptsView.findViewById(R.id.TextTextView);

		titleTextView.setText(title);
		textTextView.setText(text);

		Button yesButton = promptsView.findViewById(R.id.YesButton);

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!context.isFinishing()) {
							alertD.dismiss();
						}
						// Runs even when the dismiss was skipped because the activity is
						// finishing; a null callback throws here when the button is tapped.
						onClickListener.onYesClicked();
					}
				});

			}
		});

		alertD.setView(promptsView);

		alertD.setCancelable(false);

		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!context.isFinishing()) {
					alertD.show();
				}

			}
		});


	}

	/**
	 * Cancelable, so back or an outside tap closes it without calling either callback method; only
	 * the two buttons notify the caller.
	 */
	public static void showTwoButtonDialog(Context context, String title, String text, final TwoButtonCallback l) {
		View promptsView = LayoutInflater.from(context).inflate(R.layout.dialog_two_button, null);
		final AlertDialog alertD = new AlertDialog.Builder(context).create();
		TextView titleTextView = promptsView.findViewById(R.id.TitleTextView);
		TextView textTextView = promptsView.findViewById(R.id.TextTextView);

		titleTextView.setText(title);
		textTextView.setText(text);

		Button yes_btn_dialog = promptsView.findViewById(R.id.YesButton);
		Button no_btn_dialog = promptsView.findViewById(R.id.NoButton);

		yes_btn_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertD.dismiss();
				l.onYesClicked();
			}
		});

		no_btn_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertD.dismiss();
				l.onNoClicked();
			}
		});

		alertD.setView(promptsView);

		alertD.setCancelable(true);

		alertD.show();
	}

	/**
	 * Image-based two-choice dialog: the agree image maps to onYesClicked and the cancel image to
	 * onNoClicked, each after dismissing.
	 */
	public static void showNewsstandPopup(Context context, final TwoButtonCallback l){
		View promptsView = LayoutInflater.from(context).inflate(R.layout.layout_newsstand_redirect, null);
		final AlertDialog alertD = new AlertDialog.Builder(context).create();
		ImageView yes_btn_dialog = promptsView.findViewById(R.id.iv_newsstand_agree);
		ImageView no_btn_dialog = promptsView.findViewById(R.id.iv_newsstand_cancel);

		yes_btn_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertD.dismiss();
				l.onYesClicked();
			}
		});

		no_btn_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertD.dismiss();
				l.onNoClicked();
			}
		});
		alertD.setView(promptsView);

		alertD.setCancelable(true);

		alertD.show();
	}

	/**
	 * Three controls share two outcomes: the subscribe image calls onYesClicked, while both the
	 * close image and the no-thanks text call onNoClicked.
	 */
	public static void showSubPopup(Context context, final TwoButtonCallback l){
		View promptsView = LayoutInflater.from(context).inflate(R.layout.layout_newsstand_popup, null);
		final AlertDialog alertD = new AlertDialog.Builder(context).create();
		ImageView yes_btn_dialog = promptsView.findViewById(R.id.iv_newsstand_subscribe);
		ImageView no_btn_dialog = promptsView.findViewById(R.id.iv_close_popup);
		TextView tvText = promptsView.findViewById(R.id.tv_no_thanks);


		no_btn_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertD.dismiss();
				l.onNoClicked();
			}
		});
		yes_btn_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertD.dismiss();
				l.onYesClicked();
			}
		});
		tvText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertD.dismiss();
				l.onNoClicked();
			}
		});
		alertD.setView(promptsView);
		alertD.setCancelable(true);
		alertD.show();
	}

	/**
	 * No listener here dismisses the dialog; alertD and the callback both go to CategoryAdapter,
	 * so selection handling depends on that adapter.
	 */
	public static void showSelectCategory(final Context context, ArrayList<Result> categories, final CategorySelectedCallback l){
		View promptsView = LayoutInflater.from(context).inflate(R.layout.layout_category_list, null);
		final AlertDialog alertD = new AlertDialog.Builder(context).create();
		RecyclerView rvCategory = promptsView.findViewById(R.id.rv_select_category);
		LinearLayoutManager manager = new LinearLayoutManager(promptsView.getContext(),RecyclerView.VERTICAL,false);
		rvCategory.setLayoutManager(manager);
		CategoryAdapter adapter = new CategoryAdapter(categories, l, alertD);
		rvCategory.setAdapter(adapter);

		alertD.setView(promptsView);

		alertD.setCancelable(true);

		alertD.show();
	}

										

	/**
	 * Instance method, unlike the others, so it needs a DialogUtilities object. The dialog cannot
	 * be cancelled by the user, so the caller must keep the returned Dialog and dismiss it.
	 */
	public Dialog showLoading(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


		dialog.setContentView(R.layout.dialog_progress);
		// A transparent window background leaves only the progress layout's own drawing visible.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

}
