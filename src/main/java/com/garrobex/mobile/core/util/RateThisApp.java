/*
 * Decides when to show a rate-the-app prompt from launch counts and elapsed days kept in
 * SharedPreferences. init must run first to set the thresholds, message and store URL; until then
 * onAppLaunched does nothing. Each onAppLaunched call bumps the stored launch count and records
 * the first launch time. It resets the counters when the app version changes and shows the dialog
 * once both thresholds are met. The dialog's buttons and its cancel write the user's choice back
 * through the same editor, and that stored option gates later prompts.
 */
package com.garrobex.mobile.core.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garrobex.mobile.core.R;

public class RateThisApp {
	/**
	 * Values stored under PREF_OPTION; OPTION_RATE_THIS_APP is also the default when nothing is
	 * stored.
	 */
	static final int OPTION_RATE_THIS_APP = 0;
	static final int OPTION_DONT_SHOW_AGAIN = 1;
	static final int OPTION_REMIND_ME_LATER = 2;
	static final int OPTION_ALREADY_RATED = 3;

	private static String mMessage;
	private static String mPackageName;

	private static final String PREF_FILE = ".ratethisapp.prefs";
	private static String mPrefFile;
	private static final String STR_MESSAGE = "If you like %s,\nplease rate it. Thanks!";

	private static final String PREF_LAUNCH_COUNT = "launch_count";
	private static final String PREF_FIRST_LAUNCH_TIME = "first_launch_time";
	private static final String PREF_LAST_VERSION = "last_version";
	private static final String PREF_OPTION = "option";

	private static long MILLI_SECONDS_IN_A_DAY = 24*60*60*1000;
	private static int DEFAULT_DAYS_WAIT = 0;
	private static int DEFAULT_LAUNCHES_UNTIL_PROMPT = 5;

	private static int mDaysUntilPrompt = 0;
	private static int mLaunchedUntilPrompt = 0;
	private static String mMarketPlaceURL;
	private static boolean mInit = false;

	/**
	 * A non-positive launch threshold falls back to 5. The preference file name is built from
	 * mPackageName as it stands during this call and is not rebuilt later. Fields are assigned
	 * before the appName check, so an empty name throws with them already changed while mInit
	 * keeps its earlier value.
	 */
	public static void init(String appName, int daysUntilPrompt, int launchesUntilPrompt,String marketPlaceURL) throws IllegalArgumentException{
		mDaysUntilPrompt = daysUntilPrompt;
		mLaunchedUntilPrompt = launchesUntilPrompt > 0 ? launchesUntilPrompt : DEFAULT_LAUNCHES_UNTIL_PROMPT;
		mMarketPlaceURL = marketPlaceURL;
		mPrefFile =  mPackageName + PREF_FILE;
		if (TextUtils.isEmpty(appName)){
			throw new IllegalArgumentException("Invalid arguments");
		}
		mMessage = String.format(STR_MESSAGE, appName);
		mInit=true;
	}

	public static void init(String appName,String marketPlaceURL) throws IllegalArgumentException{
		init(appName, DEFAULT_DAYS_WAIT, DEFAULT_LAUNCHES_UNTIL_PROMPT,marketPlaceURL);
	}

