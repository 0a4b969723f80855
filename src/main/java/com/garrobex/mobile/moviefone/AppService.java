package com.garrobex.mobile.moviefone;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.garrobex.mobile.moviefone.activities.MainActivity;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.garrobex.push.sdk.SimplePushService;

/**
 * Main service that provided registration services to deal with push notification requests
 *
 */
public class AppService extends SimplePushService {

	public AppService() {
		super(AppService.class.getName());
	}

	@Override
	protected void onDeletedMessages(int total) {
		String message = "Google discarded " + total + (total > 1 ? 
				"notifications." : "notification.");
	}

	/**
	 * With a handler the push goes to the base class; otherwise it is shown here as a
	 * notification.
	 */
	@Override
	protected void onMessage(Intent intent) {
		
		// Check if the user has a handler for it
		if(hasHandler())
			super.onMessage(intent);
		else {
			// The whole payload bundle is forwarded to the activity, not only the message text.
			Bundle extras = intent.getExtras();
			
			/* 
			 * Hard-coding the classname for android
			 * in case we want to change it for some reason
			 */
			if(extras.isEmpty() == false)
				// The alert text is carried under the message key
				generateNotification(getApplicationContext(), extras.getString("msg"), extras, MainActivity.class );
		}
	}	

	/**
	 * Handles incoming push notifications
	 * 
	 * Build a notification for display with sound, vibration and lights.
	 * The notification will only show if push notifications is enabled.
	 * 
	 * @param context The application's Activity context
	 * @param alertMsg The push notification message to display
	 * @param xtra The push payload passed on to the action activity
	 * @param asc class name of action activity
	 */
	private void generateNotification(Context context, String alertMsg, Bundle xtra, Class<?> asc ) {

		// Used as the timestamp and, cast to int, as the notification id, so each push gets its
		// own entry. For example, (int) 1000000000000L is -727379968; negative ids are accepted.
		long when = System.currentTimeMillis();

		// The push notification requires notifications to be enabled and a message to display
		Preferences preferences = new Preferences(context);
		if (!preferences.getmNotifications() || alertMsg == null || alertMsg.isEmpty())
			return;

		// The same id is used as the PendingIntent request code, so each notification
		// keeps its own payload.
		Intent notificationIntent = new Intent(context, asc);

		// Pass the push payload on to the activity
		notificationIntent.putExtras(xtra);
		
		// This intent will only open the activity if it's not already running rather than calling oncreate again
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Update any existing pending intent with the new extras
		PendingIntent intent = PendingIntent.getActivity(context, (int) when, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Create a new Notification builder for the push notification message
		Notification notification = new NotificationCompat.Builder(context)
		.setContentTitle("Received Alert!")
		.setContentText(alertMsg)
		.setTicker(alertMsg)
		.setWhen(when)
		.setSmallIcon(R.drawable.mf_android_phone_notification_icon)
		.setContentIntent(intent)
		.setDefaults(Notification.DEFAULT_SOUND)
		.setVibrate(new long[] { 500, 500, 500, 500 })
		.setLights(Color.BLUE, 500, 500).setAutoCancel(true).build();
		
		// Use the NotificationManager
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Display the notification to the user
		nm.notify((int) when , notification);

	}

	/**
	 * Empty subclasses give each push transport its own receiver class; all behaviour comes from
	 * SimplePushService.Receiver.
	 */
	public static class GCMReceiver extends SimplePushService.Receiver { }
	public static class ADMReceiver extends SimplePushService.Receiver  { }
}
