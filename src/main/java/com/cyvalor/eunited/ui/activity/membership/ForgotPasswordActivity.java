/*
 * Lets a user request a password reset by email address. While the user types, a non-empty invalid
 * address is marked on the field, and submit checks the address again before sending anything. In
 * debug mode, a confirm dialog precedes a JsonDownloader request to a url built from the API base,
 * and its JSON reply reaches onFinishDownload. Otherwise a Retrofit call sends the address with
 * device and store details, and its callback shows the server's message. On both paths the field
 * is emptied right after submission.
 */
package com.cyvalor.eunited.ui.activity.membership;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.models.profile.forgetpassword.ForgotPasswordResponse;
import com.cyvalor.eunited.ui.activity.BaseActivity;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.utils.DialogUtilities;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;
import com.cyvalor.jsonDownloader.JsonDownloader;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the JsonDownloader callback so the debug-mode download reports back through
 * onFinishDownload.
 */
public class ForgotPasswordActivity extends BaseActivity implements JsonDownloader.JsonCallback{

    /**
     * Set only in LIVE_MODE, or in PROTOTYPE_MODE with a connection. Otherwise it keeps its earlier
     * value, which is null before the first set. It is read only on the debug path.
     */
    private String forgotPasswordLink;
    /**
     * Holds the address read on submit; the Retrofit call sends it after the field itself has been
     * emptied.
     */
    private String tempEmail;

