/*
 * Screen that lets the logged-in user change their password. Tapping confirm reads the three
 * fields and checks them locally; only when every check passes does changePassword send the user
 * ID from BaseActivity.currentUser with the old and new passwords. A success state saves the new
 * auth header and shows the server message with a button that leaves the screen. Any other outcome
 * shows the server's message or an error title with the HTTP code.
 */
package com.cyvalor.eunited.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.models.ChangePasswordResponse;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpaperChangePasswordActivity extends AppCompatActivity {

    AlertDialog.Builder dialog;
    /**
     * Built once in onCreate and reused for every request made from this screen.
     */
    ApiServices apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epaper_change_password);

        getSupportActionBar().hide();

        apiInterface = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);
        dialog = new AlertDialog.Builder(EpaperChangePasswordActivity.this);

        ImageView iv_confirm = (ImageView) findViewById(R.id.iv_confirm);
        iv_confirm.setOnClickListener(v -> {
            // Read at tap time, so it reflects whichever user BaseActivity last loaded.
            String user_id = BaseActivity.currentUser.getUserID();
            EditText et_old_password = (EditText) findViewById(R.id.et_old_password);
            String old_password = et_old_password.getText().toString();
            EditText et_new_password = (EditText) findViewById(R.id.et_new_password);
            String new_password = et_new_password.getText().toString();
            EditText et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
            String confirm_password = et_confirm_password.getText().toString();

            // Checks run in order and stop at the first failure: empty old or new password, new
            // length outside 6 to 15, the same length rule for the confirmation, then a mismatch.
            // For example a 5-character new password fails the length check before any comparison,
            // and an empty confirmation fails its own length check.
            if (old_password.isEmpty() || new_password.isEmpty())
                showDialouge("请填妥您的资料");
            else if (new_password.length() < 6 || new_password.length() > 15)
                showDialouge("您的新密码需有6至15个字母或数字");
            else if (confirm_password.length() < 6 || confirm_password.length() > 15)
                showDialouge("您的新密码需有6至15个字母或数字");
            else if (!new_password.equals(confirm_password))
                showDialouge("新密码不一致");
            else
                changePassword(user_id, old_password, new_password);
        });

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> onBackPressed());
    }

    private void changePassword(String user_id, String old_password, String new_password) {
        // Non-cancelable progress dialog; every callback path dismisses it.
        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        Call<ChangePasswordResponse> changePasswordResponseCall = apiInterface.changePassword(user_id, old_password, new_password,AppUtils.INSTANCE.getDeviceType(this),"Android",AppUtils.INSTANCE.getSTORE_TYPE(),AppUtils.INSTANCE.getSTORE_VERSION());
        changePasswordResponseCall.enqueue(new Callback<ChangePasswordResponse>() {
            @Override
            public void onResponse(Call<ChangePasswordResponse> call, Response<ChangePasswordResponse> response) {
                // The password counts as changed only when the code is 200 and the state reads
                // success.
                if (response.code() == 200) {
                    if (response.body().getState().equalsIgnoreCase("success")) {
                        // The returned auth header is stored only in the success case.
                        AppUtils.INSTANCE.setAuthHeader(response.headers(),EpaperChangePasswordActivity.this);
                        mProgressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(EpaperChangePasswordActivity.this);
                        builder.setMessage(response.body().getMessage()).setCancelable(true).setPositiveButton("返回",
                                (dialog, id) -> onBackPressed());
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        mProgressDialog.dismiss();
                        showDialouge(response.body().getMessage());
                    }
                } else {
                    mProgressDialog.dismiss();
                    // error responses carry no parsed body
                    showDialouge(response.body() != null ? response.body().getMessage() : getString(R.string.dialog_error_title) + " " + response.code());

                }
            }

            @Override
            public void onFailure(Call<ChangePasswordResponse> call, Throwable t) {
                // A network failure only closes the progress dialog and shows the user no message.
                mProgressDialog.dismiss();
            }
        });

    }



    /**
     * Shows a cancelable message with one button that cancels the dialog.
     */
    public void showDialouge(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                EpaperChangePasswordActivity.this);
        builder.setMessage(message).setCancelable(true).setPositiveButton("确认",
                (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

}
