/*
 * Launch screen that decides where the app goes next. A "webview" extra is saved to the webview
 * preferences and routed to SinchewWebActivity. Otherwise base URLs are seeded in AppPreference,
 * and when sinChewURL is null a base-configuration request is made. Its response sets mainBaseUrl
 * and carries an alert id that chooses between continuing to MainActivity, closing the app,
 * opening a link or opening the store page. totalExecution counts failed attempts: checkAndChange
 * retries once and gives up on the second failure.
 */
package com.cyvalor.eunited.ui.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.downloadModule.downloads.DownloaderUtilities;
import com.cyvalor.eunited.models.baseconfig.Servers;
import com.cyvalor.eunited.models.baseconfig.UrlBaseConfigResponse;
import com.cyvalor.eunited.utils.AppPreference;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.utils.DialogUtilities;
import com.cyvalor.eunited.utils.URLHelp;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends BaseActivity {


	AppPreference preference;
	/**
	 * Number of failed configuration attempts so far. Zero selects the live base URL on success
	 * and any other value selects staging; reaching 2 stops retrying.
	 */
	int totalExecution = 0;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only logs that a token arrived; the token itself is not used here.
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
			@Override
			public void onSuccess(InstanceIdResult instanceIdResult) {
				Log.d("MC_", "FB Token received");
			}
		});

		setContentView(R.layout.splash_screen_activity);

		ImageView epaperslogo = (ImageView) findViewById(R.id.iv_epaper_logo);
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet) {
			epaperslogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_splash));
		}

		DownloaderUtilities.removeAllCancel();
		preference = AppPreference.Companion.getInstance(this);

		BaseActivity.clearCache(this);

		if(getIntent().getExtras()!=null) {
			Bundle extras = getIntent().getExtras();
			for (String key : extras.keySet()){
				Log.d("MC_:","Key: "+key+" Value: "+getIntent().getExtras().get(key));
			}
		}


		// The notification path stores the URL and showNotificationURL=true, then finishes before
		// any URL setup or network call.
		if (getIntent().getStringExtra("webview")!=null){
			Log.d("MC_" , "Inside splashScreen " + getIntent().getStringExtra("webview"));
			SharedPreferences sharedPreferences = getSharedPreferences("webview",MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("url",getIntent().getStringExtra("webview"));
			editor.putBoolean("showNotificationURL" , true);
			editor.apply();
			startActivity(new Intent(SplashScreenActivity.this , SinchewWebActivity.class));
			finish();
			return;
		}

		preference.putString("mainBaseUrl","https://epaper.example/");
				preference.putString("prefLive", "https://epaper.example/");
				preference.putString("prefStaging", "https://epaper.example/");
		// sinChewURL is built from the mainBaseUrl written just above, before the server
		// configuration arrives.
		if (sinChewURL == null){
			String baseUrl = preference.getString("mainBaseUrl");
			sinChewURL = new URLHelp(this, baseUrl);

			if (preference.getString("prefLive") == null){
				preference.putString("mainBaseUrl","https://epaper.example/");
				preference.putString("prefLive", "https://epaper.example/");
				preference.putString("prefStaging", "https://epaper.example/");
			}

			getBaseUrlConfiguration();

		}
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener( this,  instanceIdResult -> Log.e("Firebase Token", "received"));
	}

	private void getBaseUrlConfiguration() {
		// Without a network the configuration step is skipped and MainActivity opens with the
		// stored URLs.
		if (!isNetworkAvailable()) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		// Every response branch dismisses this dialog before showing its own.
		final Dialog mProgressDialog = new DialogUtilities().showLoading(this);

		final ApiServices services;
		try {
			services = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);
		}catch (Exception e){
			e.printStackTrace();

			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			return;
		}



		Call<UrlBaseConfigResponse> call = services.getBaseConfiguration(16,"android");

		call.enqueue(new Callback<UrlBaseConfigResponse>() {
			@Override
			public void onResponse(Call<UrlBaseConfigResponse> call, Response<UrlBaseConfigResponse> response) {
				// A 403 is treated as a regional block: the dialog's button closes the whole task
				// with no retry.
				if (response.code() == 403){
					mProgressDialog.dismiss();
					DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, "SampleNews (403)",
							"We are unable to connect to the server at your region, Please contact the administrator",
							new DialogUtilities.SingleButtonCallback() {
								@Override
								public void onYesClicked() {
									finishAffinity();
								}
							});
					return;
				}else if (response.code() == 200){
					AppUtils.INSTANCE.setAuthHeader(response.headers());
					try {
						if (mProgressDialog != null && !isFinishing()) {
							mProgressDialog.dismiss();
						}
					}catch (Exception e){
						Log.d("MC_", this.getClass().getName()+e);
					}

					final UrlBaseConfigResponse urlResponse = response.body();
					if (urlResponse.getServers() != null) {
						Servers servers = urlResponse.getServers();
						String liveBaseUrl = servers.getLive().getBaseUrl();
						String stagingBaseUrl = servers.getStaging().getBaseUrl();
						if (liveBaseUrl.lastIndexOf("/") != liveBaseUrl.length()-1)liveBaseUrl+="/";
						if (stagingBaseUrl.lastIndexOf("/") != stagingBaseUrl.length()-1)stagingBaseUrl+="/";

						// The first attempt (0) stores the live URL. After one failure
						// totalExecution is 1, so a successful retry stores the staging URL.
						if (totalExecution == 0){
							preference.putString("mainBaseUrl", liveBaseUrl);
						}else {
							preference.putString("mainBaseUrl", stagingBaseUrl);
						}
						preference.putString("prefLive", "https://epaper.example/");
						preference.putString("prefStaging", "https://epaper.example/");
					} else {

						// the retry answers again, so this answer's alert is not acted on
						checkAndChange();
						return;
					}

					// Ids 1 to 5 are handled below. Any other id opens no dialog and starts no
					// activity, so the splash stays on screen.
					switch (urlResponse.getAlert().getId()) {
						// Continue: after the user taps the button, MainActivity opens with a
						// 2-second delay.
						case 1:
							DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, "SampleNews",
									urlResponse.getAlert().getMessage(), new DialogUtilities.SingleButtonCallback() {
										@Override
										public void onYesClicked() {
											new Handler().postDelayed(new Runnable() {

												@Override
												public void run() {
													// to next page / activity.
													Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
													startActivity(i);
													if (!isFinishing()) {
														finish(); // finish the current activity.
													}
												}
											}, 2000);
										}
									});
							break;
						// Blocking notice: the button closes the whole task.
						case 2:
							DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, "SampleNews", urlResponse.getAlert().getMessage(),
									new DialogUtilities.SingleButtonCallback() {
										@Override
										public void onYesClicked() {
											finishAffinity();
										}
									});
							break;

						// Opens the alert's redirect URL in a new task, then opens MainActivity
						// behind it after 2 seconds.
						case 3:
							DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, "SampleNews", urlResponse.getAlert().getMessage(),
									new DialogUtilities.SingleButtonCallback() {
								@Override
								public void onYesClicked() {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(urlResponse.getAlert().getRedirectUrl()));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											// to next page / activity.
											Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
											startActivity(i);
											finish(); // finish the current activity.
										}
									}, 2000);
								}
							});
							break;

						// Update prompt: tries the store app through a market: link and falls back
						// to the web store page when no app handles it. It then finishes without
						// opening MainActivity.
						case 4:
							DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, "SampleNews",
									urlResponse.getAlert().getMessage(), new DialogUtilities.SingleButtonCallback() {
								@Override
								public void onYesClicked() {
									final String appPackageName = getPackageName();
									try {
										startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse("market://details?id=" + appPackageName)));
									} catch (ActivityNotFoundException anfe) {
										startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse("https://play.google.com/store/apps/details?id="
														+ appPackageName)));
									}
									finish();
								}
							});
							break;

						// No dialog: MainActivity opens after 2 seconds.
						case 5:
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									// to next page / activity.
									Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
									startActivity(i);
									finish(); // finish the current activity.
								}
							}, 2000);
							break;
					}
				}else {
					// another status is shown, then handled as a failed request: asked once more,
					// then the network dialog
					mProgressDialog.dismiss();
					// Retrofit gives no body for a non-2xx response, so in practice the dialog
					// shows the response headers.
					DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, "Connectivity Error",response.body()!=null?
							response.body().toString() : response.headers().toString(), new DialogUtilities.SingleButtonCallback() {
								@Override
								public void onYesClicked() {
									checkAndChange();
								}
							});
				}
			}

			@Override
			public void onFailure(Call<UrlBaseConfigResponse> call, Throwable t) {
				if (mProgressDialog != null && !isFinishing()) {
					try {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}catch (Exception e){}
				}

				// A failure whose text mentions "certification" sets NEW_CERT and asks the user to
				// reopen the app; it does not retry.
				if (t.toString().contains("certification")){
					Log.d("LOGLOG","INSIDE");
					preference.putBoolean("NEW_CERT",true);
					DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, "SampleNews",
							"Please open app again", new DialogUtilities.SingleButtonCallback() {
						@Override
						public void onYesClicked() {
							finishAffinity();
						}
					});
				}else
				checkAndChange();
			}
		});
	}

	/**
	 * First failure: the count goes 0 to 1, mainBaseUrl is reset and the request runs again (a
	 * success then stores staging). Second failure: the count reaches 2 and the final dialog's
	 * button closes the app.
	 */
	private void checkAndChange() {
		totalExecution++;

		if (totalExecution == 2){
			DialogUtilities.showSingleButtonDialog(SplashScreenActivity.this, "网络连接故障",
					"请检查您的网线，稍后再试", new DialogUtilities.SingleButtonCallback() {
						@Override
						public void onYesClicked() {
							finishAffinity();
						}
					});
		}else {
			preference.putString("mainBaseUrl", "https://epaper.example/");
			getBaseUrlConfiguration();
		}
	}

	public interface OnSuccessInit {
		void onSuccess();
	}
}
