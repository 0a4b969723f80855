/*
 * Drives ad display for the views of one controller ID, using a downloaded manifest and a count of
 * page views. attach() asks the shared ManifestFetcher for the app's manifest. manifestReady()
 * then finds each view's entry under this controller ID, copies placement IDs, sizes, colours and
 * timing onto the view, and sets one controller-wide enabled flag. pageView() counts views and,
 * while the flag is on, checkPageView() decides per view whether to fetch a new ad;
 * onConfigurationChanged() swaps in a cached ad or fetches one after a rotation. The static
 * switches and request parameters are shared by every controller.
 */
package com.garrobex.mobile.core.ads;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.garrobex.mobile.core.uri.URIUtil;
import com.garrobex.mobile.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdController implements ManifestFetcher.ManifestListener {
	private static final boolean ADS_ENABLED_DEFAULT = true;

	private static final String BACKGROUND_COLOR_DEFAULT = "darkGray";

	private static final int DURATION_DEFAULT = 0;
	private static final int INITIAL_DISPLAY_DELAY = 1000;
	private static final String TAG = AdController.class.getSimpleName();

	private static final int REFRESH_DEFAULT = 0;
	private static final int PAGE_VIEW_START_DEFAULT = 1;
	private static final int PAGE_VIEW_FREQUENCY_DEFAULT = 0;

	private static final String MOVE_TO_CONTENT_DEFAULT = "none";

	public static final String ADMARVEL_SERVICE_NAME = "admarvel";
	public static final String MADMEN_SERVICE_NAME = "madmen";
	public static final String MADX_SERVICE_NAME = "madx";

	private static final String MOVE_TO_CONTENT_GONE = "none";
	/**
	 * Static, so every controller instance in the process sees the same value.
	 */
	static IRequestParameters requestParameters = null;
	static boolean MasterPowerSwitch = true;
	static boolean LoggingEnabled = false;

	static int MissingBitmapID = 0;

	/**
	 * Cached for all controllers; attach() fills it once from a WebView's default user agent.
	 */
	private static String UserAgentString = null;

	static void AdLogger(String tag, String msg) {
		if (LoggingEnabled) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Turns ads off for the whole process: pageView() stops counting, so no page-view fetch can
	 * follow, and the shared fetcher is shut down.
	 */
	static void disable() {
		MasterPowerSwitch = false;
		ManifestFetcher.INSTANCE.shutdown();
	}

	public static IRequestParameters getRequestParameters() {
		return requestParameters;
	}

	private String mBaseURL;

	private String mClickURL;

	private String mControllerID;
	private String mCustomURL;
	private String mFailURL;
	private String mImpressionURL;
	private int mPageViews;
	private String mPublisherID;
	private List<AdView> mViews = new ArrayList<AdView>();

	/**
	 * One flag for the whole controller, rewritten on every manifest; every fetch decision goes
	 * through readyToShowAd(), which returns it.
	 */
	private boolean mManifestEnabled = false;

	public AdController(String controllerID) {
		mControllerID = controllerID;
	}

	void adFetchComplete() {
	}

	void asyncFetchAd(AdView view) {
		asyncFetchAd(0, view);
	}

	/**
	 * A fetch happens only when the manifest is enabled and the view has a placement ID for its
	 * current orientation.
	 */
	private void asyncFetchAd(int delayMs, AdView view) {
		AdLogger(TAG, "Fetching ad for " + printViewInfo(view));

		if (!readyToShowAd(view)) {
			AdLogger(TAG, "Not ready to show ad...");
		} else {
			String placementId = view.getPlacementIDForCurrentRotation();
			if (placementId == null) {
				AdLogger(TAG, "Placement id is null, not fetching...");
			} else {
				AdWhirlManager.setConfigExpireTimeout(-1L);
				view.fetchAd(placementId);
			}
		}
	}
	
	void attach(String appPackage, AdView view) {
		AdLogger(TAG, "Attaching for " + printViewInfo(view));
		// Clearing first means the controller tracks a single view: attaching another view
		// replaces the previous one.
		mViews.clear();
		mViews.add(view);
		String appPlatform = "android";
		String manifestVersion = "2";

		if (UserAgentString == null) {
			WebView wv = new WebView(view.mContext);
			UserAgentString = wv.getSettings().getUserAgentString();
		}

		// The fetcher calls manifestReady() on this controller once it has the manifest.
		ManifestFetcher fetcher = ManifestFetcher.INSTANCE;
		fetcher.getManifest(this, appPackage, appPlatform, manifestVersion);
	}

	private boolean baseUrlValid() {
		return !StringUtil.isNullOrEmpty(mBaseURL);
	}

	/**
	 * Example with start 3 and frequency 2: count 3 resets the view and fetches, count 4 gives
	 * (4-3)%2 = 1 and skips, count 5 gives 0 and fetches. With frequency 0 a fetch happens only at
	 * the start count.
	 */
	private void checkPageView(int totalPageViews) {
		AdLogger(TAG, "Checking page views: " + totalPageViews);
		for (AdView view : mViews) {
			boolean fetchAd = false;
			boolean fetchAdAfterRotate = false;
			// A view that is showing ads but has no cached layout for its current rotation is
			// marked to be made visible and fetched.
			if (view.isDisplayingAd()) {
				String placementId = view.getPlacementIDForCurrentRotation();
				if (placementId != null) {
					AdWhirlLayout adLayout = view
							.getAdForCurrentRotation();
					if (adLayout == null ) {
						fetchAdAfterRotate = true;
					}
				}
			}
			AdLogger(TAG, "Page view start: " + view.mPageViewStart
					+ ", frequency: " + view.mPageViewFrequency);
			if (totalPageViews == view.mPageViewStart) {
				view.resetForPageView();
				asyncFetchAd(INITIAL_DISPLAY_DELAY, view);
			} else if (totalPageViews > view.mPageViewStart) {
				if (view.mPageViewFrequency == 0) {
					AdLogger(TAG, "Not fetching...");
				} else if (((totalPageViews - view.mPageViewStart)
						% view.mPageViewFrequency) == 0) {
					AdLogger(TAG, "Fetching ad based on frequency for "
							+ printViewInfo(view));
					fetchAd = true;
				} else {
					AdLogger(
							TAG,
							"Frequency not met: "
									+ ((totalPageViews - view.mPageViewStart) % view.mPageViewFrequency));
				}
			}
			// The rotation case is used only when no frequency fetch was chosen.
			if (fetchAd) {
				view.resetForPageView();
				asyncFetchAd(view);
			} else if (fetchAdAfterRotate) {
				view.setVisibility(View.VISIBLE);
				asyncFetchAd(view);
			}
		}
	}

	/**
	 * Unregisters from the fetcher before dropping the view, so no later manifest reaches this
	 * controller.
	 */
	void detach(AdView view) {
		ManifestFetcher fetcher = ManifestFetcher.INSTANCE;
		fetcher.removeListener(this);
		mViews.remove(view);
	}

	public String getBaseURL() {
		return mBaseURL;
	}

	public String getClickURL() {
		return mClickURL;
	}

	public String getCustomURL() {
		return mCustomURL;
	}

	public String getFailURL() {
		return mFailURL;
	}

	public String getImpressionURL() {
		return mImpressionURL;
	}

	int getPageViews() {
		return mPageViews;
	}

	@Override
	public void manifestReady(JSONObject manifest) {
		AdLogger(TAG, "Got manifest for " + printViewInfo());

		// The finally block sits inside the else, so a null manifest notifies no view and keeps
		// the page-view count.
		if (manifest == null) {
			AdLogger(TAG, "Failed to parse manifest.");
		} else {
			boolean enabledOnPreviousUpdate = mManifestEnabled;

			try {
				// Starting from false means a manifest that throws before any view is checked ends
				// disabled.
				mManifestEnabled = false;

				boolean madx = false;
				boolean madmen = false;

				JSONObject services = manifest.getJSONObject("services");
				JSONObject identifiers = manifest.getJSONObject("identifiers");

				// get a pointer to the containing object
				if (identifiers.has(mControllerID)) {
					JSONObject controllerSpecificIdentifiers = identifiers
							.getJSONObject(mControllerID);
					// look for a view object
					for (AdView view : mViews) {
						// Every attached view is told, including views with no entry under this
						// controller ID.
						view.manifestReady();
						if (controllerSpecificIdentifiers.has(view.mPositionID)) {
							// got it
							JSONObject identifier = controllerSpecificIdentifiers
									.getJSONObject(view.mPositionID);
							String service = identifier.getString("service");
							if (services.has(service)) {
								JSONObject serviceObject = services
										.getJSONObject(service);
								// The click, impression, custom and fail URLs are all built from
								// the raw base URL before mBaseURL itself is replaced by the
								// mediate.php form; reordering would build them on the mediate
								// URL.
								if (service.equals(MADMEN_SERVICE_NAME)) {
									mBaseURL = serviceObject
											.getString("baseURL");

									if (!StringUtil.isNullOrEmpty(mBaseURL)) {
										mClickURL = URIUtil.appendUriPath(
												mBaseURL, "exclick.php");
										mImpressionURL = URIUtil.appendUriPath(
												mBaseURL, "exmet.php");
										mCustomURL = URIUtil.appendUriPath(
												mBaseURL, "custom.php");
										mFailURL = URIUtil.appendUriPath(
												mBaseURL, "exmet.php");
										mBaseURL = URIUtil.appendUriPath(
												mBaseURL, "mediate.php");
									}

									madmen = true;
								} else if (service.equals(MADX_SERVICE_NAME)) {
									mBaseURL = serviceObject
											.getString("baseURL") + "?";
									mPublisherID = serviceObject
											.getString("publisherID");
									madx = true;
								} else {
									// The flag cleared here is set again from the manifest further
									// down; with both service flags false, no URL checks apply.
									madx = madmen = false;
									mManifestEnabled = false;
								}

								String placementIDGeneral = identifier
										.optString("placementID", null);
								String placementIDPortrait = placementIDGeneral;
								String placementIDLandscape = placementIDGeneral;

								JSONArray orientationArray = identifier
										.optJSONArray("orientations");
								// Once the array is present, an orientation not listed gets no
								// placement. Example: orientations ["portrait"] with placementID
								// "A" and no placementIDPortrait gives portrait "A" and landscape
								// null.
								if (orientationArray != null) {
									placementIDPortrait = null;
									placementIDLandscape = null;

									int orientationCount = orientationArray
											.length();
									for (int index = 0; index < orientationCount; index++) {
										String orientation = orientationArray
												.getString(index);
										if (orientation
												.equalsIgnoreCase("portrait")) {
											placementIDPortrait = identifier
													.optString(
															"placementIDPortrait",
															placementIDGeneral);
										}
										if (orientation
												.equalsIgnoreCase("landscape")) {
											placementIDLandscape = identifier
													.optString(
															"placementIDLandscape",
															placementIDGeneral);
										}
									}
								}

								String sizePortrait = identifier
										.optString("sizePortrait");
								// "320x50" or "320X50" gives width 320 and height 50. A value that
								// is not two numbers split by x leaves ads disabled, as a JSON
								// error does.
								if (!StringUtil.isNullOrEmpty(sizePortrait)) {
									String[] sizePortraitValues = sizePortrait
											.toLowerCase().split("x");
									view.mMaxPortraitWidth = Integer
											.valueOf(sizePortraitValues[0]);
									view.mMaxPortraitHeight = Integer
											.valueOf(sizePortraitValues[1]);
								}

								String sizeLandscape = identifier
										.optString("sizeLandscape");
								if (!StringUtil.isNullOrEmpty(sizeLandscape)) {
									String[] sizeLandscapeValues = sizeLandscape
											.toLowerCase().split("x");
									view.mLandscapeWidth = Integer
											.valueOf(sizeLandscapeValues[0]);
									view.mLandscapeHeight = Integer
											.valueOf(sizeLandscapeValues[1]);
								}

								view.mPlacementIDPortrait = placementIDPortrait;
								view.mPlacementIDLandscape = placementIDLandscape;

								String backgroundColor = identifier.optString(
										"backgroundColor",
										BACKGROUND_COLOR_DEFAULT);
								view.setBackgroundColorFromManifest(backgroundColor);

								view.mPageViewFrequency = identifier.optInt(
										"pageViewFrequency",
										PAGE_VIEW_FREQUENCY_DEFAULT);

								view.mPageViewStart = identifier.optInt(
										"pageViewStart", -1);

								// Example: no pageViewStart with frequency 4 starts at page view
								// 4; with frequency 0 it starts at 1.
								if (view.mPageViewStart == -1) {
									// hasn't been set
									if (view.mPageViewFrequency > 0) {
										view.mPageViewStart = view.mPageViewFrequency;
									} else {
										view.mPageViewStart = PAGE_VIEW_START_DEFAULT;
									}
								}

								view.mDuration = identifier.optInt("duration",
										DURATION_DEFAULT);

								view.mRefreshTime = identifier.optInt(
										"refresh", REFRESH_DEFAULT);

								String moveToContent = identifier.optString(
										"moveToContent",
										MOVE_TO_CONTENT_DEFAULT);
								if (!moveToContent
										.equals(MOVE_TO_CONTENT_DEFAULT)) {
									// has a view id on it
									view.mMoveToContentViewTag = moveToContent;
								}

								// Taken from the top-level manifest and cleared by any failed
								// check below; since the flag is shared, the value left by the
								// last matching view is what the finally block acts on.
								mManifestEnabled = manifest.optBoolean(
										"enabled", ADS_ENABLED_DEFAULT);
								if (!pageViewStartValid(view)) {
									mManifestEnabled = false;
								}
								if (!pageViewFrequencyValid(view)) {
									mManifestEnabled = false;
								}

								if (madx) {
									if (!baseUrlValid()) {
										mManifestEnabled = false;
									}
									if (!publisherIDValid()) {
										mManifestEnabled = false;
									}
								} else if (madmen) {
									if (!baseUrlValid()) {
										mManifestEnabled = false;
									}
								}

								// For example, refresh 30 becomes 30000. Both values are re-read
								// from the manifest before this step, so repeated manifests do not
								// multiply them again; a disabled manifest leaves them in seconds.
								if (mManifestEnabled) {
									// units are seconds for configuration
									view.mDuration *= 1000;
									view.mRefreshTime *= 1000;
								}

							}
						}
					}
				}
			} catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} finally {
				// Also runs after a caught parse error, so views always learn the resulting state.
				if (!mManifestEnabled) {
					AdLogger(TAG,
							"Manifest is not enabled for " + printViewInfo());
					for (AdView view : mViews) {
						view.mManifestUpdated.manifestUpdated(false);
					}

					// A disabled manifest discards counted page views, so they are not replayed
					// when a later manifest enables ads.
					mPageViews = 0;
				} else {
					for (AdView view : mViews) {
						view.mManifestUpdated.manifestUpdated(true);
						// When ads switch from off to on, page views counted in the meantime are
						// replayed once for a shown view, so a start or frequency already reached
						// can fetch right away.
						if (!enabledOnPreviousUpdate && mPageViews > 0
								&& view.isShown()) {
							checkPageView(mPageViews);
						}
					}
				}
			}
		}
	}

	public void onConfigurationChanged() {

		for (AdView view : mViews) {
			
			// Dead ads are skipped, without being reset, made visible or fetched.
			if(view.isAdDead())
				continue;
			
			view.resetAdOnRotation();
			
			// With no placement ID for the new orientation, the view is neither made visible nor
			// fetched.
			String placementId = view.getPlacementIDForCurrentRotation();
			if (placementId != null) {
				view.setVisibility(View.VISIBLE);
				AdWhirlLayout adLayout = view.getAdForCurrentRotation();
				if (adLayout == null) {
					asyncFetchAd(view);
				} else {
					view.displayAdForRotationFromCache();
				}
			}
		}
	}

	public void onInvisible() {
		for (AdView view : mViews) {
			view.onInvisible();
		}
	}

	void onStop() {
		for (AdView view : mViews) {
			view.onStop();
		}
	}

	/**
	 * Page views are counted even while the manifest is disabled, so manifestReady() can replay
	 * them when ads become enabled.
	 */
	public void pageView() {
		AdLogger(TAG, "Triggering a page view...");
		if (MasterPowerSwitch) {
			mPageViews++;
			if (mManifestEnabled) {
				checkPageView(mPageViews);
			}
		}
	}

	/**
	 * Zero passes, meaning a fetch only at the start count; any negative frequency disables the
	 * manifest.
	 */
	private boolean pageViewFrequencyValid(AdView view) {
		return view.mPageViewFrequency > -1;
	}

	/**
	 * The start must be at least 1; an explicit 0 or a negative value disables the manifest.
	 */
	private boolean pageViewStartValid(AdView view) {
		return view.mPageViewStart > 0;
	}

	private String printViewInfo() {
		return "'" + mControllerID + "'";
	}

	private String printViewInfo(AdView view) {
		return view.printViewInfo();
	}

	private boolean publisherIDValid() {
		return !StringUtil.isNullOrEmpty(mPublisherID);
	}

	/**
	 * Depends only on the controller-wide flag; the view argument is not consulted.
	 */
	private boolean readyToShowAd(AdView view) {
		boolean ready = mManifestEnabled;

		return ready;
	}

	public void removeAllViews() {
		mViews.clear();
	}

	/**
	 * Parse errors are thrown to the caller; a manifest that parses goes through the same path as
	 * a fetched one.
	 */
	void setDebugManifest(String manifestAsString) throws JSONException {
		JSONObject manifestObject = new JSONObject(manifestAsString);
		manifestReady(manifestObject);
	}

	void setPageViews(int pageViews) {
		mPageViews = pageViews;
	}

	/**
	 * Each view gets this callback after every non-null manifest, with the final enabled flag.
	 */
	public interface ViewManifestUpdated {
		void manifestUpdated(boolean enabled);
	}
}
