package com.garrobex.mobile.moviefone.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.BuildConfig;
import com.garrobex.mobile.moviefone.R;
import com.dorvofen.appkit.core.PWAppKit;
import com.dorvofen.appkit.feedback.reports.PWAppReport;
import com.dorvofen.appkit.feedback.reports.PWAppReporter;

/**
 * The feedback screen, opened from the rating prompt and from settings. The user writes a
 * message; Send puts it in a feedback report with the app and device details and hands it to
 * an email app, addressed as the app kit's own feedback addresses it: to the support address of
 * the local configuration (the one last served, else the bundled one).
 */
public class FeedbackActivity extends AppCompatActivity {

    private EditText mFeedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mFeedbackText = (EditText) findViewById(R.id.et_feedback);
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(getString(R.string.feedback).toUpperCase());
        ImageView back = (ImageView) findViewById(R.id.backbutton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView send = (TextView) findViewById(R.id.tv_send_feedback);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    private void sendFeedback() {
        PWAppReport report = new PWAppReport(getString(R.string.app_name), BuildConfig.VERSION_NAME,
                PWAppKit.getInstance().getLocalConfiguration(this).getFeedbackSupportEmail(),
                mFeedbackText.getText().toString());
        PWAppReporter.sendReport(this, report);
        finish();
    }
}
