/*
 * Robolectric tests drive the search, location, about, settings, ticket-partner notice and
 * full-screen poster screens, each building a screen with Screens.build and reading what the
 * StandInServer rule answers. Answers arrive in the background, so every check that depends on
 * them goes through await, which idles the main looper until a condition holds. The app's Globals
 * managers and permanent state outlive a single test. For that reason the tests seed or reset that
 * state first: a saved zip history, the config's last fetch time, the notice's shown flag. They
 * also fetch the config before using the managers that depend on it.
 */
package com.garrobex.mobile.moviefone.ui;

import static com.garrobex.mobile.moviefone.ui.SimpleTabViewTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.StandInServer;
import com.garrobex.mobile.moviefone.Screens;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;
import com.garrobex.mobile.moviefone.utils.Utils;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The older version's search, location and settings screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsScreensTest {

    /**
     * JUnit creates a new test object for each method, so each test gets its own rule instance.
     * The partner test edits that instance's data through server.get() before the config is
     * fetched.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void searchFindsTitlesAndRemembersTheTerm() throws Exception {
        // Built through Screens rather than Robolectric.buildActivity; setup() is expected to
        // bring the screen up with its views in place, since they are looked up right after.
        SearchMovie search = Screens.build(SearchMovie.class).setup().get();
        EditText input = (EditText) search.findViewById(R.id.MovieSearchTermInput);

        // An empty search is refused with a hint.
        input.setText("  ");
        // A term of only spaces counts as empty: the click shows a toast instead of searching, and
        // the toast's text is read back through ShadowToast.
        search.findViewById(R.id.MovieSearchGoButton).performClick();
        assertEquals(search.getString(R.string.enterValidSearchStr), ShadowToast.getTextOfLatestToast());

        // The trailing space is deliberate: the recent list later holds "orbit", so the stored
        // term is trimmed.
        input.setText("orbit ");
        search.findViewById(R.id.MovieSearchGoButton).performClick();
        ListView results = (ListView) search.findViewById(R.id.upcoming_listview);
        // Header rows take the first positions, so results exist only once the count passes the
        // header count; with one header, the first movie sits at position 1.
        await(() -> results.getAdapter() != null && results.getAdapter().getCount() > results.getHeaderViewsCount());
        assertEquals("Orbit of Ashes", ((Movie) results.getAdapter().getItem(results.getHeaderViewsCount())).mTitle);

        // The term found something: the next visit lists it among the recent searches.
        search.finish();
        // A new instance of the screen reads the remembered terms from its storage, so what it
        // lists at position 0 comes from the earlier search.
        SearchMovie again = Screens.build(SearchMovie.class).setup().get();
        ListView recent = (ListView) again.findViewById(R.id.MovieSearchTermList);
        assertEquals("orbit", recent.getAdapter().getItem(0));
    }
    @Test
    public void locationTakesATypedZipOrTheCurrentPlaceOnceItsTheatersArrive() throws Exception {
        // The config is requested and awaited before any location work, so the manager's zip
        // lookups run with an initialized config.
        Globals.getConfigManager().getConfig();
        await(Globals.getConfigManager()::isInitialized);
        MovieFoneManager manager = Globals.getMovieFoneManager();
        manager.setCurrentZipcode("10001");
        // The same preferences file and ZIPCODES key the screen reads; commit() writes
        // synchronously, so the screen sees the history when it is created.
        SharedPreferences history = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.garrobex.moviefone.location.history", Context.MODE_PRIVATE);
        history.edit().putString("ZIPCODES", "10001").commit();

        EditLocation edit = Screens.build(EditLocation.class).setup().get();
        ListView recent = (ListView) edit.findViewById(R.id.RecentLocations);
        // Position 0 is the current-place row clicked at the end of this test, so the saved zips
        // start at position 1.
        assertEquals("10001", recent.getAdapter().getItem(1));
        EditText zip = (EditText) edit.findViewById(R.id.Location);

        // A zip with no theaters: the old zip comes back and the screen stays.
        zip.setText("99999");
        // The server has no theaters for this zip. The manager's zip goes back to 10001 once the
        // answer arrives, and the screen does not finish.
        edit.findViewById(R.id.Search).performClick();
        await(() -> "10001".equals(manager.getCurrentZipcode()));
        assertFalse(edit.isFinishing());

        zip.setText("90028");
        edit.findViewById(R.id.Search).performClick();
        // A zip with theaters closes the screen, so finishing is the signal that the lookup
        // completed.
        await(edit::isFinishing);
        assertEquals("90028", manager.getCurrentZipcode());
        // The new zip is put in front of the older one, each followed by a comma, giving
        // "90028,10001,".
        assertEquals("90028,10001,", history.getString("ZIPCODES", null));

        // The current place: the device's fix, its zip looked up, then that zip's theaters.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both location permissions are granted before the screen exists, so it may read this fix
        // as the last known GPS location. The fix is stamped with the current time rather than
        // left at 0.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7654);
        here.setLongitude(-73.9856);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // A fresh screen is built after the fix is set on the shadow LocationManager, so it sees
        // that fix.
        EditLocation current = Screens.build(EditLocation.class).setup().get();
        ((ListView) current.findViewById(R.id.RecentLocations)).performItemClick(null, 0, 0);
        await(current::isFinishing);
        // 10019 is the zip the server answers for these coordinates, and its theaters were found,
        // since the screen finished.
        assertEquals("10019", manager.getCurrentZipcode());
    }
    @Test
    public void aboutAndTheSocialSignInSetting() throws Exception {
        About about = Screens.build(About.class).setup().get();
        // The version label must match Utils.getClientVersion for the same context.
        assertEquals(Utils.getClientVersion(about), ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());
        LinearLayout team = (LinearLayout) about.findViewById(R.id.aboutContainer);
        // The last child of the about container carries the expected text, so rows appended to the
        // container must come before it.
        assertEquals("Garrobex Mobile", ((TextView) team.getChildAt(team.getChildCount() - 1)).getText().toString());
        about.findViewById(R.id.Eula).performClick();
        // The licence button starts an activity whose data is the licence address.
        assertEquals("http://eula.example/license/device/eula.txt", shadowOf(about).getNextStartedActivity().getData().toString());
        about.findViewById(R.id.Feedback).performClick();
        // The feedback button starts a chooser, so the mail intent is the chooser's EXTRA_INTENT,
        // with the first recipient in EXTRA_EMAIL.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("app.feedback@mailhost.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(" version "));

        // No one signed in: the box is off; ticking it signs the stand-in's account in and shows its name.
        AppSettings settings = Screens.build(AppSettings.class).setup().get();
        // With nobody signed in, the box starts unchecked and titled with the sign-in string.
        CheckBoxPreference signIn = (CheckBoxPreference) settings.findPreference(AppSettings.FACEBOOK_LOGIN_KEY);
        assertFalse(signIn.isChecked());
        assertEquals(settings.getString(R.string.title_facebook_login), signIn.getTitle().toString());
        // setChecked alone does not fire the click listener, so the test calls it by hand after
        // changing the state, as a tap would. The listener reads the new checked state.
        signIn.setChecked(true);
        signIn.getOnPreferenceClickListener().onPreferenceClick(signIn);
        // Sign-in completes in the background; once the title shows the account's name, the
        // summary offers sign-out.
        await(() -> "Jordan Avery".equals(String.valueOf(signIn.getTitle())));
        assertTrue(signIn.isChecked());
        assertEquals(settings.getString(R.string.summary_facebook_logout), signIn.getSummary().toString());

        // Ticking it again signs out.
        signIn.setChecked(false);
        // Sign-out is checked without await: the session is invalid and the title and summary
        // revert as soon as the listener returns.
        signIn.getOnPreferenceClickListener().onPreferenceClick(signIn);
        assertFalse(Globals.getFacebookManager().isSessionValid());
        assertEquals(settings.getString(R.string.title_facebook_login), signIn.getTitle().toString());
        assertEquals(settings.getString(R.string.summary_facebook_login), signIn.getSummary().toString());
    }

    @Test
    public void ticketPartnerNoticeShowsOnceBeforeTheShowtimes() throws Exception {
        // The partner settings are edited in the server's data before the config is fetched, so
        // that fetch returns the partner enabled with its notice.
        JsonObject partner = server.get().data.getAsJsonObject("oldAppConfig").getAsJsonObject("fandango");
        partner.addProperty("enabled", true);
        partner.addProperty("show_interstitial", true);
        partner.addProperty("affiliate_id", "mf01");
        partner.addProperty("android_ticket_url", "http://tickets.example/buy?a=aaaaa&t=AAAAA&m=99999&d=yyyy-MM-dd");
        // The app's managers and stored state outlive a test: fetch again, not yet shown.
        Globals.putPermState("config_last_fetch_time", 0L);
        Globals.putPermState(FandangoInterstitialActivity.FANDANGO_INTERSTITIAL_DISPLAYED, false);
        Globals.getConfigManager().getConfig();
        await(Globals.getConfigManager()::isFandangoEnabled);
        MovieFoneManager manager = Globals.getMovieFoneManager();
        // The movie's details are requested and awaited first, so the detail screen finds them
        // when it starts.
        manager.requestMovieDetails("1002");
        await(() -> manager.getMovieDetail("1002") != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailView.class)
                .putExtra(MovieDetailView.MOVIE_ID, "1002");
        MovieDetailView detail = Screens.build(MovieDetailView.class, intent).setup().get();
        View showtimes = detail.findViewById(R.id.movieShowtime);
        assertEquals(View.VISIBLE, showtimes.getVisibility());
        showtimes.performClick();
        // The notice is started for a result. The test builds that screen from the same intent,
        // closes it, then hands the detail screen RESULT_CANCELED. Even after a cancel, the detail
        // screen goes on to the showtimes.
        ShadowActivity.IntentForResult notice = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(FandangoInterstitialActivity.class.getName(), notice.intent.getComponent().getClassName());
        FandangoInterstitialActivity shown = Screens.build(FandangoInterstitialActivity.class, notice.intent).setup().get();
        shown.findViewById(R.id.interstitial_close_image).performClick();
        assertTrue(shown.isFinishing());
        shadowOf(detail).receiveResult(notice.intent, Activity.RESULT_CANCELED, null);
        assertEquals(NearShowtimesView.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // The second time straight to the showtimes.
        showtimes.performClick();
        // The shown flag is now set, so a second click opens the showtimes with no notice.
        assertEquals(NearShowtimesView.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // The app's managers outlive a test: the partner goes off again for the next ones.
        partner.addProperty("enabled", false);
        // The partner is disabled and the fetch time reset again, and the test waits for the
        // refetched config. Later tests then start with the partner off in the shared managers.
        Globals.putPermState("config_last_fetch_time", 0L);
        Globals.getConfigManager().getConfig();
        await(() -> !Globals.getConfigManager().isFandangoEnabled());
    }

    @Test
    public void posterFillsTheScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenPoster.class)
                .putExtra(FullScreenPoster.POSTER_IMAGE_URL, server.get().url() + "/pictures/posters/1001.png");
        FullScreenPoster poster = Screens.build(FullScreenPoster.class, intent).setup().get();
        ImageView image = (ImageView) poster.findViewById(R.id.PosterImageView);
        // The image loads in the background; a BitmapDrawable in the view means the download has
        // been decoded and set.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        poster.findViewById(R.id.PosterImageContainer).performClick();
        assertTrue(poster.isFinishing());
    }
}
