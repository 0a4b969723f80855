package com.dorvofen.appkit.feedback.alerts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Wrapper around AlertDialog.Builder that provides some housekeeping for title, message and button text, as well as
 * click callback.
 */
public class PWAlertBuilder {

    /**
     * Receives the events of dialogs built by this builder: one method per button, plus
     * cancellation.
     */
    public interface Callback {
        public void onPositiveButtonClick();
        public void onNegativeButtonClick();
        public void onCanceled();
    }

    /**
     * Fallback template whose texts are all empty, so a dialog built without a template has a
     * blank title, message and button labels.
     */
    public class DefaultMessageTemplate implements PWAlertDialogMessageTemplate {

        @Override
        public String getMessage() {
            return "";
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getNegativeMessage() {
            return "";
        }

        @Override
        public String getPositiveMessage() {
            return "";
        }
    }

    private Context mContext; // Required for building alert dialogs
    private Callback mCallback; // Implemented callback
    /**
     * Never null, because setMessageTemplate ignores null, so build() calls the template without
     * checks.
     */
    private PWAlertDialogMessageTemplate mMessageTemplate = new DefaultMessageTemplate();
    private boolean mCancelable = true;

    public PWAlertBuilder(Context context) {
        this.mContext = context;
    }

    /**
     * Set the message template to use
     * @param template the message template to use
     */
    public void setMessageTemplate(PWAlertDialogMessageTemplate template) {
        // A null template is ignored and the current one is kept.
        if(template != null) mMessageTemplate = template;
    }

    public PWAlertDialogMessageTemplate getMessageTemplate() {
        return this.mMessageTemplate;
    }

    /**
     * Set the callback to use
     * @param callback the callback to use
     */
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public Callback getCallback() {
        return this.mCallback;
    }

    /**
     * Set whether the dialog is cancelable or not.  Default is true.
     */
    public void setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
    }

    /**
     * Whether the dialog is cancelable or not.
     * @return true if the dialog is cancelable.
     */
    public boolean isCancelable() {
        return this.mCancelable;
    }

    /**
     * Build the Alert Dialog
     * @return the alert dialog that was built
     */
    public AlertDialog build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle(mMessageTemplate.getTitle());
        builder.setMessage(mMessageTemplate.getMessage());
        // The listeners read mCallback when a button is clicked, not when the dialog is built, so
        // a callback set after build() still gets events. A null callback drops them.
        builder.setPositiveButton(mMessageTemplate.getPositiveMessage(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(PWAlertBuilder.this.mCallback != null) {
                    PWAlertBuilder.this.mCallback.onPositiveButtonClick();
                }
            }
        });
        builder.setNegativeButton(mMessageTemplate.getNegativeMessage(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(PWAlertBuilder.this.mCallback != null) {
                    PWAlertBuilder.this.mCallback.onNegativeButtonClick();
                }
            }
        });
        // Cancellation, for example by the back key, is reported through onCanceled, separately
        // from the negative button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(PWAlertBuilder.this.mCallback != null) {
                    PWAlertBuilder.this.mCallback.onCanceled();
                }
            }
        });
        // The value is taken at build time. Calling setCancelable later does not change dialogs
        // already built.
        builder.setCancelable(mCancelable);
        return builder.create();
    }
}
