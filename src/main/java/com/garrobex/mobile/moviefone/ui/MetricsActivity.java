/*
 * Base activity that opens a metrics session in onStart and closes it in onStop through
 * MetricsAgent. It also builds three dialogs by id in onCreateDialog, which the platform's
 * managed-dialog mechanism calls with one of these ids.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.models.MetricsAgent;

public class MetricsActivity extends Activity {
    /**
     * Dialog ids handled by onCreateDialog; any other id falls to the default case and yields
     * null.
     */
    public static final int NO_NETWORK_DIALOG = 100;
    public static final int PROGRESS_DIALOG = 101;
    public static final int NO_MOVIE_DIALOG = 102;

    @Override
    protected void onStart() {
            super.onStart();

            // Called after super.onStart and paired with stop in onStop, so a session covers each
            // period in which the activity is started.
            MetricsAgent.start(getApplicationContext());
    }

    @Override
    protected void onStop() {
            super.onStop();

            MetricsAgent.stop(getApplicationContext());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
            Dialog dlg = null;

            switch (id) {
            case NO_NETWORK_DIALOG:
                    // Alert with the application name as title, the no-network message and an OK
                    // button with no listener, so pressing it just dismisses the dialog.
                    dlg = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.applicationName)).setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getResources().getString(R.string.NO_NETWORK_CONNECTION_AVAILABLE))
                                    .setPositiveButton(getResources().getString(R.string.ok), null).create();
                    break;

            case PROGRESS_DIALOG:
                    dlg = new ProgressDialog(this);
                    // Cancelling the spinner, for example with Back, finishes the whole activity
                    // rather than only closing the dialog.
                    dlg.setCancelable(true);
                    ((ProgressDialog) dlg).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                    MetricsActivity.this.finish();
                            }
                    });
                    ((ProgressDialog) dlg).setMessage(getResources().getString(R.string.loading_please_wait));
                    ((ProgressDialog) dlg).setIndeterminate(true);
                    break;

            case NO_MOVIE_DIALOG:
                    // Title and message are literal text here rather than string resources, unlike
                    // the other two dialogs.
                    dlg = new AlertDialog.Builder(this).setTitle("No movie found").setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage("Please try a different search term.")
                                    .setPositiveButton(getResources().getString(R.string.ok), null).create();
                    break;

            default:
                    break;

            }

            return dlg;
    }
    
}
