package com.dorvofen.appkit.feedback;

import android.content.Context;
import android.util.Log;

import com.dorvofen.appkit.configuration.models.PWAppConfiguration;
import com.dorvofen.appkit.core.PWAppKit;
import com.dorvofen.appkit.feedback.alerts.PWAlertBuilder;
import com.dorvofen.appkit.feedback.alerts.PWAlertDialogMessageTemplate;
import com.dorvofen.appkit.feedback.ratings.PWAppRater;
import com.dorvofen.appkit.feedback.reports.PWAppReport;
import com.dorvofen.appkit.feedback.reports.PWAppReporter;
import com.dorvofen.appkit.feedback.reports.PWUncaughtExceptionHandler;
import com.dorvofen.appkit.util.AppInfo;
import com.dorvofen.appkit.util.VersionUtil;

public class PWFeedback {

	private static String TAG = PWFeedback.class.getSimpleName();

	private Context mContext = null;

	/**
	 * Initializes the feedback system. You must use this method one time (for example your Application class's Application#onCreate).
	 *
	 * Upon initialization, we sign up to crash events, so that the SDK can catch uncaught exceptions and present an interactive
	 * experience for the user.
	 */
	public static void initialize(Context context) {
		// The crash event uses the same reserved name as getCrashEvent(), so crash counts and
		// crash prompts share state.
		PWAppEvent crashEvent = new PWAppEvent(Constants.EVENT_CRASH, context);

		// The current default handler is passed in and wrapped, so each call to initialize adds
		// another layer around the handler that was current at that moment.
		PWUncaughtExceptionHandler handler = new PWUncaughtExceptionHandler(
				crashEvent, Thread.getDefaultUncaughtExceptionHandler());
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	private PWFeedback(Context context) {
		mContext = context;
	}

	/**
	 * Creates a PWFeedback for the given context.
	 */
	public static PWFeedback with(Context context) {
		return new PWFeedback(context);
	}

	/**
	 * Retrieve an event based on the name of the event
	 *
	 * @param eventName name of the event to get.
	 */
	public PWAppEvent getEvent(String eventName) {
		// A new object is returned on every call. Its state lives in preferences keyed by the
		// name, so any instance with the same name shares the count.
		return new PWAppEvent(eventName, mContext);
	}

	/**
	 * Retrieves the system event for a crash.
	 */
	public PWAppEvent getCrashEvent() {
		return getEvent(Constants.EVENT_CRASH);
	}

	/**
	 * Rate this app! Retrieves the configuration from PWAppKit.
	 */
	public void rateApp() {
		// The configuration comes only from the cache or the bundled asset; if neither exists it
		// is null, and the overload below dereferences it.
		rateApp(PWAppKit.getInstance().getLocalConfiguration(mContext));
	}

	/**
	 * Rate this app! Attempts to load the specified URL within the feedback configuration.
	 */
	public void rateApp(PWAppConfiguration configuration) {
		PWAppRater.rateApp(mContext, configuration.getFeedbackRateURL());
	}

	/**
	 * Open up the email client to send feedback.
	 */
	public void sendFeedback() {
		sendFeedback(PWAppKit.getInstance().getLocalConfiguration(mContext));
	}

	/**
	 * Open up the email client to send feedback.
	 */
	public void sendFeedback(PWAppConfiguration configuration) {
		String recipient = configuration.getFeedbackSupportEmail();
		// The configured app name wins; the installed app label is used only when the
		// configuration has none.
		String appName = configuration.getAppName() != null ? configuration.getAppName() : AppInfo.appName(mContext);
		String appVersion = VersionUtil.getAppVersion(mContext);
		PWAppReport report = PWAppReport.defaultReport(appName, appVersion, recipient);
		PWAppReporter.sendReport(mContext, report);
	}

	/**
	 * Displays a dialog prompting if the user enjoys the app. Attempts to rate the app
	 * if the appropriate dialog action is called.
	 *
	 * @param event event passed on to the rating or reporting prompt.
	 */
	public void promptFeedbackForEvent(PWAppEvent event) {
		promptFeedbackForEvent(event, null);
	}

	/**
	 * Displays a dialog prompting if the user enjoys the app. Attempts to rate the app
	 * if the appropriate dialog action is called.
	 *
	 * @param event event passed on to the rating or reporting prompt.
	 * @param callback success callback if the action is successful.
	 */
	public void promptFeedbackForEvent(PWAppEvent event, FeedbackCallbacks callback) {
		promptFeedbackForEvent(event, new DefaultPromptText(), callback);
	}

	/**
	 * Prompt for feedback for the specified event. The positive action leads to the rating prompt, the negative
	 * action to the issue report prompt.
	 *
	 * @param event           the event key for this dialog.
	 * @param messageTemplate message to present.
	 * @param callback        success callback if the action is successful.
	 */
	public void promptFeedbackForEvent(PWAppEvent event, PWAlertDialogMessageTemplate messageTemplate, FeedbackCallbacks callback) {
		// The configuration is read once, when the prompt opens, and both buttons use that
		// snapshot.
		final PWAppConfiguration configuration = PWAppKit.getInstance().getLocalConfiguration(mContext);

		final PWAlertBuilder dialog = new PWAlertBuilder(mContext);
		dialog.setMessageTemplate(messageTemplate);
		dialog.setCallback(new PWAlertBuilder.Callback() {
			@Override
			public void onPositiveButtonClick() {
				PWAppRater rater = new PWAppRater(mContext, configuration.getFeedbackRateURL());
				rater.promptToRateApp(event, callback);
			}

			@Override
			public void onNegativeButtonClick() {
				String appName = configuration.getAppName() != null ? configuration.getAppName() : AppInfo.appName(mContext);
				String appVersion = VersionUtil.getAppVersion(mContext);
				PWAppReport report = PWAppReport.issueReport(appName, appVersion, configuration.getFeedbackSupportEmail());
				PWAppReporter reporter = new PWAppReporter(mContext, report);
				reporter.promptToSendFeedback(event, callback);
			}

			@Override
			public void onCanceled() {
				// Unused
			}
		});
		// The dialog cannot be cancelled, so the user must choose either rating or reporting, and
		// onCanceled above does nothing.
		dialog.setCancelable(false);
		dialog.build().show();
	}

	/**
	 * Prompts for crash report. This method is only necessary if you've detected an error and you want to send a report back.
	 * This will display a dialog prompting the user if they'd like to send a report to the development team with the crash data.
	 */
	public void promptForCrashReport() {
		promptForCrashReport(new CrashReportPromptText());
	}

	/**
	 * Prompts for crash report. This method is only necessary if you've detected an error and you want to send a report back.
	 * This will display a dialog prompting the user if they'd like to send a report to the development team with the crash data.
	 */
	public void promptForCrashReport(PWAlertDialogMessageTemplate messageTemplate) {
		promptForCrashReport(messageTemplate, null);
	}

	/**
	 * Prompts for crash report. This method is only necessary if you've detected an error and you want to send a report back.
	 * This will display a dialog prompting the user if they'd like to send a report to the development team with the crash data.
	 */
	public void promptForCrashReport(FeedbackCallbacks callback) {
		promptForCrashReport(new CrashReportPromptText(), callback);
	}

	/**
	 * Prompts for crash report. This method is only necessary if you've detected an error and you want to send a report back.
	 * This will display a dialog prompting the user if they'd like to send a report to the development team with the crash data.
	 *
	 * @param messageTemplate dialog template for crash reports.
	 */
	public void promptForCrashReport(PWAlertDialogMessageTemplate messageTemplate, final FeedbackCallbacks callback) {
		// This needs a non-null local configuration, because both the app name and the support
		// email are read from it.
		final PWAppConfiguration configuration = PWAppKit.getInstance().getLocalConfiguration(mContext);

		final PWAppEvent event = getCrashEvent();
		final PWAlertBuilder dialog = new PWAlertBuilder(mContext);
		dialog.setMessageTemplate(messageTemplate);
		dialog.setCallback(new PWAlertBuilder.Callback() {
			@Override
			public void onPositiveButtonClick() {
				String appName = configuration.getAppName() != null ? configuration.getAppName() : AppInfo.appName(mContext);
				String appVersion = VersionUtil.getAppVersion(mContext);
				PWAppReport report = PWAppReport.crashReport(appName, appVersion, configuration.getFeedbackSupportEmail());
				PWAppReporter.sendReport(mContext, report);
				// The callback is optional; when it is null the report is still sent but no one is
				// notified.
				if (callback != null) {
					callback.onReportSent(event);
				}
			}

			@Override
			public void onNegativeButtonClick() {
				if (callback != null) {
					callback.onCanceled(event);
				}
			}

			@Override
			public void onCanceled() {
				if (callback != null) {
					callback.onCanceled(event);
				}
			}
		});
		// Unlike the feedback prompt, this dialog can be dismissed, and dismissing it is reported
		// the same way as the negative button.
		dialog.setCancelable(true);
		dialog.build().show();
	}

	/**
	 * Every method has a logging default, so subclasses override only the events they care about.
	 */
	public static abstract class FeedbackCallbacks {

		/**
		 * The user has completed reporting an issue.
		 */
		public void onReportSent(PWAppEvent event) {
			Log.i(TAG, "onReportSent: " + event.getType());
		}

		/**
		 * The user has completed rating the app.
		 */
		public void onAppRated(PWAppEvent event) {
			Log.i(TAG, "onAppRated: " + event.getType());
		}

		/**
		 * The user has cancelled an action related to the feedback prompt.
		 */
		public void onCanceled(PWAppEvent event) {
			Log.i(TAG, "onCanceled: " + event.getType());
		}
	}

	private static class Constants {
		/**
		 * This event name is reserved: a user event named "_crash_" would share its counter with
		 * crash tracking.
		 */
		private static String EVENT_CRASH = "_crash_";
	}

	private class CrashReportPromptText implements PWAlertDialogMessageTemplate {
		@Override
		public String getTitle() {
			return "Having trouble with the app?";
		}

		@Override
		public String getMessage() {
			return "Would you mind giving us some feedback?";
		}

		@Override
		public String getPositiveMessage() {
			return "OK";
		}

		@Override
		public String getNegativeMessage() {
			return "No, Thanks";
		}
	}

	private class DefaultPromptText implements PWAlertDialogMessageTemplate {
		@Override
		public String getTitle() {
			return "Enjoying this app?";
		}

		@Override
		public String getMessage() {
			return null;
		}

		@Override
		public String getPositiveMessage() {
			return "YES!";
		}

		@Override
		public String getNegativeMessage() {
			return "Could be better";
		}
	}
}
