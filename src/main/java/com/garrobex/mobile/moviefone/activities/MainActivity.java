/*
 * The home screen of the app: it shows the in-theaters grid fragment and lays a search feature
 * over it. Search offers a suggestion popup, a debounced typed search and a result fragment
 * stacked above the grid. The result fragment reports back through the OnSearchFinished callbacks,
 * which swap the toolbar menu between sort options and navigation items. The top banner ad follows
 * the lifecycle (load in onResume, stop in onPause and onStop), and a no-network banner follows a
 * local broadcast registered only while the screen is resumed. Launch prompts are the location or
 * theater dialog chosen by intent extras, plus an app-rating flow that starts once the fetched
 * configuration supplies open-count thresholds.
 */
package com.garrobex.mobile.moviefone.activities;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerViewCallback;
import com.garrobex.adtechhelper.loader.AOLAdLoader;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.manifest.provider.AOLManifestProvider;
import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.adtechhelper.view.AOLInterstitialView;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.LocationDisabledOnLaunch;
import com.garrobex.mobile.moviefone.eventbus.ReloadMainActivity;
import com.garrobex.mobile.moviefone.eventbus.ViewMoreMPointsClicked;
import com.garrobex.mobile.moviefone.eventbus.ViewMoreMyTheatersClicked;
import com.garrobex.mobile.moviefone.eventbus.ViewMorePlayingNearMeClicked;
import com.garrobex.mobile.moviefone.font.FontHelper;
import com.garrobex.mobile.moviefone.fragments.InTheatersMainFragment;
import com.garrobex.mobile.moviefone.fragments.SearchResultFragment;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.dorvofen.appkit.configuration.models.PWAppConfiguration;
import com.dorvofen.appkit.core.PWAppKit;
import com.sessionm.api.SessionM;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements SearchResultFragment.OnSearchFinished so the result fragment can tell this activity,
 * after each load, whether the toolbar should show sort options or the normal navigation items.
 */
public class MainActivity extends MoviefoneBaseActivity  implements SearchResultFragment.OnSearchFinished {

    /**
     * Action view of the toolbar's search item, found in setSearchView; onBackPressed uses whether
     * it is shown to decide if back should collapse search.
     */
    private SearchView mSearchView;
	/**
	 * Text field inside the SearchView. Its hint is rewritten to name the suggestion category
	 * currently shown, and the keyboard methods use its window token.
	 */
	private EditText mEtSearchView;	
	RelativeLayout mMainContainer;
	Toolbar mToolBar;
	/**
	 * Top banner view. Its visibility is switched by the ad callbacks set in onResume, so it only
	 * takes space while an ad is loaded.
	 */
	AOLBannerView mTop;
	private FrameLayout contentView;
	private AOLInterstitialView mInterstitial;
	/**
	 * Suggestion list anchored under the toolbar. setSearchFragment dismisses it before every
	 * search so it never covers the results.
	 */
	private ListPopupWindow mListPopupWindow;

	/**
	 * Menu item references are cached once by setMenuItemsReference after inflateMenu.
	 * showSearchSortMenu and hideSearchSortMenu toggle them as a group.
	 */
	private MenuItem mSortTitleOption;
	private MenuItem mSortReleaseOption;
	private MenuItem mSortMpaaOption;
	private MenuItem mLocationOption;
	private MenuItem mTheatersOption;
	private MenuItem mPointsOption;
	private MenuItem mSettingsOption;
	private Preferences mPreferences;

	/**
	 * The pending debounced search. It is kept in a field so the next keystroke can remove it from
	 * handler before it runs.
	 */
	Runnable runnableSearch;

	private AOLAdLoader adLoader;
	private LinearLayout mNoNetworkContainer;
	private AOLInterstitialView interstitialView = null;

	/**
	 * Both flags come from the launch intent. When both are set, the location dialog wins and the
	 * theater prompt is skipped.
	 */
	private boolean mShowTheaterDialog = false;
	private boolean mShowLocationDialog = false;
	/**
	 * Set by showAppRatingDialog so a later configuration callback on the same instance does not
	 * count the launch or prompt a second time.
	 */
	private boolean mAppRatingDialogShown=false;
	/**
	 * Open count read once in onCreate. It is compared with the two triggers, then incremented and
	 * saved in showAppRatingDialog.
	 */
	private int mCount;
	private boolean isUserWriting = false;

