/*
 * Holds process-wide QA state and switches AdFactory between a QA and a production manifest
 * server. initQAAdSettings parses the debug manifest, turns on verbose ad logging and reads the
 * stored flag; when the flag is set, it asks isInternalNetwork and picks a server from the answer.
 * That check's callback can later change isInternal, load the QA menu password and switch the
 * server again. setQAAdServer hands AdFactory the manifest stored by initQAAdSettings, so
 * initialisation must come first. promptQAPassword checks typed input against the loaded password
 * before opening a screen.
 */
package com.garrobex.mobile.core.qa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.garrobex.mobile.core.R;
import com.garrobex.mobile.core.ads.AdFactory;
import com.garrobex.mobile.core.uri.URIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QASettingsHelper {

	/**
	 * Overwritten with the "password" field of the internal JSON whenever isInternalNetwork's
	 * callback gets a response.
	 */
	public static String qaMenuPassword = "QA_MENU_PASSWORD_PLACEHOLDER";
	public static boolean isInternal = false;
	public static boolean isSignedIntoQA = false;

	/**
	 * Set only by initQAAdSettings and passed to AdFactory on every call to setQAAdServer.
	 */
	static JSONObject manifestJSONObject;

	/**
	 * Read from preferences only at initialisation; clicks in QAPreferenceActivity call the
	 * setters directly and do not change this copy, which the network callback consults.
	 */
	private static boolean useQAAdServer = false;


	public static void initQAAdSettings(Context context, String debugManifest) throws JSONException {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// A malformed manifest throws here, before logging is enabled or any server is chosen.
		manifestJSONObject = new JSONObject(debugManifest);

		AdFactory.INSTANCE.enableVerboseLog(true);

		useQAAdServer = prefs.getBoolean(context.getString(R.string.core_qa_pref_use_qa_ad_sever), false);

		if (useQAAdServer) { //Check if a user wants to connect to Ads Dev/Test

			if (isInternalNetwork(context)) {
				setQAAdServer();
			} else {
				setProductionAdServer();
			}
		} else {
			setProductionAdServer();
		}
	}

	/**
	 * 
	 * @param context
	 * @param debugManifest
	 * @param adFailedResDrawable - Bitmap to use when Ads fail to load
	 * @throws JSONException
	 */
	public static void initQAAdSettings(Context context, String debugManifest, int adFailedResDrawable) throws JSONException {

		// Runs the base setup first, so a JSONException from it leaves the missing-ad bitmap
		// unset.
		initQAAdSettings(context, debugManifest);

		AdFactory.INSTANCE.setMissingAdBitmap(adFailedResDrawable);
	}

	public static void setQAAdServer() {
		AdFactory.INSTANCE.setManifestServer("http://mads.dev.adserver.example/mads");
		try {
			// A JSONException here is only printed, and the manifest server stays set to the QA
			// address.
			AdFactory.INSTANCE.setDebugManifest(manifestJSONObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void setProductionAdServer() {
		AdFactory.INSTANCE.setManifestServer("http://mads.adserver.example/mads");
	}

	public static boolean isInternalNetwork(Context context) {

		String url = URIUtil.server(
				"http://paws.office.internal.example/~test/devtestqa/password.json");

		AQuery aq = new AQuery(context);

		AjaxCallback<JSONObject> cb = 
				new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Any parsed JSON body counts as internal; a null object, as on a failed request,
				// counts as external.
				if (json != null) {
					setIsInternal(true);
					qaMenuPassword = json.optString("password");
					// The stored flag alone decides whether a response re-points the server; with
					// the flag off, only isInternal and the password change.
					if (useQAAdServer) {
						setQAAdServer();
					}

				} else {
					setIsInternal(false);
					if (useQAAdServer) {
						setProductionAdServer();
					}
				}
			}

		};

		// The request completes later, so the value returned below is isInternal as it stood
		// before this call, for example false on the first call in a process; initQAAdSettings
		// then picks production, and the callback may switch to QA afterwards.
		aq.ajax(url, JSONObject.class, cb);

		return isInternal;

	}

	private static void setIsInternal(boolean b) {
		isInternal = b;
	}



	/**
	 * Shows a dialog with a masked text field. A match sets isSignedIntoQA and starts the intent
	 * from the given context; a mismatch shows a toast, clears the flag and dismisses. An
	 * exception while building the dialog is printed, and no dialog appears.
	 */
	public static void promptQAPassword(final Context context, final Intent intent) {

		try {
			//open the password screen
			final Context finalContext = context;
			final Intent finalIntent = intent;

			final AlertDialog.Builder alert = new AlertDialog.Builder(context);

			alert.setTitle("Open Sesame");

			final EditText editText = new EditText(finalContext);
			editText.setHint("Enter Password");
			editText.layout(5, 5, 5, 5);             
			editText.setTransformationMethod(new PasswordTransformationMethod());

			alert.setView(editText);

			alert.setPositiveButton("Enter",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String qaPassWord = editText.getText().toString();

					// Compares against whatever qaMenuPassword holds at click time, so a later
					// network response changes which input is accepted.
					if (qaPassWord.equals(qaMenuPassword)) {
						isSignedIntoQA = true;
						finalContext.startActivity(finalIntent);
					} else {
						Toast.makeText(finalContext, "Wrong password. Try again.", Toast.LENGTH_SHORT).show();
						isSignedIntoQA = false;
						dialog.dismiss();
					}
				}
			});

			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int id) {
					dialog.dismiss();
				}
			});
			alert.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
