/*
 * Shows one theater, received in the launching Intent under "theater", by placing a
 * TheaterDetailFragment in the grid container under a toolbar and a top banner ad. onCreate binds
 * the views, starts loading the ad manifest and builds the toolbar. The toolbar's favorite and
 * call icons come from the local theater store and from whether the theater has a phone number.
 * Toolbar items save the theater as a favorite, open the dialer or a maps app, or open other
 * screens. Otto subscriber methods toggle the call icon and record analytics, while a local
 * broadcast receiver shows or hides the no-network panel.
 */
package com.garrobex.mobile.moviefone.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.adtechhelper.loader.AOLAdLoader;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.manifest.provider.AOLManifestProvider;
import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.CallButtonVisible;
import com.garrobex.mobile.moviefone.eventbus.MyTheaterAdded;
import com.garrobex.mobile.moviefone.eventbus.ReloadTheaterDetailActivity;
import com.garrobex.mobile.moviefone.eventbus.ShowTimeClickedInTheaterDetail;
import com.garrobex.mobile.moviefone.eventbus.TheaterDetailViewed;
import com.garrobex.mobile.moviefone.fragments.TheaterDetailFragment;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.sessionm.api.SessionM;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class TheaterDetailActivity extends MoviefoneBaseActivity {
	private static final String TAG = TheaterDetailActivity.class.getSimpleName();
	private Menu mMenu;
	/**
	 * These are looked up in setToolbar, and the icon helpers below dereference them, so those
	 * helpers work only after setToolbar has run.
	 */
	private MenuItem mMenuItemFavorite;
	private MenuItem mMenuItemTelephone;

	private Theater mTheater;
	private MyTheatersDataSource mDataSource;
	/**
	 * Read from the store only in setToolbar. saveTheater sets the icon from its own result and
	 * does not update this flag.
	 */
	private boolean isFavorite;

	@InjectView(R.id.the_toolbar)
	Toolbar mToolbar;

	@InjectView(R.id.top)
	AOLBannerView mTop;

	@InjectView(R.id.backbutton)
	ImageView mIvBack;

	@InjectView(R.id.action_bar_title)
	TextView mToolbarTitle;

	private AOLAdLoader adLoader;
	private FrameLayout contentView;

	private LinearLayout mNoNetworkContainer;

	private BroadcastReceiver mNoNetworkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra defaults to false, so a broadcast without it shows the no-network panel.
			boolean connectionRecieved = intent.getBooleanExtra("internetconnection_exists", false);
			if (connectionRecieved) {
				// Announces the restored connection on the bus before hiding the panel, so
				// listeners can reload their data.
				BusProvider.getInstance().post(new ReloadTheaterDetailActivity());
				mNoNetworkContainer.setVisibility(View.GONE);
			} else {
				mNoNetworkContainer.setVisibility(View.VISIBLE);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ButterKnife.inject(this);
		mDataSource = new MyTheatersDataSource(this);
		mNoNetworkContainer = (LinearLayout) findViewById(R.id.no_network_layout);
		Intent intent = getIntent();
		if (intent != null) {
			// setToolbar and the fragment both use this theater, so the Intent is expected to
			// carry it.
			mTheater = intent.getParcelableExtra("theater");
		}

		// init must come before getInstance. The manifest load is started with no callback.
		AOLManifestProvider.init(this);
		AOLManifestProvider.getInstance().loadManifest(null);

		if (mTop != null)
			mTop.setPlacement(Placement.TOP);
		// Must be built here because onStart calls adLoader.onControllerStarted right after
		// onCreate.
		adLoader = new AOLAdLoader(this, getClass().getSimpleName(), mTop, null, null, null);
		adLoader.setBannerPlacementType(0);

		// Runs after ButterKnife.inject and after the data source is created, because it uses
		// both.
		setToolbar();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes whatever is in the container, including a fragment restored after
		// recreation, so only one detail fragment is shown.
		ft
				.replace(R.id.gridcontainer, TheaterDetailFragment.getInstance(mTheater),
						"theater_detail_fragment")
				.commit();
	}

	private void setToolbar() {
		// The menu is inflated straight into the toolbar rather than through onCreateOptionsMenu,
		// so its items are found through mToolbar.getMenu().
		mToolbar.inflateMenu(R.menu.menu_theater_detail);
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		mToolbarTitle.setVisibility(View.GONE);

		// The cast assumes the title view is a direct child of the Toolbar. The title is
		// left-aligned with a start margin, even while it is hidden.
		Toolbar.LayoutParams params = (Toolbar.LayoutParams) mToolbarTitle
				.getLayoutParams();
		params.gravity = Gravity.LEFT;
		params.setMargins(getResources().getDimensionPixelOffset(R.dimen.showtimes_margin), 0, 0, 0);
		mToolbarTitle.setLayoutParams(params);

		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				int itemId = item.getItemId();
				switch (itemId) {
					case R.id.action_favorite:
						saveTheater();
						break;
					case R.id.action_call:
						callTheater();
						break;
					case R.id.action_location:
						sendLocationToGoogleMaps();
						break;

					case R.id.action_settings:
						openSettingsActivity();
						break;

					case R.id.action_m_points:
						SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
						break;
					case R.id.action_my_location:
						openMyLocationActivity();
						break;
					case R.id.action_my_theaters:
						openTheatersActivity();
						break;

					default:
						break;
				}
				// Returns false for every item, including the ones handled above.
				return false;
			}
		});
		mMenuItemFavorite = mToolbar.getMenu().findItem(R.id.action_favorite);
		mMenuItemTelephone = mToolbar.getMenu().findItem(R.id.action_call);

		// The store is opened only for this single lookup. A true result means the theater is
		// already saved, so the filled heart is shown.
		mDataSource.open();
		isFavorite = mDataSource.getTheaterById(mTheater.getId());
		mDataSource.close();
		if (!isFavorite) {
			setUnFavoriteIcon();
		} else {
			setFavoriteIcon();
		}

		// Only a null number hides the call item. An empty string keeps it visible, but
		// callTheater then does nothing.
		if (mTheater.getTelephone() == null) {
			hideTelephoneIcon();
		} else {
			showTelephoneIcon();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// eliminate drop shadow on toolbar
			mToolbar.setElevation(0);
		}

	}

	@Subscribe
	public void makeCallButtonVisible(CallButtonVisible callButtonVisible) {

		// Stores the number on the theater so a later callTheater dials it. Hiding the icon leaves
		// any earlier number in place.
		if (callButtonVisible.mCanCall) {
			showTelephoneIcon();
			mTheater.setTelephone(callButtonVisible.mPhoneNumber);
		} else {
			hideTelephoneIcon();
		}
	}

	private void callTheater() {
		if (mTheater.getTelephone() != null) {
			String phone = mTheater.getTelephone();
			if (!phone.equals("") && phone != null) {
				// ACTION_DIAL opens the dialer with the number filled in, without placing the
				// call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + phone));
				startActivity(callIntent);
			}
		}
	}

	private void sendLocationToGoogleMaps() {
		// For example, latitude 40.7 and longitude -74.0 give "geo:0,0?q=40.7,-74.0". setPackage
		// limits the intent to the Google Maps app.
		String geoscheme = "geo:0,0?q=" + mTheater.getLatitude() + "," + mTheater.getLongitude();

		Log.d("INTENT MAPS", geoscheme);

		Uri gmmIntentUri = Uri.parse(geoscheme);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.setPackage("com.google.android.apps.maps");
		startActivity(mapIntent);
	}

	private void saveTheater() {
		mDataSource.open();
		int response = mDataSource.saveMyTheater(mTheater);
		mDataSource.close();
		// Only a result of 1 shows the filled heart; any other value shows the empty one.
		if (response == 1) {
			setFavoriteIcon();
		} else {
			setUnFavoriteIcon();
		}
		// Posted whatever the result, so listening theater lists reload.
		refreshTheatersList();
	}

	private void setFavoriteIcon() {
		mMenuItemFavorite.setIcon(R.drawable.mf_android_phone_theaters_icon_heart_on);
	}

	private void setUnFavoriteIcon() {
		mMenuItemFavorite.setIcon(R.drawable.mf_android_phone_toolbar_icon_heart_off);
	}

	private void hideTelephoneIcon() {
		mMenuItemTelephone.setVisible(false);
	}

	private void showTelephoneIcon() {
		mMenuItemTelephone.setVisible(true);
	}

	private void refreshTheatersList() {
		MyTheaterAdded theaterAdded = new MyTheaterAdded();
		BusProvider.getInstance().post(theaterAdded);
	}

	@Override
	protected void onStart() {
		super.onStart();
		adLoader.onControllerStarted();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so broadcasts are not received while
		// paused. The current state is therefore read directly just below.
		LocalBroadcastManager.getInstance(this).registerReceiver(mNoNetworkReceiver,
				new IntentFilter("no_network_action"));
		boolean isNetworkConnected = ((MoviefoneApplication) getApplication()).isNetworkConnected();
		if (isNetworkConnected) {
			mNoNetworkContainer.setVisibility(View.GONE);
		} else {
			mNoNetworkContainer.setVisibility(View.VISIBLE);
		}

		adLoader.onControllerResumed();
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause, to mirror the registration in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mNoNetworkReceiver);
		super.onPause();

	}

	@Override
	protected void onStop() {

		super.onStop();
		// Together with onStart and onResume, this reports each lifecycle step to the ad loader.
		adLoader.onControlledStopped();
	}

	@Subscribe
	public void captureAnalytics_ForTheaterDetailViewed(TheaterDetailViewed theaterDetailViewed) {
		Map<String, String> customAttributes = new HashMap<String, String>();

		customAttributes.put("amc.deviceId", MoviefoneApplication.getAndroidId());

		mMetrics.pageview(theaterDetailViewed.mScreenName, customAttributes);
	}

	@Subscribe
	public void captureAnalytics_showTimeClickedOnTheaterDetail(ShowTimeClickedInTheaterDetail showTimeClicked) {
		Map<String, String> customAttributes = new HashMap<String, String>();

		customAttributes.put("amc.pageType", showTimeClicked.mScreenName);
		customAttributes.put("amc.deviceId", MoviefoneApplication.getAndroidId());
		// The theater id comes from this activity, while the page type, movie and showtime come
		// from the event.
		customAttributes.put("amc.theaterId", String.valueOf(mTheater.getId()));
		customAttributes.put("amc.contentId", showTimeClicked.mMovieId);
		customAttributes.put("amc.showtime", showTimeClicked.mShowtime_timestring);

		mMetrics.event("showtimeClick", customAttributes);
	}

}
