/*
 * Tests the QA tools: QASettingsHelper.promptQAPassword shows a dialog and starts the given intent
 * only when the entered text equals qaMenuPassword, and QAPreferenceActivity holds a checkbox that
 * points ads at the QA server through a debug manifest. enterPassword drives the latest
 * AlertDialog as a user would. tearDown resets AdFactory and clears its debug manifest because the
 * second test leaves a QA manifest in the shared factory.
 */
package com.garrobex.mobile.core.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.garrobex.mobile.core.R;
import com.garrobex.mobile.core.ads.AdFactory;
import com.garrobex.mobile.core.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The QA password prompt and the choice of ad server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QASettingsTest {

    /**
     * Points movies_controller's top placement at the madmen service on a QA host; the test
     * expects "/mediate.php" appended to this baseURL.
     */
    private static final String DEBUG_MANIFEST = "{\"enabled\":true,"
            + "\"services\":{\"madmen\":{\"baseURL\":\"http://qa.ads.example/madmen\"}},"
            + "\"identifiers\":{\"movies_controller\":{\"top\":{\"service\":\"madmen\",\"placementID\":\"qa-top\"}}}}";

    @After
    public void tearDown() throws Exception {
        AdFactory.INSTANCE.reset();
        AdFactory.INSTANCE.setDebugManifest((String) null);
    }

    private static void enterPassword(String password) {
        // Uses whichever dialog was shown last, so it must follow promptQAPassword.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(prompt).getView();
        field.setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's toast or activity start run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordPromptOpensTheQaScreenOnlyForThePassword() {
        // As on a device, starting a screen that the manifest does not declare fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent qa = new Intent(activity, QAPreferenceActivity.class);
        QASettingsHelper.promptQAPassword(activity, qa);
        enterPassword("guess");
        // isSignedIntoQA is static and stays false after a wrong try.
        assertFalse(QASettingsHelper.isSignedIntoQA);
        assertEquals("Wrong password. Try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Prompts again for the second attempt.
        QASettingsHelper.promptQAPassword(activity, qa);
        enterPassword(QASettingsHelper.qaMenuPassword);
        assertTrue(QASettingsHelper.isSignedIntoQA);
        // The very intent passed in is the one started.
        assertEquals(qa, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void qaAdServerChoiceIsKeptAndUsesTheDebugManifest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the debug manifest with the QA settings before the activity is built.
        QASettingsHelper.initQAAdSettings(app, DEBUG_MANIFEST);
        QAPreferenceActivity activity = Robolectric.buildActivity(QAPreferenceActivity.class).setup().get();
        String key = activity.getString(R.string.core_qa_pref_use_qa_ad_sever);
        CheckBoxPreference useQa = (CheckBoxPreference) activity.findPreference(key);
        assertFalse(useQa.isChecked());
        useQa.performClick(activity.getPreferenceScreen());
        // Checking the box stores true under the same key in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false));
        assertEquals("Ads now pointed to Dev/Test server.", ShadowToast.getTextOfLatestToast());
        // With the QA server, ad views are set up from the debug manifest.
        new AdView(activity, "movies_controller", "top");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://qa.ads.example/madmen/mediate.php", AdFactory.INSTANCE.get("movies_controller").getBaseURL());
        // Unchecking goes back to production, and a new screen starts unchecked again.
        useQa.performClick(activity.getPreferenceScreen());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, true));
        assertEquals("Please restart the app for change to production server to reflect.", ShadowToast.getTextOfLatestToast());
        QAPreferenceActivity again = Robolectric.buildActivity(QAPreferenceActivity.class).setup().get();
        assertFalse(((CheckBoxPreference) again.findPreference(key)).isChecked());
    }
}
