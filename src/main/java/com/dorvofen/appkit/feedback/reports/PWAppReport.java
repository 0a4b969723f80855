package com.dorvofen.appkit.feedback.reports;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * PWAppReport is a class for PW App Kit that encapsulates the feedback requested by Users
 */
public class PWAppReport {

    // Messages
    private static String DEFAULT_FEEDBACK_MESSAGE =
            "Thank you for sharing your feedback with us. Please provide your thoughts, " +
            "with as much detail as appropriate, below the dashed line.";
    /**
     * Each prompt refers to the dashed line that buildMessageBody puts at the end of the body, so
     * the user types below the device details.
     */
    private static String CRASH_REPORT_MESSAGE =
            "We're sorry you're having trouble with the application. " +
            "Please provide specific details, below the dashed line, that will help us investigate.";
    private static String ISSUE_MESSAGE =
            "Please provide your feedback, and any specific details, below the dashed line.";

    private String mAppName;
    private String mAppVersion;
    private String mDeviceModel;
    private String mDeviceVersion;
    private String mDeviceManufacturer;
    private String mFeedbackMessage;
    private String mRecipient;

    /**
     * Device fields are read from Build once, at construction. The feedback message starts empty.
     */
    public PWAppReport(String appName, String appVersion, String recipient) {
        this.mDeviceManufacturer = Build.MANUFACTURER;
        this.mDeviceModel = Build.MODEL;
        this.mDeviceVersion = Build.VERSION.RELEASE;
        this.mFeedbackMessage = "";

        setAppName(appName);
        setAppVersion(appVersion);
        setRecipient(recipient);
    }

    /**
     * The message is stored as given. A null message prints as "null" in the body, because string
     * concatenation turns null into that text.
     */
    public PWAppReport(String appName, String appVersion, String recipient, String message) {
        this.mDeviceManufacturer = Build.MANUFACTURER;
        this.mDeviceModel = Build.MODEL;
        this.mDeviceVersion = Build.VERSION.RELEASE;
        this.mFeedbackMessage = "";

        setAppName(appName);
        setAppVersion(appVersion);
        setRecipient(recipient);
        setFeedbackMessage(message);
    }

    public String getAppName() {
        return this.mAppName;
    }
    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public String getAppVersion() {
        return this.mAppVersion;
    }
    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    public String getDeviceModel() {
        return this.mDeviceModel;
    }
    public void setDeviceModel(String deviceModel) {
        this.mDeviceModel = deviceModel;
    }

    public String getDeviceVersion() {
        return this.mDeviceVersion;
    }
    public void setDeviceVersion(String deviceVersion) {
        this.mDeviceVersion = deviceVersion;
    }

    public String getRecipient() {
        return this.mRecipient;
    }
    public void setRecipient(String recipient) {
        this.mRecipient = recipient;
    }

    public String getFeedbackMessage() {
        return this.mFeedbackMessage;
    }
    public void setFeedbackMessage(String feedbackMessage) {
        this.mFeedbackMessage = feedbackMessage;
    }

    public String getDeviceManufacturer() {
        return this.mDeviceManufacturer;
    }
    public void setDeviceManufacturer(String deviceManufacturer) {
        this.mDeviceManufacturer = deviceManufacturer;
    }

    /**
     * Build the feedback message body
     * @return the feedback message body
     */
    public String buildMessageBody() {
        // Example: message "Hi", app "Foo" v"1.2", device "Acme" "X1", release "14" gives
        // "Hi\n\nFoo (Android) v1.2\nDevice: Acme X1\nFirmware: 14\n\n---".
        return getFeedbackMessage() + "\n\n" +
                String.format("%s (Android) v%s\n", this.getAppName(), this.getAppVersion()) +
                String.format("Device: %s %s\n", this.getDeviceManufacturer(), this.getDeviceModel()) +
                String.format("Firmware: %s\n", this.getDeviceVersion()) +
                "\n---";
    }

    /**
     * Build an intent to send the feedback report.
     * @return the intent used to send the feedback report
     */
    public Intent buildEmailIntent() {
        // ACTION_SENDTO with a mailto URI limits handlers to email apps. The recipient is the
        // scheme-specific part, encoded by Uri.fromParts.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", this.getRecipient(), null));
        // The body comes from buildMessageBody, so changes to report fields made before this call
        // are included.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("Feedback for %s (Android) ", this.getAppName()));
        emailIntent.putExtra(Intent.EXTRA_TEXT, buildMessageBody());
        return emailIntent;
    }

    /**
     * A Default App Feedback
     * @param appName this application's name
     * @param appVersion this application's version
     * @param recipient the recipient to send the messages to
     * @return A default App Feedback
     */
    public static PWAppReport defaultReport(String appName, String appVersion, String recipient) {
        return new PWAppReport(appName, appVersion, recipient, DEFAULT_FEEDBACK_MESSAGE);
    }

    /**
     * A Crash Report
     * @param appName this application's name
     * @param appVersion this application's version
     * @param recipient the recipient to send the messages to
     * @return A Crash Report
     */
    public static PWAppReport crashReport(String appName, String appVersion, String recipient) {
        return new PWAppReport(appName, appVersion, recipient, CRASH_REPORT_MESSAGE);
    }

    /**
     * A Issue Report
     * @param appName this application's name
     * @param appVersion this application's version
     * @param recipient the recipient to send the messages to
     * @return A Issue Report
     */
    public static PWAppReport issueReport(String appName, String appVersion, String recipient) {
        return new PWAppReport(appName, appVersion, recipient, ISSUE_MESSAGE);
    }
}
