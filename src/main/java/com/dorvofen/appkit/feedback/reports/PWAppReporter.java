package com.dorvofen.appkit.feedback.reports;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.dorvofen.appkit.feedback.PWAppEvent;
import com.dorvofen.appkit.feedback.PWFeedback;
import com.dorvofen.appkit.feedback.alerts.PWAlertBuilder;
import com.dorvofen.appkit.feedback.alerts.PWAlertDialogMessageTemplate;
import com.dorvofen.appkit.util.AppInfo;
import com.dorvofen.appkit.util.VersionUtil;

/**
 * An Android class for sending feedback about your application.
 */
public class PWAppReporter {

    private static String TAG = PWAppReporter.class.getSimpleName();

    private Context mContext; // Required for launching the sending intent
    private PWAppReport mReport; // The feedback report

    /**
     * Texts used when promptToSendFeedback is called without a template.
     */
    private class DefaultPromptText implements PWAlertDialogMessageTemplate {

        @Override
        public String getTitle() {
            return "Sorry to hear!";
        }

        @Override
        public String getMessage() {
            return "Would you mind giving us some feedback?";
        }

        @Override
        public String getPositiveMessage() {
            return "Sure";
        }

        @Override
        public String getNegativeMessage() {
            return "No, Thanks";
        }
    }

    /**
     * Builds a default report that uses the default feedback message and this app's name and
     * version.
     */
    public PWAppReporter(Context context, String recipient) {
        this.mContext = context;
        this.mReport = PWAppReport.defaultReport(AppInfo.appName(context),
                VersionUtil.getAppVersion(context), recipient);
    }

    /**
     * The report is used as given. sendReport dereferences it when the positive button is clicked.
     */
    public PWAppReporter(Context context, PWAppReport report) {
        this.mContext = context;
        this.mReport = report;
    }

    /**
     * Given a negative app event, this method will prompt the user if they would like to provide feedback using the
     * default prompt-text message.
     * @param negativeEvent a negative application event
     */
    public void promptToSendFeedback(final PWAppEvent negativeEvent) {
        promptToSendFeedback(negativeEvent, null);
    }

    /**
     * Given a negative app event, this method will prompt the user if they would like to provide feedback using the
     * default prompt-text message.
     * @param negativeEvent a negative application event
     * @param callback A callback object for handling callback events (Can be null)
     */
    public void promptToSendFeedback(final PWAppEvent negativeEvent, final PWFeedback.FeedbackCallbacks callback) {
        promptToSendFeedback(negativeEvent, new DefaultPromptText(), callback);
    }

    /**
     * Given a negative app event, this method will prompt the user if they would like to provide feedback using the
     * given prompt-text message template.
     * @param negativeEvent a negative application event
     * @param callback A callback object for handling callback events (Can be null)
     * @param promptTextTemplate the prompt-text message template object for customizing the rating prompt
     */
    public void promptToSendFeedback(final PWAppEvent negativeEvent, PWAlertDialogMessageTemplate promptTextTemplate,
            final PWFeedback.FeedbackCallbacks callback) {
        PWAlertBuilder alertBuilder = new PWAlertBuilder(this.mContext);
        alertBuilder.setMessageTemplate(promptTextTemplate);
        // Positive sends the report and then reports onReportSent. Negative and back-cancel both
        // report onCanceled.
        alertBuilder.setCallback(new PWAlertBuilder.Callback() {

            @Override
            public void onPositiveButtonClick() {
                sendReport(mContext, mReport);
                // This fires once the chooser is launched, not when an email is actually sent.
                if(callback != null) callback.onReportSent(negativeEvent);
            }

            @Override
            public void onNegativeButtonClick() { // No Thanks
                if(callback != null) callback.onCanceled(negativeEvent);
            }

            @Override
            public void onCanceled() {
                if(callback != null) callback.onCanceled(negativeEvent);
            }
        });
        // Feedback prompts are always cancelable, whatever the builder default.
        alertBuilder.setCancelable(true);
        AlertDialog alert = alertBuilder.build();
        alert.show();
    }

    /**
     * Given an application context and feedback report, this method will send the feedback report via Email
     */
    public static void sendReport(Context context, PWAppReport report) {
        Intent emailIntent = report.buildEmailIntent();
        // The chooser makes the user pick an app each time. Unlike PWAppRater.rateApp, no
        // exception is caught here.
        context.startActivity(Intent.createChooser(emailIntent, "Send feedback...").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
