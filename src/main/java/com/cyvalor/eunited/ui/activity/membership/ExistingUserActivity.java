package com.cyvalor.eunited.ui.activity.membership;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.ui.activity.BaseActivity;

/**
 * Dialog-style prompt for existing users. Register and reset return RESULT_OK with
 * BUTTON_ACTION_KEY set to "register" or "resetPass". Login finishes without a result.
 */
public class ExistingUserActivity extends BaseActivity {

    public final static String BUTTON_ACTION_KEY = "buttonClick";
    /**
     * Used both as the shared preferences file name and as the key inside it.
     */
    public final static String NO_POPUP_AGAIN = "noPop";

    private int LAYOUT_MAIN = R.layout.existing_user_layout;

    /**
     * These ids are switch case labels, so they must stay final and compile-time constant.
     */
    private final int BUTTON_REGISTER = R.id.existing_user_main_register;
    private final int BUTTON_RESET_PASS = R.id.existing_user_main_reset_pass;
    private final int BUTTON_LOGIN = R.id.existing_user_main_login;
    private final int CHECKBOX_NO_POP = R.id.existing_user_main_not_popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        initButton();
        initCheckBox();
    }

    private void initCheckBox() {
        CheckBox checkBox = (CheckBox) findViewById(CHECKBOX_NO_POP);
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle, unchecking included, stores the current state. commit() writes
                // synchronously on the main thread.
                getSharedPreferences(NO_POPUP_AGAIN, Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(NO_POPUP_AGAIN, isChecked)
                        .commit();
            }
        });
    }

    private void initButton() {

        // Button onClick listener
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // Set the result of the activity using the intent with extra, to tell the
                // activity on what action do we want to do base on user choose
                switch (v.getId()) {
                    case BUTTON_REGISTER:
                        intent.putExtra(BUTTON_ACTION_KEY, "register");
                        setResult(RESULT_OK, intent);
                        break;
                    case BUTTON_LOGIN:
                        // No result is set, so the caller sees RESULT_CANCELED with null data.
                        break;
                    case BUTTON_RESET_PASS:
                        intent.putExtra(BUTTON_ACTION_KEY, "resetPass");
                        setResult(RESULT_OK, intent);
                        break;
                }

                finish();
            }
        };


        final Button existedButton = (Button) findViewById(BUTTON_LOGIN);
        existedButton.setOnClickListener(buttonListener);

        Button registerButton = (Button) findViewById(BUTTON_REGISTER);
        registerButton.setOnClickListener(buttonListener);

        Button resetPassButton = (Button) findViewById(BUTTON_RESET_PASS);
        resetPassButton.setOnClickListener(buttonListener);
    }

    /**
     * Initialize window settings
     */
    private void initWindow() {
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Setting the content view for customize layout
        setContentView(LAYOUT_MAIN);

        // Prevent when we click outside of the dialog window
        setFinishOnTouchOutside(false);

        getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 0);

        final WindowManager.LayoutParams params = getWindow().getAttributes();

        // A layout type other than PHONE_LAYOUT gets three quarters of the screen each way, e.g.
        // 1200x1920 gives 900x1440. PHONE_LAYOUT fills the width and keeps the layout's height.
        if (BaseActivity.getDeviceLayoutType(this) != BaseActivity.PHONE_LAYOUT) {
            // Size the dialog to three quarters of the screen
            DisplayMetrics metrics = new DisplayMetrics();
            (getWindowManager().getDefaultDisplay()).getMetrics(metrics);
            final int height = metrics.heightPixels;
            final int width = metrics.widthPixels;

            params.width = (width * 3) / 4;
            params.height = (height * 3) / 4;
        } else {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        // Changes to params take effect only once they are written back here.
        getWindow().setAttributes(params);
    }
}