	/**
	 * Created while the activity is constructed, so posted search runnables run on the main thread
	 * and may touch views and fragments.
	 */
	Handler handler = new Handler();

	/**
	 * Thresholds for mCount, filled from the fetched configuration in onConfigurationFetched. They
	 * stay 0 until that callback arrives.
	 */
	private int mTriggerValueForFirstRatingPrompt;
	private int mTriggerValueForSecondRatingPrompt;
	private String TAG="MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_home);


		mToolBar = (Toolbar) findViewById(R.id.the_toolbar);
		mMainContainer = (RelativeLayout)findViewById(R.id.maincontainer);
		mTop = (AOLBannerView) findViewById(R.id.top);

		
		// The count is taken now, before showAppRatingDialog increments and stores it, so the
		// value compared is the count this launch started with.
		Preferences preferencesCount=new Preferences(MainActivity.this);
		mCount=preferencesCount.getOpenAppCount();

		mPreferences = new Preferences(this);

		// The ad manifest is set up and loaded before the banner and the ad loader below are
		// created and later told to load.
		AOLManifestProvider.init(this);
		AOLManifestProvider.getInstance().loadManifest(null);

		//top banner ad
		mTop = (AOLBannerView) findViewById(R.id.top);
		mNoNetworkContainer=(LinearLayout)findViewById(R.id.no_network_layout);

		// banner ad
		initBannerAds();

		// Marks the intro as completed in the "launchpref" file; commit writes synchronously
		// before the activity goes on.
		SharedPreferences pref = getSharedPreferences("launchpref",0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("introcompleted", true);
		editor.commit();

		//ad CODE
		adLoader = new AOLAdLoader(this, getClass().getSimpleName(), mTop,
				null, null, null);
		// The loader only drives the top banner; the other ad slots passed to its constructor are
		// null.
		adLoader.setBannerPlacementType(0);

		
        // The menu must be inflated first, because setMenuItemsReference and setSearchView look
        // their items up in this menu.
        mToolBar.inflateMenu(R.menu.menu_main);
        
        mShowLocationDialog=getIntent().getBooleanExtra("showlocationdialog",false);
        mShowTheaterDialog=getIntent().getBooleanExtra("showtheaterdialog",false);
        
        // Items without a case, such as the search item, fall through. The listener returns false
        // for every item.
        mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.action_my_location:

                        openMyLocationActivity();
                        break;

                    case R.id.action_my_theaters:

                        openTheatersActivity();
                        break;
                    case R.id.action_settings:
                        openSettingsActivity();
                        break;
                    case R.id.action_movie_title:
                        // Codes 0 and 2 are the ones sortSearchResult understands (title and MPAA
                        // rating); it ignores any other code.
                        sortSearchResult (0);
                        break;

                    case R.id.action_mpaa_rating:
                        sortSearchResult(2);
                        break;
                    case R.id.action_m_points:
                        SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
                        break;

                }

