/*
 * Lets the user pick the zip code for movie listings in one of three ways: typing five characters,
 * tapping a saved zip code, or tapping the first row to detect the current position and
 * reverse-geocode it. Each path saves the old zip code in mPrevZipcode, sets the new one on the
 * MovieFoneManager, requests listings and shows a cancelable progress dialog whose id is its
 * message's string resource. The event listener registered in onCreate handles the reply. On
 * failure it restores the old zip code and shows an error dialog. On success it puts the zip code
 * first in a comma-separated history kept in shared preferences and finishes; onStart rebuilds the
 * list from that history.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.core.util.LocationDetector;
import com.garrobex.mobile.core.util.MapQuestAPI;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.LocationData;
import com.garrobex.mobile.moviefone.data.Theater;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.EventListener;
import com.garrobex.mobile.moviefone.models.EventManager;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;

import java.util.ArrayList;
import java.util.List;

public class EditLocation extends BaseActivity implements LocationDetector.OnLocationDetectedListener {
    /**
     * Holds the same text as the preference file name written out literally in onCreate, onStart
     * and onOptionsItemSelected, so all of them must change together or the history splits across
     * files.
     */
    public static final String LOCATION_HISTORY = "com.garrobex.moviefone.location.history";

    ListView mLocationList;
    EditText mZipcodeInput;
    /**
     * Index 0 always holds the use-current-location label and later indexes hold saved zip codes,
     * so an index here equals a row position in mLocationList.
     */
    ArrayList<String> mCachedLocations = new ArrayList<String>(10);
    /**
     * Zip code in effect before the latest request; the event listener puts it back when the reply
     * has no theaters.
     */
    String mPrevZipcode;
    TextView mUseCurrent;
    LocationDetector mLocationDetector;
    Button mGoButton;
    Location mLocation;
    /**
     * Set by showProgressDialog just before showDialog and read by the default branch of
     * onCreateDialog; a progress dialog can be canceled only when this is non-null.
     */
    private DialogInterface.OnCancelListener mOnProgressCancelListener;

    /**
     * These small ids share the showDialog id space with the string resource ids passed to
     * showProgressDialog, and the default branch of onCreateDialog treats any other id as a string
     * resource.
     */
    private final static int DIALOG_LOCATION_FAILED = 1;
    private final static int DIALOG_AIRPLANE_MODE_ON = 2;
    private final static int DIALOG_NEED_ZIP = 3;
    private final static int DIALOG_ZIP_NO_THEATER = 4;
    private final static int DIALOG_LOCATION_NO_ZIP = 5;
    private final static int DIALOG_TRY_AGAIN_LATER = 6;

    /**
     * Kept in a field so onDestroy can remove the same instance; stays null when there is no event
     * manager.
     */
    private EventListener<MovieFoneEvent> mEventListener = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.location);
        mLocationList = (ListView) findViewById(R.id.RecentLocations);
        mZipcodeInput = (EditText) findViewById(R.id.Location);
        mGoButton = (Button) findViewById(R.id.Search);

        mLocationDetector = new LocationDetector(this);

        mGoButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                doSearch();

            }
        });

        // Only the key-up of Enter or D-pad center starts a search, so one press searches once
        // rather than on both down and up.
        mZipcodeInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Return true if you have consumed the event, false if you
                // haven't.
                // The default is to not consume the event.
                boolean consume = false;
                // If the event is a key-up event on the "enter" button
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        doSearch();
                        break;
                    default:
                        break;
                    }
                }

                // consume is never set to true, so even a handled Enter key still reaches the text
                // field's own handling.
                return consume;
            }
        });

        mLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the system airplane-mode flag, counting a missing value as 0 (off); with
                // it on, nothing is requested.
                boolean airplaneModeOn = Settings.System.getInt(getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0) == 1;
                if (airplaneModeOn) {
                    showDialog(DIALOG_AIRPLANE_MODE_ON);
                } else if (position == 0) {
                    // Canceling this dialog also stops the detector, not just the dialog.
                    showProgressDialog(R.string.findingLocation, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dismissProgressDialog(R.string.findingLocation);
                            if (mLocationDetector != null) {
                                mLocationDetector.stopLocationDetection();
                            }
                        }
                    });
                    // The result comes back through OnLocationDetected or
                    // OnLocationDetectionFailed, since this activity is the listener.
                    mLocationDetector.requestCurrentLocation(EditLocation.this);
                } else {
                    // The adapter was built over mCachedLocations, so a row position indexes it
                    // directly; for example, position 2 is the second saved zip code.
                    String zipCode = mCachedLocations.get(position);
                    MovieFoneManager mfManager = Globals.getMovieFoneManager();
                    if (mfManager != null && !StringUtil.isNullOrEmpty(zipCode)) {
                        showProgressDialog(R.string.lookingForTheaters, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dismissProgressDialog(R.string.lookingForTheaters);
                            }
                        });
                        // The old zip code is saved before it is overwritten so the "No Theater
                        // found" and empty-result branches can restore it.
                        mPrevZipcode = mfManager.getCurrentZipcode();
                        mfManager.setCurrentZipcode(zipCode);
                        mfManager.requestMovieListing(0);
                    }
                }
            }

        });

        EventManager evtManager = Globals.getEventManager();
        if (evtManager != null) {
            mEventListener = new EventListener<MovieFoneEvent>() {

                @Override
                public boolean onEvent(MovieFoneEvent event) {
                    // Event types are matched by exact string.
                    if (event.getType().equals("No Theater found")) {
                        dismissProgressDialog(R.string.lookingForTheaters);
                        MovieFoneManager mfManager = Globals.getMovieFoneManager();
                        if (mfManager != null) {
                            // set back to the previous zipcode if no theater
                            // is found at the given zip code
                            mfManager.setCurrentZipcode(mPrevZipcode);
                        }
                        showDialog(DIALOG_ZIP_NO_THEATER);
                    } else if (event.getType().equals("closesttheaterResponse")) {
                        dismissProgressDialog(R.string.lookingForTheaters);
                        MovieFoneManager mfManager = Globals.getMovieFoneManager();
                        if (mfManager != null) {

                            ArrayList<Theater> theaterList = mfManager.getTheaters();
                            // An empty or missing theater list, or a lost zip code, is handled
                            // like "No Theater found": the old zip code comes back and the error
                            // dialog shows.
                            if (theaterList == null || theaterList.size() <= 0
                                    || StringUtil.isNullOrEmpty(mfManager.getCurrentZipcode())) {
                                mfManager.setCurrentZipcode(mPrevZipcode);
                                showDialog(DIALOG_ZIP_NO_THEATER);
                            } else {
                                SharedPreferences settings = getSharedPreferences(
                                        "com.garrobex.moviefone.location.history", 0);
                                String zipCodeStr = settings.getString("ZIPCODES", null);
                                String currentZipCode = mfManager.getCurrentZipcode();
                                // With no history yet, the value stored is the bare zip code, with
                                // no comma.
                                if (StringUtil.isNullOrEmpty(zipCodeStr)) {
                                    zipCodeStr = currentZipCode;
                                } else {
                                    // The new zip code goes first, then up to the first nine
                                    // stored entries, leaving out any copy of the new one. For
                                    // example, stored "11111,22222,33333" and current "22222" give
                                    // "22222,11111,33333,". String.split drops the trailing empty
                                    // piece when onStart reads it back.
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(currentZipCode);
                                    sb.append(",");
                                    String zipCodeStringArray[] = zipCodeStr.split(",");
                                    int length = zipCodeStringArray.length;
                                    for (int ix = 0; ix < length && ix < 9; ++ix) {
                                        if (!currentZipCode.equals(zipCodeStringArray[ix])) {
                                            sb.append(zipCodeStringArray[ix]);
                                            sb.append(",");
                                        }
                                    }
                                    zipCodeStr = sb.toString();
                                }
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("ZIPCODES", zipCodeStr);
                                editor.commit();
                                // Closes this screen only after the history is committed.
                                finish();
                            }
                        }
                    }
                    return false;
                }
            };
            // Stays registered from onCreate until onDestroy.
            evtManager.addEventListener(mEventListener);
        }
    }

    /**
     * Hides the keyboard, checks airplane mode, then starts a listing request for the typed zip
     * code or shows a toast asking for one.
     */
    private void doSearch() {
        // This hides the keyboard
        InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mZipcodeInput.getWindowToken(), 0);

        boolean airplaneModeOn = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        if (airplaneModeOn) {
            showDialog(DIALOG_AIRPLANE_MODE_ON);
        } else {
            String searchString = mZipcodeInput.getText().toString();
            if (searchString != null) {
                searchString = searchString.trim();
                // Blank input becomes null, so the length check below falls through to the toast.
                if (searchString.length() == 0) {
                    searchString = null;
                }
            }

            // Only the trimmed length is checked: " 12345 " is searched as "12345", while "1234"
            // shows the enter-zip toast.
            if (searchString != null && searchString.length() == 5) {
                MovieFoneManager mfManager = Globals.getMovieFoneManager();
                if (mfManager != null) {
                    showProgressDialog(R.string.lookingForTheaters, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dismissProgressDialog(R.string.lookingForTheaters);
                        }
                    });
                    mPrevZipcode = mfManager.getCurrentZipcode();
                    mfManager.setCurrentZipcode(searchString);
                    mfManager.requestMovieListing(0);
                }
            } else {
                showToast(getResources().getString(R.string.enterZipCode));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any detection still running so no callback reaches this finished activity.
        if (mLocationDetector != null) {
            mLocationDetector.stopLocationDetection();
        }
        EventManager evtManager = Globals.getEventManager();
        // Removes the same listener instance registered in onCreate.
        if (evtManager != null && mEventListener != null)
            evtManager.removeEventListener(mEventListener);
    }

    @Override
    public void OnLocationDetectionFailed() {
        // Removes the finding-location progress dialog that the first-row tap opened.
        dismissProgressDialog(R.string.findingLocation);
        showDialog(DIALOG_LOCATION_FAILED);
    }

    /**
     * Reverse-geocodes the detected position and uses the postal code of the first result as the
     * new zip code, passing both the location data and the GPS coordinates to the manager before
     * requesting listings.
     */
    @Override
    public void OnLocationDetected(Location location) {
        dismissProgressDialog(R.string.findingLocation);
        if (location != null) {

            MapQuestAPI.reverseLookup(location.getLatitude(), location.getLongitude(),
                    new MapQuestAPI.ILocationsListResponseHandler() {
                        @Override
                        public void onSuccess(List<LocationData> locations) {
                            if (locations != null && locations.size() > 0) {
                                LocationData locationData = locations.get(0);
                                MovieFoneManager mfManager = Globals.getMovieFoneManager();
                                if (locationData != null && mfManager != null
                                        && !StringUtil.isNullOrEmpty(locationData.postalCode)) {
                                    showProgressDialog(R.string.lookingForTheaters,
                                            new DialogInterface.OnCancelListener() {

                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    dismissProgressDialog(R.string.lookingForTheaters);
                                                }
                                            });

                                    mPrevZipcode = mfManager.getCurrentZipcode();
                                    mfManager.setCurrentZipcode(locationData.postalCode, locationData);
                                    mfManager.setCurrentGpsLatLon(location.getLatitude(), location.getLongitude());
                                    mfManager.requestMovieListing(0);
                                    // Skips the no-zip dialog below once a request has started.
                                    return;
                                }
                            }
                            // Reached when the result list is empty, its first entry is null,
                            // there is no manager or the postal code is empty.
                            showDialog(DIALOG_LOCATION_NO_ZIP);
                        }

                        @Override
                        public void onError(String error) {
                            showDialog(DIALOG_LOCATION_NO_ZIP);
                        }
                    });
        } else {
            showDialog(DIALOG_LOCATION_FAILED);
        }

    }

    /**
     * showDialog keeps each created dialog by id, so this runs once per id until
     * dismissProgressDialog removes that dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        switch (id) {

        case DIALOG_NEED_ZIP:
            dlg = new AlertDialog.Builder(this).setTitle("No zip code is entered")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("A zip code is required.")
                    .setPositiveButton(getResources().getString(R.string.ok), null).create();
            break;
        case DIALOG_LOCATION_FAILED:
            dlg = new AlertDialog.Builder(this).setTitle("Location Failed")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("Your location could not be determined. Please check Location & Security settings.")
                    .setPositiveButton(getResources().getString(R.string.ok), null).create();
            break;
        case DIALOG_LOCATION_NO_ZIP:
            dlg = new AlertDialog.Builder(this).setTitle("No zip code available")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("Can not find the zip code of your current location. Please enter a zip code.")
                    .setPositiveButton(getResources().getString(R.string.ok), null).create();
            break;
        case DIALOG_ZIP_NO_THEATER:
            dlg = new AlertDialog.Builder(this).setTitle("No Information found")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("Can not find movies or theaters information at this zip code. Please enter a different zip code.")
                    .setPositiveButton(getResources().getString(R.string.ok), null).create();
            break;
        case DIALOG_AIRPLANE_MODE_ON:
            dlg = new AlertDialog.Builder(this).setTitle("Airplane Mode Enabled")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("A network connection is required. Please check Wireless & Networks settings.")
                    .setPositiveButton(getResources().getString(R.string.ok), null).create();
            break;
        case DIALOG_TRY_AGAIN_LATER:
            dlg = new AlertDialog.Builder(this).setTitle("Unable to detect your location.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("Can not find the zip code of your current location. Please try again later")
                    .setPositiveButton(getResources().getString(R.string.ok), null).create();
            break;
        // Any id not listed above is taken as a string resource id and becomes a progress dialog
        // with that message. If the resource is missing, dlg stays null.
        default:
            try {
                String msg = getResources().getString(id);
                ProgressDialog progressDialog = new ProgressDialog(this);
                // A progress dialog can be canceled only when a cancel listener was supplied.
                progressDialog.setCancelable(mOnProgressCancelListener != null);
                progressDialog.setOnCancelListener(mOnProgressCancelListener);
                progressDialog.setMessage(msg);
                dlg = progressDialog;
            } catch (Resources.NotFoundException e) {
            }
            break;
        }

        return dlg;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The item is added with no id, so onOptionsItemSelected recognizes it by its title.
        menu.add(getResources().getString(R.string.menuClearLocations))
                .setIcon(android.R.drawable.ic_menu_delete);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Resources r = getResources();

        // Make sure the keyboard is closed
        InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mZipcodeInput.getWindowToken(), 0);

        // Matches the menu item by title text, using the same string resource as
        // onCreateOptionsMenu.
        if (item.getTitle().equals(r.getString(R.string.menuClearLocations))) {
            mLocationList.requestFocus();

            if (mCachedLocations != null) {
                SharedPreferences settings = getSharedPreferences("com.garrobex.moviefone.location.history", 0);
                SharedPreferences.Editor editor = settings.edit();
                // clear() empties the whole history preference file, not just the ZIPCODES entry.
                editor.clear();
                editor.commit();
                mCachedLocations.clear();
            }

            // Adds the use-current-location row back so index 0 still starts location detection.
            mCachedLocations.add(r.getString(R.string.useCurrentLocation));
            mLocationList.setAdapter(new LocationAdapter(this, mCachedLocations));
        }

        return true;
    }

    @Override
    protected void onStart() {
        // Build our default location list
        super.onStart();

        // Rebuilt every time the activity starts, so history saved on an earlier visit appears.
        // For example, "22222,11111," gives the rows: current-location label, "22222", "11111".
        mCachedLocations.clear();
        mCachedLocations.add(getResources().getString(R.string.useCurrentLocation));
        SharedPreferences settings = getSharedPreferences("com.garrobex.moviefone.location.history", 0);
        String zipCodeStr = settings.getString("ZIPCODES", null);
        if (!StringUtil.isNullOrEmpty(zipCodeStr)) {
            String zipCodeStringArray[] = zipCodeStr.split(",");
            for (String zipCode : zipCodeStringArray) {
                mCachedLocations.add(zipCode);
            }
        }

        LocationAdapter locationAdapter = new LocationAdapter(this, mCachedLocations);
        mLocationList.setAdapter(locationAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While no zip code is set, the first Back press is consumed and the need-zip dialog is
        // shown instead of leaving; repeat events and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MovieFoneManager mfManager = Globals.getMovieFoneManager();
            if (mfManager != null && StringUtil.isNullOrEmpty(mfManager.getCurrentZipcode())) {
                showDialog(DIALOG_NEED_ZIP);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the listener before showDialog so onCreateDialog can read it when building the
     * dialog; nothing is shown once the activity is finishing.
     */
    public void showProgressDialog(int msgId, DialogInterface.OnCancelListener onCancelListener) {
        mOnProgressCancelListener = onCancelListener;
        if (!isFinishing())
            showDialog(msgId);
    }

    public void dismissProgressDialog(int msgId) {
        // removeDialog both dismisses and discards the dialog for this id, so the next show
        // rebuilds it with the cancel listener current at that time.
        removeDialog(msgId);
    }

    private void showToast(String text) {
        // Uses the application context and centers the toast on screen.
        Context context = getApplicationContext();
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
