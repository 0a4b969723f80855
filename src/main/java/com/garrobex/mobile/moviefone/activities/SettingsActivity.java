/*
 * Shows a settings screen with the stored location, the number of saved theaters, the app version
 * and two switches, and sends taps on its rows to other screens, share and rate intents or the
 * SessionM portal. onCreate binds the views, fills them from Preferences and MyTheatersDataSource,
 * attaches listeners and logs a pageview through mMetrics, which the base class creates. Switch
 * changes are written straight back to Preferences. The mPoints switch also enables or disables
 * the mPoints row and posts MPointsToggled on the bus. Because the base class registers the
 * activity on the bus, the two @Subscribe methods refresh the location and theater texts when
 * those events are posted.
 */
package com.garrobex.mobile.moviefone.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.MPointsToggled;
import com.garrobex.mobile.moviefone.eventbus.MyTheaterAdded;
import com.garrobex.mobile.moviefone.eventbus.ZipCodeChanged;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.sessionm.api.AchievementData;
import com.sessionm.api.SessionListener;
import com.sessionm.api.SessionM;
import com.sessionm.api.User;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener itself, so one onClick handles every row and the back button by
 * switching on the view id.
 */
public class SettingsActivity extends SettingsBaseActivity implements View.OnClickListener {
	@InjectView(R.id.rl_feedback_container)
	RelativeLayout mRlFeedbackContainer;
	@InjectView(R.id.rl_my_theaters_option_container)
	RelativeLayout mRlMyTheatersContainer;
	@InjectView(R.id.rl_share_options_container)
	RelativeLayout mRlShareContainer;
	@InjectView(R.id.backbutton)
	ImageView mIvBack;
	@InjectView(R.id.action_bar_title)
	TextView mToolbarTitle;
	@InjectView(R.id.tv_my_location_text)
	TextView mTvMyLocation;
	@InjectView(R.id.tv_my_theaters)
	TextView mTvMyTheaters;
	@InjectView(R.id.sw_mpoints)
	SwitchCompat mSwmPoints;
	@InjectView(R.id.sw_notifications)
	SwitchCompat mSwNotifications;
	@InjectView(R.id.rl_rate_us_container)
	RelativeLayout mRlRateUsContainer;
	@InjectView(R.id.rl_legal_container)
	RelativeLayout mRlLegalContainer;
	@InjectView(R.id.rl_mpoints_container)
	RelativeLayout mRlMPointsContainer;
	@InjectView(R.id.versionnumber_value)
	TextView mVersionNumberValue;
	@InjectView(R.id.rl_my_location_container)
	RelativeLayout mRlMyLocationContainer;
	@InjectView(R.id.rl_more_app_container)
	RelativeLayout mRlMoreAppsContainer;
	@InjectView(R.id.tv_mpoints_rewards_label)
	TextView mMPointsLabelToLink;
	@InjectView(R.id.tv_mpoints_rewards_text)
	TextView mPointsRewardsText;
	@InjectView(R.id.mpointscirclecontainer)
	RelativeLayout mPointsRewardsTextContainer;
	/**
	 * Created in onCreate and read for the initial UI state. The save methods and
	 * searchMoreAppsByAOL build their own Preferences instances instead.
	 */
	Preferences mPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first, so bus registration and mMetrics exist before
		// captureAnalytics uses them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Must run after setContentView, because the injector looks the ids up in the inflated
		// layout.
		ButterKnife.inject(this);
		mPreferences = new Preferences(this);