                return false;
            }
        });

        setMenuItemsReference();

        setSearchView();
        
        setListPopUp();

		// The grid replaces whatever is in gridcontainer without a back-stack entry. Search
		// results are added over it later with their own back-stack entry.
		getSupportFragmentManager().beginTransaction().
				replace(R.id.gridcontainer,
						InTheatersMainFragment.getInstance(),
						"tag_in_theaters_main_fragment").commit();

		// Only one launch dialog is shown. Theater selection is offered only when the location
		// dialog was not asked for.
		if(mShowLocationDialog){
			showLocationDialog();
		}else if (mShowTheaterDialog){
			showTheaterSelectionPrompt();
		}

		captureAnalyticsonHomeScreenViews();
	}

	/**
	 * Unregistering here pairs with the registration in onResume, so the receiver never touches
	 * views while the screen is not resumed.
	 */
	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mNoNetworkReceiver);
		mTop.stop();
		super.onPause();
	}

	/**
	 * Otto calls this for each posted ViewMoreMPointsClicked event. Each analytics method here
	 * sends one page view whose only property is the device id.
	 */
	@Subscribe
	public void captureAnalyticsonSeeMoreMPointsClicked(ViewMoreMPointsClicked viewMoreMPointsClicked){
		Map<String,String> properties = new HashMap<String,String>();
		properties.put("amc.deviceId", MoviefoneApplication.getAndroidId());
		mMetrics.pageview("moreMPoints", properties);
	}

	public void captureAnalyticsonSearchClicked(){
		Map<String,String> properties = new HashMap<String,String>();
		properties.put("amc.deviceId", MoviefoneApplication.getAndroidId());
		mMetrics.pageview("searchScreen", properties);
	}

	public void captureAnalyticsonHomeScreenViews(){
		Map<String,String> properties = new HashMap<String,String>();
		properties.put("amc.deviceId", MoviefoneApplication.getAndroidId());
		mMetrics.pageview("homeScreen", properties);
	}

	@Subscribe
	public void captureAnalyticsonViewMoreMyTheatersClicked(ViewMoreMyTheatersClicked viewMoreMyTheatersClicked){
		Map<String,String> properties = new HashMap<String,String>();
		properties.put("amc.deviceId",MoviefoneApplication.getAndroidId());
		mMetrics.pageview("moreMyTheatersNearby", properties);
	}

	@Subscribe
	public void captureAnalyticsonViewMorePlayingNearMeClicked(ViewMorePlayingNearMeClicked viewMorePlayingNearMeClicked){
		Map<String,String> properties = new HashMap<String,String>();
		properties.put("amc.deviceId",MoviefoneApplication.getAndroidId());
		mMetrics.pageview("morePlayingNowTheatersNearby", properties);
	}




	/**
	 * Counts opens while the app is unrated, and every sixth call shows the prompt. Example: a
	 * stored count of 5 becomes 6, the prompt shows and 0 is saved; a stored 2 is saved as 3. Once
	 * the app is marked rated, the count stops changing.
	 */
	private void checkCountAppOpened() {
		Preferences preferences=new Preferences(MainActivity.this);
		boolean isRated=preferences.getAppRated();
		if (!isRated){
			int count=preferences.getOpenAppCount();
			if (++count==6){
				count=0;
				showPrompt();
				
			}
			preferences.setOpenAppCount(count);
			
			} 

	}

	
	/**
	 * Two-stage prompt. Example with triggers 3 and 10: on the launch where mCount is 3, the first
	 * prompt shows and is marked displayed; later, when mCount is 10, the second shows and further
	 * prompts are switched off. The checks use equality, so a count already past its trigger never
	 * fires. The count is incremented and saved on every call.
	 */
	private void showAppRatingDialog(){

		Preferences preferences=new Preferences(MainActivity.this);

		if(preferences.shouldDisplayAppratingDialog()){

			if(preferences.getAppRatingDialogDisplayed()){
				if(mCount==mTriggerValueForSecondRatingPrompt){
					showPrompt();
					preferences.setDisplayAppratingDialog(false);
				}
			}else{
				if(mCount==mTriggerValueForFirstRatingPrompt){
					showPrompt();
					preferences.setIsAppRatingDialogDisplayed(true);
				}
			}
		}
		mCount+=1;
		preferences.setOpenAppCount(mCount);
		mAppRatingDialogShown=true;
	}


	/**
	 * First step of the rating flow, shown as a dialog that cannot be cancelled. "Yes" leads to
	 * the store prompt and "could be better" to the feedback prompt. All three prompts reuse
	 * prompt_message_view and only change its texts.
	 */
	private void showPrompt() {
	
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.prompt_message_view);
		dialog.setCancelable(false);

		TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
		tvMessage.setText(getString(R.string.enjoying_app));

		TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
		tvCancel.setText(getString(R.string.could_be_better));

		TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_confirm);
		tvConfirm.setText(getString(R.string.yes));

		LinearLayout llConfirm = (LinearLayout) dialog
				.findViewById(R.id.ll_confirm_container);
		LinearLayout llCancel = (LinearLayout) dialog
				.findViewById(R.id.ll_cancel_container);

		llConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

				showRatingPrompt();

			}
		});

		llCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

				showFeedbackPrompt();
			}
		});


		dialog.show();
	}

	/**
	 * Confirming opens the store and sets the rated flag, which stops checkCountAppOpened from
	 * counting. Declining only closes the dialog and leaves the flag unset.
	 */
	private void showRatingPrompt() {
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.prompt_message_view);
		dialog.setCancelable(false);

		TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
		tvMessage.setText(getString(R.string.rating_prompt));

		TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
		tvCancel.setText(getString(R.string.no_thanks));

		TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_confirm);
		tvConfirm.setText(getString(R.string.sure));

		LinearLayout llConfirm = (LinearLayout) dialog
				.findViewById(R.id.ll_confirm_container);
		LinearLayout llCancel = (LinearLayout) dialog
				.findViewById(R.id.ll_cancel_container);

		llConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

				openPlayStore();

				Preferences preferences = new Preferences(getApplicationContext());
				preferences.setAppRated(true);

			}
		});

		llCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Confirming opens FeedbackActivity; declining just closes the dialog, and no preference is
	 * written either way.
	 */
	private void showFeedbackPrompt() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.prompt_message_view);
		dialog.setCancelable(false);

		TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
		tvMessage.setText(getString(R.string.feedback_prompt));

		TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
		tvCancel.setText(getString(R.string.no_thanks));

		TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_confirm);
		tvConfirm.setText(getString(R.string.sure));

		LinearLayout llConfirm = (LinearLayout) dialog
				.findViewById(R.id.ll_confirm_container);
		LinearLayout llCancel = (LinearLayout) dialog
				.findViewById(R.id.ll_cancel_container);

		llConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

				openFeedbackActivity();

			}
		});

		llCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Either choice saves the user's location mode and then shows the second dialog. "Not now"
	 * also clears the saved location and posts LocationDisabledOnLaunch so subscribers can react.
	 */
	private void showLocationDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.locationdialog);
		dialog.setCancelable(false);

		TextView locationButton=(TextView)dialog.findViewById(R.id.choose_location_button);
		TextView notNowButton=(TextView)dialog.findViewById(R.id.not_now_location);


		notNowButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Preferences prefs=new Preferences(MainActivity.this);
				prefs.setLocationStatus(false);
				prefs.setIsCurrentLocationSelected(false);
				prefs.setMyLocation(null);
				BusProvider.getInstance().post(new LocationDisabledOnLaunch());
				showSecondLocationDialog();
				dialog.cancel();
			}
		});


		locationButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Preferences prefs=new Preferences(MainActivity.this);
				prefs.setLocationStatus(true);
				prefs.setIsCurrentLocationSelected(true);
				showSecondLocationDialog();
				dialog.cancel();
			}
		});
		dialog.show();
	}



	/**
	 * Both buttons only dismiss the dialog; the choice was already saved by showLocationDialog.
	 */
	private void showSecondLocationDialog(){

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.locationdialog_second);
		dialog.setCancelable(false);

		TextView allowLocation=(TextView)dialog.findViewById(R.id.second_location_prompt_allow);
		TextView dontAllowLocation=(TextView)dialog.findViewById(R.id.second_location_prompt_dontallow);

		dontAllowLocation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		allowLocation.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}


	private void openFeedbackActivity() {

		Intent intent = new Intent(this, FeedbackActivity.class);
		// The NEW_TASK flag is set here and for the theater and location screens started from the
		// prompts.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	/**
	 * Tries the store app's market scheme first. If no app handles it, ActivityNotFoundException
	 * is caught and the same listing is opened as a web page.
	 */
	private void openPlayStore() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ getPackageName())));
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		return super.onMenuOpened(featureId, menu);
	}

	@Override
	protected void onStart() {


		super.onStart();

	}

	/**
	 * Connectivity is read directly on resume because the receiver is unregistered while paused
	 * and misses changes made then.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		LocalBroadcastManager.getInstance(this).registerReceiver(mNoNetworkReceiver,new IntentFilter("no_network_action"));

		if (((MoviefoneApplication)getApplication()).isNetworkConnected()){
			mNoNetworkContainer.setVisibility(View.GONE);
		}else{
			mNoNetworkContainer.setVisibility(View.VISIBLE);
		}
		
		

		
		// While the location dialog was requested at launch, the ad loader is not started or
		// resumed and no banner is loaded.
		if (!mShowLocationDialog){
		adLoader.onControllerStarted();
		adLoader.onControllerResumed();
		// Each callback posts through mTop so the visibility change runs on the UI thread,
		// whichever thread the ad SDK calls back on. The banner appears on success and is removed
		// on suspend or failure.
		try{
			// Hide the banner after each refresh interval so it doesn't stay
			// on screen indefinitely.
			(((GenericAdConfiguration) mTop.getAdConfiguration()))
					.setHideAfterRefreshInterval(true);
			mTop.setViewCallback(new GarvevoBannerViewCallback() {
				@Override
				public void onAdSuccessWithSignal(int... signalIds) {
					super.onAdSuccessWithSignal(signalIds);
					mTop.post(new Runnable() {
						@Override
						public void run() {
							mTop.setVisibility(View.VISIBLE);
						}
					});
				}

				@Override
				public void onAdSuspend() {
					super.onAdSuspend();
					mTop.post(new Runnable() {
						@Override
						public void run() {
							mTop.setVisibility(View.GONE);
						}
					});
				}

				@Override
				public void onAdFailure(ErrorCause error) {
					super.onAdFailure(error);
					mTop.post(new Runnable() {
						@Override
						public void run() {
							mTop.setVisibility(View.GONE);
						}
					});
				}
			});
			mTop.load();
		}catch(Exception e){
			
		}
		}


	}


	/**
	 * Reuses the location dialog layout and swaps its icon, heading, text and button label to ask
	 * about favourite theaters.
	 */
	private void showTheaterSelectionPrompt() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.locationdialog);
		dialog.setCancelable(false);

		ImageView dialogIcon=(ImageView)dialog.findViewById(R.id.location_icon);
		dialogIcon.setImageResource(R.drawable.mf_android_phone_prompt_theaters_icon);

		TextView dialogHeading=(TextView)dialog.findViewById(R.id.location_dialog_heading);
		TextView dialogText=(TextView)dialog.findViewById(R.id.location_dialog_text);

		dialogText.setText(getString(R.string.theater_prompt_text));
		dialogHeading.setText(getString(R.string.findfavtheaters));

		TextView locationButton=(TextView)dialog.findViewById(R.id.choose_location_button);
		locationButton.setText(getString(R.string.gototheaters));
		TextView notNowButton=(TextView)dialog.findViewById(R.id.not_now_location);


		notNowButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});


		// Goes to the theaters list only if location is usable and the saved location status is
		// on; otherwise it opens the location picker first.
		locationButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				if(checkIfLocationAreEnabled() && MainActivity.this.mPreferences.getLocationStatus()){
					Intent intent = new Intent(MainActivity.this, TheatersActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				else{
					Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				dialog.cancel();
			}
		});

		dialog.show();
	}


	/**
	 * In current-location mode, location counts as usable if the network or GPS provider is
	 * enabled. Otherwise it counts only when a location has been saved; the saved value is not
	 * checked further.
	 */
	public boolean checkIfLocationAreEnabled(){
		boolean isEnabled = false;

		if (this.mPreferences.getIsCurrentLocationSelected()){

			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );

			if ( manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) || manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
				isEnabled = true;
			}

		}
		else{

			if (this.mPreferences.getMyLocation() != null)
				isEnabled = true;
		}
		return isEnabled;
	}
	@Override
	protected void onStop() {
		super.onStop();
		// The banner itself is stopped in onPause; here the loader is told the screen has stopped.
		try{
			adLoader.onControlledStopped();
		}catch(Exception e){
			
		}
	}

	/**
	 * Search submissions delivered to this running activity arrive here as ACTION_SEARCH intents
	 * built from the searchable info set in setSearchView.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		getSearchQuery(intent);
	}

	/**
	 * The query is trimmed, and a query that is blank after trimming starts no search.
	 */
	private void getSearchQuery(Intent intent) {
		if(Intent.ACTION_SEARCH.equals(intent.getAction())) {

			String query = intent.getStringExtra(SearchManager.QUERY);

			query = query.trim();

			if (query.length() != 0)
				setSearchFragment(query, SearchResultFragment.NORMAL_SEARCH);


		}
	}

	/**
	 * If a result fragment already exists, it reloads in place with page 1 and an empty last
	 * argument. Otherwise a new one is added with a back-stack entry, so popBackStack on collapse
	 * removes it and shows the grid again.
	 */
	private void setSearchFragment(String query,int searchType) {

		mListPopupWindow.dismiss();
		
		captureAnalyticsOnSearchResultsViewed();

		if(getSupportFragmentManager().findFragmentByTag("tag_search_result_fragment")!=null){
			((SearchResultFragment)getSupportFragmentManager().findFragmentByTag("tag_search_result_fragment")).loadData(query,searchType,1,"");
		}else{
			getSupportFragmentManager().beginTransaction().add(R.id.gridcontainer, SearchResultFragment.getInstance(query,searchType), "tag_search_result_fragment")
					.addToBackStack(null)
					.commit();
		}
	}

	private void captureAnalyticsOnSearchResultsViewed(){
		Map<String,String> properties = new HashMap<String,String>();
		properties.put("amc.deviceId", MoviefoneApplication.getAndroidId());
		mMetrics.pageview("searchResults", properties);
	}
	/**
	 * Each row's position is passed straight through as the search type with a null query. The
	 * sort menu is shown first, and the hint names the chosen category. Example: tapping the third
	 * row sets the top-box-office hint and calls setSearchFragment(null, 2).
	 */
	private void setListPopUp(){

		mListPopupWindow = new ListPopupWindow(this);
		mListPopupWindow.setAdapter(new ArrayAdapter<String>(this,
				R.layout.simple_textview, getResources().getStringArray(R.array.search_suggest)));
		mListPopupWindow.setAnchorView(mToolBar);
		mListPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showSearchSortMenu();
				if (position==0){
					mEtSearchView.setHint(getString(R.string.theaters_near_hint));
					mIvCloseSearch.setVisibility(View.VISIBLE);
					setSearchFragment(null, position);
				}
				else if (position==1){
					mEtSearchView.setHint(getString(R.string.my_theaters));
					mIvCloseSearch.setVisibility(View.VISIBLE);
					setSearchFragment(null,position);
				}

				else if (position==2){
					mEtSearchView.setHint(getString(R.string.top_box_office));
					mIvCloseSearch.setVisibility(View.VISIBLE);
					setSearchFragment(null, position);
				}
				else if (position==4){
					mEtSearchView.setHint(getString(R.string.now_playing));
					mIvCloseSearch.setVisibility(View.VISIBLE);
					setSearchFragment(null, position);
				}
				else if (position==5){
					mEtSearchView.setHint(getString(R.string.coming_soon));
					mIvCloseSearch.setVisibility(View.VISIBLE);
					setSearchFragment(null,position);
				}
				else if (position==3){

					mEtSearchView.setHint(getString(R.string.playing_near_me));
					mIvCloseSearch.setVisibility(View.VISIBLE);
					setSearchFragment(null,position);
				}
			}
		});
	}

    ImageView mIvCloseSearch;
	/**
	 * Must run after inflateMenu, since it reads the search item's action view from the toolbar
	 * menu.
	 */
	private void setSearchView() {

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        mSearchView = (SearchView) mToolBar.getMenu().findItem(R.id.action_search).getActionView();

        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		mEtSearchView = (EditText)mSearchView.findViewById(R.id.search_src_text);
		// -1 as a colour int is opaque white, used for both the text and the hint.
		mEtSearchView.setTextColor(-1);
		mEtSearchView.setHintTextColor(-1);
		mEtSearchView.setTypeface(FontHelper.getTypeFaceForFont(this,"av45_book"));

		mIvCloseSearch = (ImageView)mSearchView.findViewById(R.id.search_close_btn);
		
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {

                // Returning false lets SearchView handle the submit itself by sending the search
                // intent, which reaches onNewIntent.
                return false;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {
				final String newTextToSearch = newText.trim();

				// Any search still pending from an earlier keystroke is cancelled first, so only
				// the text after the last pause is searched.
				handler.removeCallbacks(runnableSearch);

				if (newText.length() > 0) {

					// Debounce typing: search only after a pause
					runnableSearch = new Runnable() {
						public void run() {
							setSearchFragment(newTextToSearch, SearchResultFragment.NORMAL_SEARCH);
						}
					};

					// One-second debounce. Typing "abc" quickly runs a single search for "abc" one
					// second after the last key.
					handler.postDelayed(runnableSearch, 1000);
				}

				return false;
			}

		});

		// Expanding resets the hint and shows the suggestions 700 ms later. Collapsing pops the
		// result fragment and brings the navigation items back.
		MenuItemCompat.setOnActionExpandListener(mToolBar.getMenu().findItem(R.id.action_search),
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {

						mEtSearchView.setHint(getString(R.string.search_hint));
						Handler handler=new Handler();

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mListPopupWindow.show();
								if (mListPopupWindow.isShowing()){
									// The divider can only be set once the popup is showing,
									// because its list view does not exist before show().
									mListPopupWindow.getListView().setDivider(getResources().getDrawable(R.drawable.divider_search_list_option));
									mListPopupWindow.getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_search_options));
								}

							}
						},700);

						return true;
					}
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {

						getSupportFragmentManager().popBackStack();
						hideSearchSortMenu();

						return true;
					}
				});
		
		mEtSearchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// A tap reopens the suggestions only if they are hidden, and only then logs the
				// search-screen page view.
				if (!mListPopupWindow.isShowing()){

					captureAnalyticsonSearchClicked();

					mListPopupWindow.show();
				}
			}
		});

		mEtSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {

				// On losing focus, search collapses only when no result fragment exists, so
				// results that are already shown stay visible.
				if (!hasFocus){
					mListPopupWindow.dismiss();
					Fragment fra = getSupportFragmentManager().findFragmentByTag("tag_search_result_fragment");
					if (fra == null){
						mToolBar.getMenu().findItem(R.id.action_search).collapseActionView();
					}
				}

			}
		});




        // Clearing resets the text and hint, hides the close button, brings the keyboard back and
        // reopens the suggestions after the same 700 ms delay used on expand.
        mIvCloseSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				mEtSearchView.setHint(getString(R.string.search_hint));
                mEtSearchView.setText("");
                mIvCloseSearch.setVisibility(View.GONE);
               showKeyboard();

				Handler handler=new Handler();


				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListPopupWindow.show();
						if (mListPopupWindow.isShowing()){
							mListPopupWindow.getListView().setDivider(getResources().getDrawable(R.drawable.divider_search_list_option));
							mListPopupWindow.getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_search_options));
						}
					}
				},700);
            }
        });
		
		
	}


	/**
	 * Gives the top banner its placement before the ad loader is built around it in onCreate.
	 */
	private void initBannerAds() {
		if(mTop!=null)
			mTop.setPlacement(Placement.TOP);
	}

	
	 /**
	  * While results are shown, only the sort options are visible; the navigation items are
	  * hidden.
	  */
	 public void showSearchSortMenu(){

	        mSortTitleOption.setVisible(true);
	        mSortMpaaOption.setVisible(true);

	        mLocationOption.setVisible(false);
	        mTheatersOption.setVisible(false);
	        mPointsOption.setVisible(false);
	        mSettingsOption.setVisible(false);

	    }
	
	private void hideSearchSortMenu() {
        mSortTitleOption.setVisible(false);
        mSortMpaaOption.setVisible(false);
        mLocationOption.setVisible(true);
        mTheatersOption.setVisible(true);
        mPointsOption.setVisible(true);
        mSettingsOption.setVisible(true);
    }
 /**
  * Called when coming-soon results load, so only the MPAA sort is hidden and title sorting stays
  * available.
  */
 private void hideMPAAOption() {

        mSortMpaaOption.setVisible(false);
    }
    private void setMenuItemsReference(){

        mSortTitleOption = mToolBar.getMenu().findItem(R.id.action_movie_title);
        mSortReleaseOption = mToolBar.getMenu().findItem(R.id.action_release_date);
        mSortMpaaOption = mToolBar.getMenu().findItem(R.id.action_mpaa_rating);

        mLocationOption = mToolBar.getMenu().findItem(R.id.action_my_location);
        mTheatersOption = mToolBar.getMenu().findItem(R.id.action_my_theaters);
        mPointsOption = mToolBar.getMenu().findItem(R.id.action_m_points);
        mSettingsOption = mToolBar.getMenu().findItem(R.id.action_settings);

    }
    /**
     * Does nothing when no result fragment is present, for example if a sort item is tapped before
     * any search.
     */
    private void sortSearchResult(int sortBy){

        SearchResultFragment fragment = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag("tag_search_result_fragment");
        if(fragment != null ) {
            if(sortBy == 0 ){
                fragment.sortByTitle();
            }else if(sortBy == 2) {
                fragment.sortByMPAA();
            }
        }
    }

	 @Override
	 public void onSearchFinished() {
	        showSearchSortMenu();
		 hideKeyboard();
	    }

	  @Override
	    public void onNormalSearchFinished() {
	        showSearchSortMenu();
	    }

	    @Override
	    public void onTopBoxLoaded() {
	        hideSearchSortMenu();
	    }

	    @Override
	    public void onCompleteLoadTheaters() {
			hideKeyboard();
	        hideSearchSortMenu();

	    }

	    @Override
	    public void onComingSoonLoaded() {
	        hideMPAAOption();
	    }

	    @Override
	    public void onCompleteLoadTheatersSearch() {
			hideSearchSortMenu();

	    }
	 private void hideKeyboard(){
		 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(mEtSearchView.getWindowToken(),0);
	 }

	private void showKeyboard(){
		InputMethodManager keyboard = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(mEtSearchView, 0);
	}
    /**
     * While search is shown, back collapses it, which also pops the result fragment; otherwise the
     * activity finishes with the reverse slide animation.
     */
    @Override
    public void onBackPressed() {
        if (mSearchView.isShown()) {
            mToolBar.getMenu().findItem(R.id.action_search).collapseActionView();
        } else {
			super.onBackPressed();
			MainActivity.this.overridePendingTransition(R.anim.slideinprevactivity, R.anim.slideoutpresentactivity);
		}
    }

	/**
	 * A forced upgrade shows a dialog that cannot be cancelled, whose only button opens the
	 * configured store URL. The rating check below still runs after it.
	 */
	@Override
	public void onConfigurationFetched(PWAppConfiguration pwAppConfiguration, boolean requiresForceUpgrade) {
		if (requiresForceUpgrade) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("App Needs Upgrade");
			builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openStoreURL();
				}
			});
			builder.setCancelable(false);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}


		// The trigger values come from the configuration fetched (or cached, or bundled). They must be set before
		// showAppRatingDialog compares them with mCount.
		mTriggerValueForFirstRatingPrompt = (Integer) pwAppConfiguration.getFeedbackTriggers().get("triggerFirstRatingPrompt");
		// The values are cast to Integer and unboxed into the int fields.
		mTriggerValueForSecondRatingPrompt =(Integer) pwAppConfiguration.getFeedbackTriggers().get("triggerSecondRatingPrompt");


		// The rating check runs once per activity instance, on the first configuration that
		// arrives.
		if(!mAppRatingDialogShown){
			showAppRatingDialog();
		}
	}

	@Override
	public void onConfigurationFetchFailed() {

	}

	@Override
	public void openStoreURL()
	{

		// The store URL is read from the cached configuration rather than from the object passed
		// to onConfigurationFetched.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PWAppKit.getInstance().getCachedConfiguration(this).getStoreURL()));
		startActivity(intent);
	}

	/**
	 * The extra defaults to false, so a broadcast without it is treated as offline. On reconnect,
	 * ReloadMainActivity is posted so subscribers can reload their content, and the banner is
	 * hidden.
	 */
	private BroadcastReceiver mNoNetworkReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			boolean connectionRecieved=intent.getBooleanExtra("internetconnection_exists",false);
			
			if (connectionRecieved){
				BusProvider.getInstance().post(new ReloadMainActivity());
				mNoNetworkContainer.setVisibility(View.GONE);

			}else{
				mNoNetworkContainer.setVisibility(View.VISIBLE);
			}

		}
	};
}