    private final int CONTENT_VIEW_LAYOUT = R.layout.membership_forgotpassword_layout;
    private final int BUTTON_RECOVER_NOW = R.id.iv_submit;
    private final int EDIT_TEXT_EMAIL = R.id.et_forgot_email;
    private final int BUTTON_BACK = R.id.iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CONTENT_VIEW_LAYOUT);
        // init looks up views, so it must run after setContentView.
        init();
    }

    private void init() {
        // Final so the anonymous watcher and click listeners can read it.
        final EditText userEmail = (EditText) findViewById(EDIT_TEXT_EMAIL);

        ImageView backButton = (ImageView) findViewById(BUTTON_BACK);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the caller without sending anything.
                finish();
            }
        });

        userEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String email = userEmail.getText().toString();
                // An empty field gets no error, so the clearing after submit does not mark it; any
                // other text that fails isEmailValid does.
                if (!isEmailValid(email) && !email.equals(""))
                    userEmail.setError("电邮无效");
            }
        });

        ImageView submitButton = (ImageView) findViewById(BUTTON_RECOVER_NOW);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempEmail = userEmail.getText().toString();

                // A wrong or empty address is refused before any request.
                if (!isEmailValid(tempEmail)) {
                    showBasicDialog(getString(R.string.message_email_format_wrong));
                } else {
                    final JsonDownloader jsonDownloader = new JsonDownloader(ForgotPasswordActivity.this);
                    // The activity itself receives the downloaded reply through onFinishDownload.
                    jsonDownloader.setResultCallback(ForgotPasswordActivity.this);

                    // App modes other than PROTOTYPE_MODE and LIVE_MODE leave forgotPasswordLink unchanged.
                    switch (getAppMode("ForgotPassword initButton()")) {
                        case PROTOTYPE_MODE:
                            // Only this mode checks the connection before building the url;
                            // LIVE_MODE builds the same url without the check.
                            if (isNetworkAvailable()) {
                                forgotPasswordLink = formatString(
                                        getSinChewURL().getAPIURL() + getString(R.string.url_forgot_password_php),
                                        tempEmail
                                );
                            } else {
                                // nothing is sent, and the address stays in the field
                                showNoConnectionDialog(ForgotPasswordActivity.this);
                                // Leaves onClick before the debug dialog, the Retrofit call and
                                // the final clearing of the field.
                                return;
                            }
                            break;

                        case LIVE_MODE:
                            forgotPasswordLink = formatString(
                                    getSinChewURL().getAPIURL() + getString(R.string.url_forgot_password_php),
                                    tempEmail
                            );
                            break;
                    }

                    // In debug mode, confirm the request url before running the download
                    // off the main thread
                    if (isDebugMode()) {
                        // The download starts only on the positive button; any other button just
                        // dismisses the dialog.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Runs on the downloader's thread pool with forgotPasswordLink
                                    // as its one argument; the reply arrives in onFinishDownload.
                                    jsonDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR,
                                            forgotPasswordLink);

                                } else {
                                    dialog.dismiss();
                                }
                            }
                        };

                        // The dialog shows the exact url a positive press will request.
                        createDebugAlert(
                                "send to server",
                                formatString("URL:%s", forgotPasswordLink),
                                listener
                        ).show();
                    } else {
                        // This path does not use forgotPasswordLink; it sends the address as a
                        // call parameter instead.
                        ApiServices apiServices = ApiClient.INSTANCE.dashboardInfo()
                                .create(ApiServices.class);

                        if (TextUtils.isEmpty(tempEmail))
                            return;

                        // Arguments in order: address, device type, the fixed platform "Android",
                        // store type and store version.
                        apiServices.forgotPassword(
                                tempEmail,
                                AppUtils.INSTANCE.getDeviceType(mContext),
                                "Android",
                                AppUtils.INSTANCE.getSTORE_TYPE(),
                                AppUtils.INSTANCE.getSTORE_VERSION())
                                .enqueue(new Callback<ForgotPasswordResponse>() {
                                    @Override
                                    public void onResponse(Call<ForgotPasswordResponse> call,
                                                           Response<ForgotPasswordResponse> response) {
                                        // Replies with any code other than 200 reach this method
                                        // but show no dialog.
                                        if (response.code() == 200) {
                                            AppUtils.INSTANCE.setAuthHeader(response.headers(),
                                                    ForgotPasswordActivity.this);
                                            ForgotPasswordResponse forgotPasswordResponse = response.body();
                                            // The success dialog's button finishes the activity;
                                            // the error dialog's button does nothing, leaving the
                                            // user on the form with the field already empty.
                                            if (forgotPasswordResponse.isResponseOk()) {
                                                DialogUtilities.showSingleButtonDialog(
                                                        ForgotPasswordActivity.this,
                                                        "发送成功",
                                                        forgotPasswordResponse.getMessage(),
                                                        new DialogUtilities.SingleButtonCallback() {
                                                            @Override
                                                            public void onYesClicked() {
                                                                finish();
                                                            }
                                                        });
                                            } else {
                                                DialogUtilities.showSingleButtonDialog(
                                                        ForgotPasswordActivity.this,
                                                        "错误",
                                                        forgotPasswordResponse.getMessage(),
                                                        new DialogUtilities.SingleButtonCallback() {
                                                            @Override
                                                            public void onYesClicked() {

                                                            }
                                                        });
                                            }

                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                                        // Every transport or conversion failure shows the same
                                        // no-connection message.
                                        DialogUtilities.showSingleButtonDialog(
                                                ForgotPasswordActivity.this,
                                                "错误",
                                                getString(R.string.dialog_noInternet_message));
                                    }
                                });
                    }

                    // Cleared as soon as the request is queued or the debug dialog is shown,
                    // before any reply. The address stays in tempEmail, and forgotPasswordLink is
                    // already built.
                    userEmail.setText("");
                }
            }
        });
    }

    /**
     * Debug-path reply: builds a dialog from the "state" and "message" keys, where OK only
     * dismisses and the done button finishes the activity. If either key is missing, getString
     * throws JSONException, which is caught, and no dialog appears.
     */
    @Override
    public void onFinishDownload(JSONObject jsonObject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try {
            builder.setTitle(jsonObject.getString("state"));
            builder.setMessage(jsonObject.getString("message"));
            builder.setPositiveButton(R.string.dialog_ok, null);

            builder.setNegativeButton(R.string.forgot_password_dialog_done_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            builder.show();
        } catch (JSONException e) {
        }
    }


}