	public static void onAppLaunched(Context mContext) {
		if(mInit){
			String version = "";
			try {
				PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				mPackageName = mContext.getPackageName();
				version = pInfo.versionName;
			} catch (Exception e) {
				mPackageName = "";

			}
			SharedPreferences prefs = mContext.getSharedPreferences(mPrefFile, 0);
			SharedPreferences.Editor editor = prefs.edit();

			// Checked before the version check, so a never-again choice survives app updates.
			if (prefs.getInt(PREF_OPTION, OPTION_RATE_THIS_APP) == OPTION_DONT_SHOW_AGAIN) {
				return;
			}

			// Defaulting to the current version means a first run, with nothing stored, does not
			// trigger a reset.
			String lastVersion = prefs.getString(PREF_LAST_VERSION, version);
			if (lastVersion!=null && !TextUtils.isEmpty(lastVersion) && !lastVersion.equals(version)) {
				// reset sets the option back to OPTION_RATE_THIS_APP and commits, so after an
				// update the re-read below no longer sees OPTION_ALREADY_RATED and users who rated
				// are counted and prompted again.
				reset(mContext, editor,version);
				editor.commit();
			}
			editor.putString(PREF_LAST_VERSION, version);

			int option = prefs.getInt(PREF_OPTION, OPTION_RATE_THIS_APP);
			if (option == OPTION_ALREADY_RATED) {
				return;
			}
			// increment launch count
			long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
			editor.putLong(PREF_LAUNCH_COUNT, launchCount);

			// get date of first launch
			Long firstLaunchDate = prefs.getLong(PREF_FIRST_LAUNCH_TIME, 0);
			if (firstLaunchDate == 0) {
				firstLaunchDate = System.currentTimeMillis();
				editor.putLong(PREF_FIRST_LAUNCH_TIME, firstLaunchDate);
			}

			// check if user used the app x number of times and x number of days
			// if launched x number of times
			if (launchCount >= mLaunchedUntilPrompt) {
				boolean showdialog = false;
				int daysToWait = mDaysUntilPrompt;
				if (option == OPTION_REMIND_ME_LATER) {
					// After remind-me-later the wait is at least one day: mDaysUntilPrompt of 0 or
					// 1 becomes 1, while 3 stays 3. onRemindMeLater has also restarted the count
					// and the first launch time.
					daysToWait = daysToWait > 1 ? mDaysUntilPrompt : 1;
				}
				// check if x number of days
				if (daysToWait>0){
					// Elapsed time is measured from the stored first launch time; with a 2-day
					// wait the dialog shows once 172,800,000 ms have passed.
					if (System.currentTimeMillis() >= firstLaunchDate + (daysToWait * MILLI_SECONDS_IN_A_DAY) ) {
						showdialog = true;
					}
				}else{
					showdialog = true;
				}

				// The dialog does not block; its buttons commit later through this same editor,
				// after the commit below has stored this launch.
				if (showdialog)	showRateDialog(mContext, editor);
			}

			editor.commit();
		}

	}

	private static void reset(Context mContext, SharedPreferences.Editor editor,
			String version) {

		editor.putLong(PREF_LAUNCH_COUNT, 0);
		editor.putLong(PREF_FIRST_LAUNCH_TIME, System.currentTimeMillis());
		editor.putString(PREF_LAST_VERSION, version);
		editor.putInt(PREF_OPTION, OPTION_RATE_THIS_APP);
		editor.commit();
	}

	private static void onRemindMeLater(Context mContext, SharedPreferences.Editor editor) {
		editor.putLong(PREF_LAUNCH_COUNT, 0);
		editor.putLong(PREF_FIRST_LAUNCH_TIME, System.currentTimeMillis());
		editor.putInt(PREF_OPTION, OPTION_REMIND_ME_LATER);
		editor.commit();
	}

	private static void onRated(Context mContext, SharedPreferences.Editor editor) {
		editor.putLong(PREF_LAUNCH_COUNT, 0);
		editor.putLong(PREF_FIRST_LAUNCH_TIME, System.currentTimeMillis());
		editor.putInt(PREF_OPTION, OPTION_ALREADY_RATED);
		editor.commit();
	}

	/**
	 * Rate now records OPTION_ALREADY_RATED and opens the store URL with ACTION_VIEW. Remind later
	 * and cancelling the dialog both record OPTION_REMIND_ME_LATER with fresh counters. Never
	 * stores OPTION_DONT_SHOW_AGAIN and leaves the counters untouched.
	 */
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_this_app);
		TextView tv = (TextView) dialog.findViewById(R.id.rate_this_app_title);
		tv.setText(mMessage);

		Button btnRateIt = (Button) dialog.findViewById(R.id.rate_this_app_now);
		btnRateIt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onRated(mContext, editor);
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mMarketPlaceURL)));
				dialog.dismiss();
			}
		});

		Button btnRemindMe = (Button) dialog.findViewById(R.id.rate_this_app_later);
		btnRemindMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onRemindMeLater(mContext, editor);
				dialog.dismiss();
			}
		});

		Button btnNever = (Button) dialog.findViewById(R.id.rate_this_app_never);
		btnNever.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (editor != null) {
					editor.putInt(PREF_OPTION, OPTION_DONT_SHOW_AGAIN);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				onRemindMeLater(mContext, editor);
			}
		});

		dialog.show();
	}

}
