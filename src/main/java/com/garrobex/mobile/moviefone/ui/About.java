/*
 * Shows the app's about screen and sends feedback. onCreate inflates the layout, adds one centered
 * credit line per entry of the AppDev string array and shows the client version from Utils.
 * onResume then wires the two buttons. One opens the license text through an ACTION_VIEW intent.
 * The other builds a feedback mail carrying the app label, version name, device maker and model,
 * and OS release and SDK level, and offers it through an app chooser.
 */
package com.garrobex.mobile.moviefone.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.utils.Utils;

/**
 * Provides an activity to display information about the application and provide
 * the ability to send feedback.
 */
public class About extends BaseActivity {

    /**
     * The views are looked up in onCreate, but the buttons get their click listeners only in
     * onResume, so onCreate must have run first.
     */
    LinearLayout mAboutContainer;
    Button mEula;
    Button mFeedback;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        mAboutContainer = (LinearLayout)findViewById(R.id.aboutContainer);
        mEula = (Button)findViewById(R.id.Eula);
        mFeedback = (Button)findViewById(R.id.Feedback);

        // Credits and version text both rely on the layout set by setContentView above, so they
        // must come after it.
        appendCredits(mAboutContainer);
        TextView aboutVersion = (TextView)findViewById(R.id.aboutVersion);
        aboutVersion.setText(Utils.getClientVersion(this));
    }

    /**
     * Append the application credits, one centered line per entry.
     * @param container the layout the credit lines are added to
     */
    public void appendCredits(LinearLayout container) {

        // Reads the array through the shared Globals.sRes resources, not this activity's own. An
        // empty array adds no lines.
        String[] credits = Globals.sRes.getStringArray(R.array.AppDev);

        for (String name : credits) {
            TextView creditTo = new TextView(this);
            creditTo.setText(name);
            creditTo.setTextColor(getResources().getColor(R.color.black));
            creditTo.setGravity(Gravity.CENTER_HORIZONTAL);
            container.addView(creditTo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Setting a listener replaces the previous one, so doing this on every resume never leaves
        // a button with two handlers.
        mEula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // make a standard intent & start
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://eula.example/license/device/eula.txt"));
                About.this.startActivity(i);
            }
        });

        mFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = getApplicationContext();
                PackageManager pm = ctx.getPackageManager();
                ComponentName comp = new ComponentName(ctx, About.class);
                // If a package lookup fails, ai or pi stays null, and the label and version then
                // fall back to "(unknown)" instead of failing.
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo(getPackageName(), 0);
                }
                catch (NameNotFoundException e1) {
                }

                PackageInfo pi = null;
                try {
                    // The package name comes from a ComponentName built on this activity class, so
                    // it is the app's own package.
                    pi = pm.getPackageInfo(comp.getPackageName(), 0);
                }
                catch (NameNotFoundException e) {
                }

                String applicationName = "(unknown)";

                if (pm != null)
                {
                    if (ai != null)
                    {
                        applicationName = pm.getApplicationLabel(ai).toString();
                    }
                    else
                    {
                        applicationName = "(unknown)";
                    }
                }

                // Four leading newlines leave space for the user's own message above the
                // diagnostic block. The block is the label, " version ", the version name, then
                // device and OS lines.
                String combined = "\n\n\n\n" + applicationName + " version " + ((pi != null) ? pi.versionName : "(unknown)")
                + "\nDevice: " + Build.MANUFACTURER + " "
                + Build.MODEL + "\nAndroid OS: " + Build.VERSION.RELEASE + "(SDK Version: " + Build.VERSION.SDK_INT + ")\n";

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"app.feedback@mailhost.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Moviefone for Android Feedback");
                emailIntent.putExtra(Intent.EXTRA_TEXT, combined);
                // The chooser makes the user pick a mail app each time instead of going to a
                // default handler.
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            }
        });
    }

}
