/*
 * Base class for the app's screens that builds their managed dialogs by id: a no-network alert, an
 * indeterminate progress dialog and a no-movie alert. The id constants are inherited from
 * MetricsActivity's side.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.garrobex.mobile.moviefone.R;

public class BaseActivity extends MetricsActivity{

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        switch(id)
        {
            // connection error
            case NO_NETWORK_DIALOG:
            {
                dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.applicationName)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.NO_NETWORK_CONNECTION_AVAILABLE)
                .setPositiveButton(R.string.ok, null)
                .create();
                break;
            }
            // processing
            case PROGRESS_DIALOG:
                dlg = new ProgressDialog(this);
                // Cancelling the progress dialog, for example with back, finishes the whole
                // activity instead of leaving a screen that waits on a load.
                dlg.setCancelable(true);

                ((ProgressDialog)dlg).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();  
                    }
                });

                ((ProgressDialog)dlg).setMessage(this.getResources().getString(R.string.loading_please_wait));
                ((ProgressDialog)dlg).setIndeterminate(true);
                break;
            // no movie found
            case NO_MOVIE_DIALOG:
                dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.no_movie_found)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.no_movie_found_msg)
                .setPositiveButton(R.string.ok, null)
                .create();
                break;
            // Any other id returns null, so no dialog is created for it.
            default:
                break;
        }

        return dlg;

    }
}
