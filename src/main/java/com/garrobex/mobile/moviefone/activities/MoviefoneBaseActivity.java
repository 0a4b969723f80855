/*
 * Base activity shared by the app's screens. Each lifecycle step is forwarded to the application's
 * shared metrics object and to the SessionM instance. The activity is registered on the event bus
 * from onResume to onPause, so subclasses' @Subscribe methods receive events only in the
 * foreground. Every resume also asks PWAppKit for the remote configuration; when the fetch reports
 * true, a dialog that cannot be cancelled offers a single Upgrade button, which opens the store
 * URL from the cached configuration. Helper methods start the location, theaters and settings
 * screens in a new task.
 */
package com.garrobex.mobile.moviefone.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garrobex.mobile.core.metrics.AOLMetrics;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.dorvofen.appkit.configuration.models.PWAppConfiguration;
import com.dorvofen.appkit.core.PWAppKit;
import com.dorvofen.appkit.core.PWAppKitListener;
import com.sessionm.api.SessionM;

public class MoviefoneBaseActivity extends AppCompatActivity implements PWAppKitListener {
    protected AOLMetrics mMetrics;

    /**
     * Tracks bus registration so register and unregister each run once per resume and pause pair.
     */
    protected boolean isRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so subclasses can use mMetrics right after calling super.onCreate.
        mMetrics = ((MoviefoneApplication) getApplication()).getAolMetrics();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Metrics and SessionM are started after super.onStart and stopped before super.onStop, so
        // they bracket the platform's own steps.
        mMetrics.start(this);
        SessionM.getInstance().onActivityStart(this);
    }

    @Override
    protected void onResume() {

        super.onResume();

        SDKLogger.setLogLevel(SDKLogLevel.A);
        mMetrics.resume(this);
        if (!isRegistered) {
            BusProvider.getInstance().register(this);
            isRegistered = true;
        }
        SessionM.getInstance().onActivityResume(this);

        //Check if current version is latest else force upgrade.
        PWAppKit.getInstance().fetchConfiguration(this, this);
    }

    @Override
    protected void onPause() {
        if (isRegistered) {
            BusProvider.getInstance().unregister(this);
            isRegistered = false;
        }
        // Unregistering first means no bus event reaches a subscriber while the activity is
        // pausing.
        mMetrics.pause();
        SessionM.getInstance().onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {

        mMetrics.stop(this);
        SessionM.getInstance().onActivityStop(this);
        super.onStop();
    }


    @Override
    public void onConfigurationFetched(PWAppConfiguration pwAppConfiguration, boolean value) {
        // When the flag is false nothing is shown; a failed fetch is ignored in
        // onConfigurationFetchFailed.
        if (value) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("App Needs Upgrade");

            builder.setPositiveButton("Upgrade",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openStoreURL();
                        }
                    });

            // Without cancel or a negative button, the dialog can be left only through Upgrade,
            // and the next resume fetches again and can show it again.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void openStoreURL() {
        // Uses the cached configuration rather than the one passed to the callback to get the
        // store URL.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PWAppKit.getInstance().getCachedConfiguration(this).getStoreURL()));
        startActivity(browserIntent);

    }

    @Override
    public void onConfigurationFetchFailed() {
    }

    /**
     * Start my location activity
     */
    public void openMyLocationActivity() {
        Intent intent = new Intent(this, MyLocationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Starts MyTheatres activity
     */
    public void openTheatersActivity() {
        // Opens MyTheatersActivitySettings, while the subclasses' own theaters menu items open
        // TheatersActivity.
        Intent intent = new Intent(this, MyTheatersActivitySettings.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Open settings activity
     */
    public void openSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
