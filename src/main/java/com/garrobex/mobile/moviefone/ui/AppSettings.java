/*
 * Settings screen whose one active preference is a checkbox that logs in to or out of the social
 * session held by the shared FacebookManager from Globals. onCreate stores preferences in a
 * private file named after the package, loads them from XML, and then sets the checkbox title,
 * summary and checked state from the session. A click either logs out and restores the login
 * labels, or starts single sign-on with LoginDialogListener. The sign-on result comes back through
 * onActivityResult to the manager. On success the token is saved and the user's name is fetched to
 * become the title.
 */
package com.garrobex.mobile.moviefone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Window;

import com.garrobex.mobile.facebook.DialogError;
import com.garrobex.mobile.facebook.Facebook;
import com.garrobex.mobile.facebook.FacebookError;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.models.FacebookManager;

public class AppSettings extends PreferenceActivity  {

    /**
     * Must match the checkbox key in the preferences XML, or findPreference returns null and the
     * calls on mFacebookLoginPref below throw.
     */
    public static final String FACEBOOK_LOGIN_KEY = "facebook_login";

    private CheckBoxPreference mFacebookLoginPref;
    private FacebookManager mFacebookManager;
    private PreferenceManager mPreferenceManager;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so this precedes
        // super.onCreate and addPreferencesFromResource.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mFacebookManager = Globals.getFacebookManager();

        mPreferenceManager = getPreferenceManager();
        // The mode and file name are set before addPreferencesFromResource so the loaded
        // preferences use this private, package-named file.
        mPreferenceManager.setSharedPreferencesMode(MODE_PRIVATE);
        mPreferenceManager.setSharedPreferencesName(getPackageName());
        addPreferencesFromResource(R.xml.preferences);
        LayoutInflater.from(this);

        mFacebookLoginPref = (CheckBoxPreference) mPreferenceManager.findPreference(FACEBOOK_LOGIN_KEY);

        // With a live session, the stored name shows at once and requestMeName replaces it when
        // the fetch completes.
        if(mFacebookManager.isSessionValid()){
            mFacebookLoginPref.setSummary(R.string.summary_facebook_logout);
            mFacebookLoginPref.setTitle(mFacebookManager.getFacebookName());
            requestMeName();
        }
        else{
            mFacebookLoginPref.setTitle(R.string.title_facebook_login);
            mFacebookLoginPref.setSummary(R.string.summary_facebook_login);
        }

        // The checked state mirrors whether the session is valid, not any stored preference value.
        mFacebookLoginPref.setChecked(mFacebookManager.isSessionValid());
        mFacebookLoginPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                if(mFacebookManager.isSessionValid()){
                    mFacebookManager.logout();
                    mFacebookLoginPref.setTitle(R.string.title_facebook_login);
                    mFacebookLoginPref.setSummary(R.string.summary_facebook_login);
                }
                else
                    mFacebookManager.authorizeWithSingleSignOn(AppSettings.this, new LoginDialogListener());

                return true;
            }
        });
    }

    private void requestMeName(){
        final FacebookManager fbManager = Globals.getFacebookManager();
        // onError leaves the title as it is; onComplete sets the title to the name the manager
        // holds after the request.
        fbManager.requestMe(new FacebookManager.RequestListener(){

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onComplete() {
                mFacebookLoginPref.setTitle(fbManager.getFacebookName());
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the manager, which handles the single sign-on started from
        // the click listener.
        mFacebookManager.onActivityResult(requestCode, resultCode, data);  
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {

            // On success, the token is saved, the summary switches to the logout text and the name
            // is fetched for the title.
            mFacebookManager.saveAccessToken();
            mFacebookLoginPref.setSummary(R.string.summary_facebook_logout);
            requestMeName();


        }

        public void onFacebookError(FacebookError error) {
            // An error with code 0 and message "invalid_key" retries through authorize instead of
            // single sign-on. reset still runs right after, so the checkbox first shows the
            // current session state.
            if(error != null && error.getErrorCode() == 0 && error.getMessage().equals("invalid_key")){
                mFacebookManager.authorize(AppSettings.this, new LoginDialogListener());
            }
            reset();
        }

        public void onError(DialogError error) {
            reset();
        }

        public void onCancel() {
            reset();
        }
    }

    /**
     * Shared by all failure paths: the checkbox follows the session again and the summary returns
     * to the login text, while the title stays unchanged.
     */
    private void reset() {
        mFacebookLoginPref.setChecked(mFacebookManager.isSessionValid());
        mFacebookLoginPref.setSummary(R.string.summary_facebook_login);
    }

}