		// The version text joins versionName and versionCode. For example, "3.2" and 45 give
		// "3.2.45". If the package lookup fails, the layout's own text stays.
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			String buildNumber = String.valueOf(pInfo.versionCode);
			mVersionNumberValue.setText(version + "." + buildNumber);
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		setToolbar();
		// Listeners are attached before setPreferencesUI. As a result, setChecked there fires
		// onCheckedChanged whenever the stored value differs from the switch's current state, and
		// the stored value is then saved again.
		setListeners();
		setPreferencesUI();
		captureAnalytics();
		// Cleared again in onDestroy. Until then, user updates reach MySessionListener, which
		// rewrites the badge count.
		SessionM.getInstance().setSessionListener(new MySessionListener());
		mSwmPoints.setThumbResource(R.drawable.switch_thumb);
		mSwmPoints.setTrackResource(R.drawable.switch_track);
		mSwNotifications.setThumbResource(R.drawable.switch_thumb);
		mSwNotifications.setTrackResource(R.drawable.switch_track);
	}

	private void setToolbar() {
		mToolbarTitle.setText(getString(R.string.action_settings).toUpperCase());
		// The cast requires the title's parent to be a Toolbar. Otherwise it throws
		// ClassCastException.
		Toolbar.LayoutParams params = (Toolbar.LayoutParams) mToolbarTitle.getLayoutParams();
		params.gravity = Gravity.CENTER;
		params.setMargins(getResources().getDimensionPixelOffset(R.dimen.showtimes_margin), 0, 0, 0);
		mToolbarTitle.setLayoutParams(params);
	}

	private void setListeners() {
		mIvBack.setOnClickListener(this);
		mRlFeedbackContainer.setOnClickListener(this);
		mRlMyTheatersContainer.setOnClickListener(this);
		mRlShareContainer.setOnClickListener(this);
		mRlRateUsContainer.setOnClickListener(this);
		mRlLegalContainer.setOnClickListener(this);
		// Same branch as savemPointsEnabled. The mPoints row is clickable and shown in black only
		// while mPoints is enabled, and it is grey with no listener otherwise.
		if (mPreferences.getmPoints()) {
			mRlMPointsContainer.setOnClickListener(this);
			mMPointsLabelToLink.setTextColor(getResources().getColor(R.color.black));
		} else {
			mRlMPointsContainer.setOnClickListener(null);
			mMPointsLabelToLink.setTextColor(getResources().getColor(R.color.gray_address));
		}
		mRlMyLocationContainer.setOnClickListener(this);
		mRlMoreAppsContainer.setOnClickListener(this);
		// Each switch change is persisted immediately. There is no save step.
		mSwmPoints.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				savemPointsEnabled(isChecked);
			}
		});
		mSwNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveNotificationsEnabled(isChecked);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so the badge reflects claims made elsewhere. A count of 0 hides
		// both views with INVISIBLE, which keeps their layout space. Any other count shows the
		// number.
		int unclaimedAchievementCount = SessionM.getInstance().getUser().getUnclaimedAchievementCount();
		if (unclaimedAchievementCount != 0) {
			mPointsRewardsTextContainer.setVisibility(View.VISIBLE);
			mPointsRewardsText.setVisibility(View.VISIBLE);
			mPointsRewardsText.setText(String.valueOf(SessionM.getInstance().getUser().getUnclaimedAchievementCount()));
		} else {
			mPointsRewardsTextContainer.setVisibility(View.INVISIBLE);
			mPointsRewardsText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy, so the SessionM instance stops calling into this
		// activity's inner listener once the screen is gone.
		SessionM.getInstance().setSessionListener(null);
		super.onDestroy();
	}

	private void setPreferencesUI() {
		getMyTheatersCount();
		// Both flags are read here and applied to the switches last, after the theater count and
		// location text are set.
		boolean mpointsEnabled = mPreferences.getmPoints();
		boolean notificationsEnabled = mPreferences.getmNotifications();
		setMyLocationUI();
		mSwmPoints.setChecked(mpointsEnabled);
		mSwNotifications.setChecked(notificationsEnabled);
	}

	/**
	 * The data source is opened only for the one query and closed before any UI work. A null list
	 * shows the no_theaters string. Otherwise the count is followed by the singular string for
	 * exactly 1 and the plural string for anything else, including 0. For example, 3 gives "3 "
	 * plus the plural string, lowercased.
	 */
	private void getMyTheatersCount() {
		MyTheatersDataSource data = new MyTheatersDataSource(SettingsActivity.this);
		data.open();
		List<Theater> theaters = data.getMyTheaters(MyTheatersDataSource.ALL_MY_THEATERS);
		data.close();
		String count;
		if (theaters != null) {
			count = Integer.toString(theaters.size());
			if (theaters.size() == 1) {
				count = count + " " + getString(R.string.theater);
			} else {
				count = count + " " + getString(R.string.theaters);
			}
			mTvMyTheaters.setText(count.toLowerCase());
		} else {
			count = getString(R.string.no_theaters);
			mTvMyTheaters.setText(count);
		}
	}

	/**
	 * Persists the flag, switches the row between clickable black and inert grey, and then posts
	 * MPointsToggled so that other bus subscribers can react.
	 */
	private void savemPointsEnabled(boolean isEnabled) {
		Preferences preferences = new Preferences(SettingsActivity.this);
		preferences.setmPoints(isEnabled);
		if (isEnabled) {
			mRlMPointsContainer.setOnClickListener(this);
			mMPointsLabelToLink.setTextColor(getResources().getColor(R.color.black));
		} else {
			mRlMPointsContainer.setOnClickListener(null);
			mMPointsLabelToLink.setTextColor(getResources().getColor(R.color.gray_address));
		}
		BusProvider.getInstance().post(new MPointsToggled());
	}

	private void saveNotificationsEnabled(boolean isEnabled) {
		Preferences preferences = new Preferences(SettingsActivity.this);
		preferences.setNotifications(isEnabled);
	}

	@Override
	public void onClick(View v) {
		// Ids that are not listed fall through and do nothing. The mPoints case is reached only
		// while the row has this listener, which means while mPoints is enabled.
		int viewId = v.getId();
		switch (viewId) {
			case R.id.rl_my_location_container:
				openMyLocationActivity();
				break;
			case R.id.rl_my_theaters_option_container:
				openMyTheatersActivity();
				break;
			case R.id.rl_mpoints_container:
				captureAnalyticsmPointsClicked();
				SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
				break;
			case R.id.rl_share_options_container:
				shareApp();
				break;
			case R.id.rl_rate_us_container:
				openPlayStore();
				break;
			case R.id.rl_feedback_container:
				openFeedbackActivity();
				break;
			case R.id.rl_legal_container:
				openLegalActivity();
				break;
			case R.id.rl_more_app_container:
				searchMoreAppsByAOL();
				break;
			case R.id.backbutton:
				onBackPressed();
				break;
		}

	}

	/**
	 * The VisitMoreApps action goes to SessionM only when the user has mPoints enabled. The screen
	 * opens either way.
	 */
	private void searchMoreAppsByAOL() {
		Intent intent = new Intent(this, MoreAolAppsActivity.class);
		Preferences preferences = new Preferences(this);
		if (preferences.getmPoints()) {
			SessionM.getInstance().logAction("VisitMoreApps");
		}

		startActivity(intent);
	}

	private void openMyLocationActivity() {
		Intent intent = new Intent(this, MyLocationActivity.class);
		// Launched with FLAG_ACTIVITY_NEW_TASK, as are the legal, theaters and feedback screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openmPointsSite() {
		Uri uri = Uri.parse(getString(R.string.mpoints_url));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	private void openLegalActivity() {
		Intent intent = new Intent(this, LegalActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openPlayStore() {
		// Tries the market: scheme first. If no app handles it, startActivity throws
		// ActivityNotFoundException and the web store page for the same package id opens instead.
		Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
		}
	}

	private void shareApp() {
		getShareIntent();
	}

	/**
	 * Builds a chooser around the mail intent and adds one labeled entry for each app that handles
	 * plain-text ACTION_SEND.
	 */
	private void getShareIntent() {

		getResources();
		Intent emailIntent = getMailIntent();

		PackageManager pm = getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		Intent openInChooser = Intent.createChooser(emailIntent, "share via");

		// The query lists every activity that accepts a plain-text ACTION_SEND. Each activity
		// becomes at most one chooser entry.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			// Repackage each send target as a LabeledIntent carrying the matching share text
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			// A package containing "android.email" gets no entry of its own. Its name is set as
			// the package of the mail intent instead.
			if (packageName.contains("android.email")) {
				emailIntent.setPackage(packageName);
			} else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm") || packageName.isEmpty() == false) {

				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// "mms" apps and unlisted apps get the body-only SMS intent. Gmail, Twitter and
				// Facebook get a copy of the mail intent, which also has a subject. Each branch
				// sets the component back to the resolved activity.
				if (packageName.contains("mms")) {
					intent = getSmSIntent();
					intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				} else if (packageName.contains("android.gm") || packageName.contains("twitter") || packageName.contains("facebook")) {

					intent = new Intent(emailIntent);
					intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				} else {
					intent = getSmSIntent();
					intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));

				}
				// The package name is stored as the source package, and the resolved label and
				// icon are what the chooser shows.
				intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
			}
		}
		LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

		// EXTRA_INITIAL_INTENTS puts these labeled intents at the front of the chooser's list,
		// ahead of targets matched by the mail intent.
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(openInChooser);
	}

	/**
	 * Sends the share subject and body. Used for the chooser's base intent and for mail-style
	 * apps.
	 */
	public Intent getMailIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text_subject));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text_body_settings));
		return intent;
	}

	/**
	 * Sends only the body, for apps that are given no subject.
	 */
	public Intent getSmSIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text_body_settings));
		return intent;
	}

	private void openMyTheatersActivity() {
		Intent intent = new Intent(this, MyTheatersActivitySettings.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openFeedbackActivity() {
		Intent intent = new Intent(this, FeedbackActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * The device id goes with the "settings" pageview. mMetrics comes from the base class's
	 * onCreate.
	 */
	private void captureAnalytics() {
		Map<String, String> properties = new HashMap<>();
		properties.put("amc.deviceId", MoviefoneApplication.getAndroidId());
		mMetrics.pageview("settings", properties);
	}

	/**
	 * With location turned off, the text prompts the user to turn it on, whatever address is
	 * saved. With location on and no saved address, the current-location string is shown.
	 */
	private void setMyLocationUI() {
		String myLocation = mPreferences.getMyLocationAddress();
		if (mPreferences.getLocationStatus()) {
			if (myLocation != null) {
				mTvMyLocation.setText(myLocation);
			} else {
				mTvMyLocation.setText(getString(R.string.current_location));
			}
		} else {
			mTvMyLocation.setText(getString(R.string.turn_on_location));
		}
	}

	/**
	 * Logged only from the mPoints row click, just before the SessionM portal opens.
	 */
	public void captureAnalyticsmPointsClicked() {
		Map<String, String> properties = new HashMap<>();
		properties.put("amc.deviceId", MoviefoneApplication.getAndroidId());
		mMetrics.pageview("settingsMPoints", properties);
	}

	/**
	 * Called by the bus only while this activity is registered, from the base onCreate until its
	 * onDestroy.
	 */
	@Subscribe
	public void getZipChanged(ZipCodeChanged zipCodeChanged) {
		setMyLocationUI();
	}

	@Subscribe
	public void refreshMyTheatersCounter(MyTheaterAdded theaterAdded) {
		getMyTheatersCount();
	}

	/**
	 * Only onUserUpdated acts. It updates the count text but leaves visibility alone, and
	 * visibility is set only in onResume.
	 */
	private class MySessionListener implements SessionListener {
		@Override
		public void onSessionStateChanged(SessionM sessionM, SessionM.State state) {
		}

		@Override
		public void onSessionFailed(SessionM sessionM, int error) {
		}

		@Override
		public void onUserUpdated(SessionM sessionM, User user) {
			mPointsRewardsText.setText(String.valueOf(user.getUnclaimedAchievementCount()));
		}

		@Override
		public void onUnclaimedAchievement(SessionM sessionM, AchievementData achievementData) {
		}
	}
}
