package com.dorvofen.appkit.feedback.ratings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dorvofen.appkit.feedback.PWAppEvent;
import com.dorvofen.appkit.feedback.PWFeedback;
import com.dorvofen.appkit.feedback.alerts.PWAlertBuilder;
import com.dorvofen.appkit.feedback.alerts.PWAlertDialogMessageTemplate;

/**
 * An Android class for prompting users to rate your application. Provides a default implementation or it
 * can be customized by replacing the PWAlertDialogMessageTemplate object.
 */
public class PWAppRater {

    private static String TAG = PWAppRater.class.getSimpleName();

    private Context mContext; // Required for launching the rating intent
    private String mRateURL; // The store URL to use

    /**
     * Texts used when promptToRateApp is called without a template.
     */
    private class DefaultPromptText implements PWAlertDialogMessageTemplate {

        @Override
        public String getTitle() {
            return "Good to hear!";
        }

        @Override
        public String getMessage() {
            return "Mind rating us?";
        }

        @Override
        public String getPositiveMessage() {
            return "Sure!";
        }

        @Override
        public String getNegativeMessage() {
            return "No, Thanks";
        }
    }

    public PWAppRater(Context context) {
        this.mContext = context;
        this.mRateURL = getDefaultRateURL(context);
    }

    public PWAppRater(Context context, String rateURL) {
        this.mContext = context;
        // A null URL falls back to the store listing for this package, so mRateURL is never null.
        this.mRateURL = (rateURL == null) ? getDefaultRateURL(context) : rateURL;
    }

    /**
     * Given an application rating event, this method will prompt the user if they would like to rate your application
     * using the default prompt-text message.
     * @param ratingEvent an application rating event
     */
    public void promptToRateApp(PWAppEvent ratingEvent) {
        promptToRateApp(ratingEvent, null);
    }

    /**
     * Given an application rating event, this method will prompt the user if they would like to rate your application
     * using the default prompt-text message.
     * @param ratingEvent an application rating event
     * @param callback A callback object for handling callback events (Can be null)
     */
    public void promptToRateApp(final PWAppEvent ratingEvent, final PWFeedback.FeedbackCallbacks callback) {
        promptToRateApp(ratingEvent, new DefaultPromptText(), callback);
    }

    /**
     * Given an application rating event, this method will prompt the user if they would like to rate your application
     * using the given prompt-text message template.
     * @param ratingEvent an application rating event
     * @param promptTextTemplate the prompt-text message template object for customizing the rating prompt
     * @param callback A callback object for handling callback events (Can be null)
     */
    public void promptToRateApp(final PWAppEvent ratingEvent,
            PWAlertDialogMessageTemplate promptTextTemplate, final PWFeedback.FeedbackCallbacks callback) {

        PWAlertBuilder alertBuilder = new PWAlertBuilder(this.mContext);
        alertBuilder.setMessageTemplate(promptTextTemplate);
        // Positive opens the store and then reports onAppRated. Negative and back-cancel both
        // report onCanceled, so callers cannot tell them apart.
        alertBuilder.setCallback(new PWAlertBuilder.Callback() {

            @Override
            public void onPositiveButtonClick() {
                // onAppRated still fires when launching fails, because rateApp logs the failure
                // and does not rethrow it.
                rateApp(mContext, mRateURL);
                if(callback != null) callback.onAppRated(ratingEvent);
            }

            @Override
            public void onNegativeButtonClick() { // No Thanks
                if(callback != null) callback.onCanceled(ratingEvent);
            }

            @Override
            public void onCanceled() {
                if(callback != null) callback.onCanceled(ratingEvent);
            }
        });
        // Rating prompts are always cancelable, whatever the builder default.
        alertBuilder.setCancelable(true);
        AlertDialog alert = alertBuilder.build();
        alert.show();
    }

    /**
     * Given an application context, this method will launch the Google Marketplace listing for the given package name
     */
    public static void rateApp(Context context) {
        String rateURL = getDefaultRateURL(context);
        rateApp(context, rateURL);
    }

    /**
     * Given an application context and URL, this method will launch the given URL
     */
    public static void rateApp(Context context, String rateURL) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Parsing and launching sit inside the try, so any failure (for example, no app to handle
        // the URL) is only logged at debug level.
        try {
            rateIntent.setData(Uri.parse(rateURL));
            context.startActivity(rateIntent);
        } catch (Exception e) {
            Log.d(TAG, "Failed to rate app", e);
        }
    }

    /**
     * Given an application context, returns the default market rating URL for the application
     */
    public static String getDefaultRateURL(Context context) {
        return String.format("https://play.google.com/store/apps/details?id=%s", context.getPackageName());
    }
}
