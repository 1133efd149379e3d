/*
 * Report form that emails a problem or feedback note. The two check boxes act as a radio pair.
 * Send opens a mail app chooser addressed to the report_email string, with the checked box's label
 * as the subject and the shown name as the body, then shows a success dialog.
 */
package com.cyvalor.eunited.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvalor.eunited.R;

public class EpaperSendReportActivity extends AppCompatActivity implements View.OnClickListener {
    CheckBox problem,feedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epaper_send_report);
        getSupportActionBar().hide();

        // Prefilled with the current user's first and last name joined by a space.
        TextView name = findViewById(R.id.et_name);
        String fname = BaseActivity.currentUser.getFirstName();
        String lname = BaseActivity.currentUser.getLastName();
        name.setText(fname+" "+lname);
        ImageView close = findViewById(R.id.iv_cancel);
        close.setOnClickListener(this);
        Button send = findViewById(R.id.btn_send);
        send.setOnClickListener(this);


        problem = findViewById(R.id.problem_check);
        feedBack = findViewById(R.id.feedback_check);

        // Tapping either box checks it and clears the other. At most one box is checked after any
        // tap, and tapping a checked box leaves it checked.
        problem.setOnClickListener(v -> {
            feedBack.setChecked(false);
            problem.setChecked(true);
        });
        feedBack.setOnClickListener(v -> {
            problem.setChecked(false);
            feedBack.setChecked(true);
        });




    }

    @Override
    public void onClick(View v) {
        if (v== findViewById(R.id.iv_cancel)){
            onBackPressed();
        }else if(v== findViewById(R.id.btn_send)){
            // The subject is the problem box label when that box is checked, and the feedback box
            // label in every other case, including when neither box is checked.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.report_email)))
                    .putExtra(Intent.EXTRA_SUBJECT, (problem.isChecked() ? problem : feedBack).getText().toString())
                    .putExtra(Intent.EXTRA_TEXT, ((TextView) findViewById(R.id.et_name)).getText().toString()), null));
            // Shown as soon as the chooser starts, before any mail app returns; its button leaves
            // the screen.
            new AlertDialog.Builder(this)
                    .setTitle("Success")
                    .setMessage("Report sent successfully")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> onBackPressed())
                    .show();

        }
    }
}
