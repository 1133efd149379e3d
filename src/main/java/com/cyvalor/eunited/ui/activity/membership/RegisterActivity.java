/*
 * Fills the form from intent extras, then checks the fields in a fixed order on submit. It sends
 * them to the server's registration call together with the device id and any social sign-in ids.
 * The server's state and message are shown in a dialog, and the screen closes only after a
 * successful state. A failed check or a refused registration leaves the form as the user typed it.
 */
package com.cyvalor.eunited.ui.activity.membership;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.models.profile.register.ProfileRegistrationResponse;
import com.cyvalor.eunited.ui.activity.BaseActivity;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.utils.DialogUtilities;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registration form: e-mail, password (twice) and names, prefilled from the extras of a Facebook
 * or Google sign-in, whose id is registered with the account. Links to the terms and conditions.
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Extra names and values shared with the screens that start registration. Of these, onCreate
     * and register read the e-mail, the two name extras and the two sign-in ids.
     */
    public static final String REGISTER_GENDER_MALE = "male";
    public static final String REGISTER_GENDER_FEMALE = "female";
    public static final String REGISTER_FIRST_NAME_KEY = "firstName";
    public static final String REGISTER_LAST_NAME_KEY = "lastName";
    public static final String REGISTER_EMAIL_KEY = "email";
    public static final String REGISTER_GENDER_KEY = "gender";
    public static final String REGISTER_PICTURE_KEY = "picture";
    public static final String REGISTER_FACEBOOK_ID = "fbID";
    public static final String REGISTER_GOOGLE_PLUS_ID = "googleID";

    private EditText email, password, confirmPassword, firstName, lastName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.membership_register_layout);
        email = findViewById(R.id.et_register_email);
        password = findViewById(R.id.et_register_password);
        confirmPassword = findViewById(R.id.et_register_confirm_password);
        firstName = findViewById(R.id.et_register_first_name);
        lastName = findViewById(R.id.et_register_last_name);

        // getStringExtra returns null for a missing extra, and setText(null) shows an empty field,
        // so a plain registration starts with a blank form.
        email.setText(getIntent().getStringExtra(REGISTER_EMAIL_KEY));
        firstName.setText(getIntent().getStringExtra(REGISTER_FIRST_NAME_KEY));
        lastName.setText(getIntent().getStringExtra(REGISTER_LAST_NAME_KEY));

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_submit).setOnClickListener(v -> submit());
        findViewById(R.id.tv_register_terms).setOnClickListener(
                v -> startActivity(new Intent(this, TermsRegisterActivity.class)));
        findViewById(R.id.tv_register_conditions).setOnClickListener(
                v -> startActivity(new Intent(this, ConditionRegisterActivity.class)));
    }

    /** Checks the fields as login, forgot and change password do, then registers. */
    private void submit() {
        String mail = email.getText().toString();
        String pass = password.getText().toString();
        String first = firstName.getText().toString();
        String last = lastName.getText().toString();
        // The checks run in this order and stop at the first failure: missing field, e-mail
        // format, password length of 6 to 15 inclusive (5 characters fail, 15 pass), then
        // confirmation. An empty confirmation is caught as a mismatch, because the password cannot
        // be empty by then.
        if (mail.isEmpty() || pass.isEmpty() || first.isEmpty() || last.isEmpty())
            showBasicDialog(getString(R.string.register_fill_in_text));
        else if (!isEmailValid(mail))
            showBasicDialog(getString(R.string.message_email_format_wrong));
        else if (pass.length() < 6 || pass.length() > 15)
            showBasicDialog(getString(R.string.register_password_length_text));
        else if (!pass.equals(confirmPassword.getText().toString()))
            showBasicDialog(getString(R.string.register_password_mismatch_text));
        else
            register(mail, pass, first, last);
    }

    /**
     * The progress dialog opened here is closed first in both callbacks.
     */
    private void register(String mail, String pass, String first, String last) {
        AppUtils.INSTANCE.showProgressDialog(this);
        // The eight empty strings fill profile fields this form does not ask for. A missing
        // Facebook or Google id extra is sent as null.
        ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class).registerUser(mail, pass, first, last,
                currentUser.getDeviceID(), "", "", "", "", "", "", "", "",
                getIntent().getStringExtra(REGISTER_FACEBOOK_ID), getIntent().getStringExtra(REGISTER_GOOGLE_PLUS_ID),
                AppUtils.INSTANCE.getDeviceType(this), "Android", AppUtils.INSTANCE.getSTORE_TYPE(),
                AppUtils.INSTANCE.getSTORE_VERSION()).enqueue(new Callback<ProfileRegistrationResponse>() {
            @Override
            public void onResponse(Call<ProfileRegistrationResponse> call, Response<ProfileRegistrationResponse> response) {
                AppUtils.INSTANCE.dismissProgressDialog();
                // Any other status only closes the progress dialog and shows no message.
                if (response.code() == 200) {
                    AppUtils.INSTANCE.setAuthHeader(response.headers(), RegisterActivity.this);
                    ProfileRegistrationResponse body = response.body();
                    // The state is compared ignoring case, while the raw state still serves as the
                    // dialog title.
                    boolean registered = "success".equalsIgnoreCase(body.getState());
                    // The dialog's button closes the screen only after a success, so a refused
                    // registration keeps the typed fields for another try.
                    DialogUtilities.showSingleButtonDialog(RegisterActivity.this, body.getState(), body.getMessage(),
                            () -> { if (registered) finish(); });
                }
            }

            @Override
            public void onFailure(Call<ProfileRegistrationResponse> call, Throwable t) {
                AppUtils.INSTANCE.dismissProgressDialog();
                // A transport failure is reported as having no internet connection.
                showBasicDialog(getString(R.string.dialog_noInternet_message));
            }
        });
    }
}
