/*
 * Wraps one Facebook session for the app: it restores a saved access token and expiry at
 * construction, runs authorization, saves or clears the token in Globals permanent state, fetches
 * the current user and posts a movie through the stream.publish dialog. The user Person is held in
 * mMe, and its name is persisted so it is available before any request completes. Tokens only
 * survive a restart if saveAccessToken is called after authorization succeeds; logout clears them.
 */
package com.garrobex.mobile.moviefone.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.facebook.AsyncFacebookRunner;
import com.garrobex.mobile.facebook.Facebook;
import com.garrobex.mobile.facebook.FacebookError;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.transactions.facebook.GetMe;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.InvalidParameterException;

public class FacebookManager {

	public AsyncFacebookRunner getFacebookRunner() {
		return mFacebookRunner;
	}

	/**
	 * Both authorize methods request this same permission set.
	 */
	private static final String[] FACEBOOK_PERMISSIONS = { "read_stream", "publish_stream",
			"offline_access", "user_likes", "create_event", "user_photos" };

	private static final String ACCESS_TOKEN = "access_token";
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String EXPIRES = "expires";
	private static final String FACEBOOK_NAME = "facebook_name";
	/**
	 * These keys already include their JSON quotes so they can be appended straight into the
	 * hand-built attachment string.
	 */
	private static final String FB_ATTACH_HREF_PARAM = "\"href\"";
	private static final String FB_ATTACH_CAPTION_PARAM = "\"caption\"";
	private static final String FB_ATTACH_DESC_PARAM = "\"description\"";
	private static final String FB_ATTACH_MEDIA_PARAM = "\"media\"";
	private static final String FB_ATTACH_NAME_PARAM = "\"name\"";
	private static final String FB_MEDIA_TYPE_PARAM = "\"type\"";
	private static final String FB_MEDIA_SRC_PARAM = "\"src\"";
	private static final String FB_MEDIA_HREF_PARAM = "\"href\"";
	private static final String STREAM_PUBLISH = "stream.publish";
	private static final String FB_MEDIA_STATIC_URL_PARAM = "http://cdn.example/header/header-logo";

	private Facebook mFacebook;
	private AsyncFacebookRunner mFacebookRunner;
	private Person mMe;

	public FacebookManager() {

		mFacebook = new Facebook(APP_ID);
		mFacebookRunner = new AsyncFacebookRunner(mFacebook);

		mMe = new Person();

		// Values come from Globals permanent state written by saveAccessToken and requestMe; the
		// expiry is applied only when a token exists, and a stored expiry that is not a number
		// makes Long.valueOf throw NumberFormatException.
		String access_token = Globals.getPermState(ACCESS_TOKEN);
		String expires = Globals.getPermState(EXPIRES);
		mMe.setName(Globals.getPermState(FACEBOOK_NAME));

		if (Utils.notNullAndNotEmpty(access_token)) {

			mFacebook.setAccessToken(access_token);

			if (Utils.notNullAndNotEmpty(expires))
				mFacebook.setAccessExpires(Long.valueOf(expires));

		}
	}

	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Passes the activity's result to the session's authorizeCallback; the activity that
		// started authorization has to forward its result here.
		mFacebook.authorizeCallback(requestCode, resultCode, data);

	}

	public void authorizeWithSingleSignOn(Activity activity, Facebook.DialogListener listener) {
		mFacebook.authorize(activity, FACEBOOK_PERMISSIONS, listener);
	}

	public void authorize(Activity activity, Facebook.DialogListener listener) {
		// Differs from authorizeWithSingleSignOn only by passing -1 as the activity code to
		// Facebook.authorize.
		mFacebook.authorize(activity, FACEBOOK_PERMISSIONS, -1, listener);
	}

	public boolean isDisconnected() {

		return !mFacebook.isSessionValid();
	}

	public String getAccessToken() {

		return mFacebook.getAccessToken();
	}

	public void setAccessToken(String token) {

		mFacebook.setAccessToken(token);
	}

	public long getAccessExpires() {

		return mFacebook.getAccessExpires();
	}

	public boolean isSessionValid() {

		return mFacebook.isSessionValid();

	}

	/**
	 * Stores the expiry as a decimal string, the form the constructor parses back with
	 * Long.valueOf.
	 */
	public void saveAccessToken() {

		Globals.putPermState(ACCESS_TOKEN, mFacebook.getAccessToken());
		Globals.putPermState(EXPIRES, Long.toString(getAccessExpires()));

	}

	public void postToFacebook(Context context, Movie movie, Facebook.DialogListener listener) {

		// params is null when context or movie is null; it is still passed to the dialog, just
		// without app_id.
		Bundle params = getParamsForPost(context, movie);

		if (params != null) {
			params.putString("app_id", APP_ID);
		}
		

		mFacebook.dialog(context, STREAM_PUBLISH, params, listener);
	}

	/**
	 * Returns a Bundle with user_message_prompt from resources and an attachment JSON string
	 * shaped as
	 * {"name":..,"caption":..,"description":..,"href":..,"media":[{"type":"image","src":..,"href":..}]},
	 * or null when movie or context is null.
	 */
	private Bundle getParamsForPost(Context context, Movie movie) {
		Bundle retVal = null;

		if (movie != null && context != null) {
			// "media" JSON array parameter consists of:
			// "type": "image"
			StringBuilder media = new StringBuilder();
			media.append("{");
			media.append(FB_MEDIA_TYPE_PARAM);
			media.append(":");
			media.append("\"image\",");

			// "src": http://posterurl.jpg
			String imgUrl = FB_MEDIA_STATIC_URL_PARAM;
			if (!StringUtil.isNullOrEmpty(movie.mPosterUrl)) {
				imgUrl = movie.mPosterUrl;
			}
			media.append(FB_MEDIA_SRC_PARAM);
			media.append(":");
			media.append("\"");
			media.append(imgUrl);
			media.append("\",");

			// "href": http://movie_url
			String movieUrl = "http://www.movies.example";
			if (!StringUtil.isNullOrEmpty(movie.mURL)) {
				movieUrl = movie.mURL;
			}
			media.append(FB_MEDIA_HREF_PARAM);
			media.append(":");
			media.append("\"");
			media.append(movieUrl);
			media.append("\"");

			media.append("}");

			// "attachment" JSON parameter consists of following fields:
			// "media": [JSON array parameter]
			// "name": "Versailles (TV-14, 55 min.)"
			// "caption": "[movie] cast"
			// "href": movie url
			// "description": "Lorem Ipsum..."
			StringBuilder attachment = new StringBuilder();
			attachment.append("{");

			// "name": "Versailles (TV-14, 55 min.)"
			StringBuilder nameBuilder = new StringBuilder();
			String cleanedTitle = "";
			if (!StringUtil.isNullOrEmpty(movie.mTitle)) {
				// escape the quotes
				cleanedTitle = movie.mTitle.replace("\"", "\\\"");
			}
			nameBuilder.append(cleanedTitle);
			// rating part has the format " (rating, duration min.)", Ex: " (R, 55 min.)"
			if (!StringUtil.isNullOrEmpty(movie.mMpaaRating) || !StringUtil.isNullOrEmpty(movie.mRunTime)) {
				nameBuilder.append(" (");
				boolean isPrevFieldAvail = false;
				if (!StringUtil.isNullOrEmpty(movie.mMpaaRating)) {
					nameBuilder.append(movie.mMpaaRating);
					isPrevFieldAvail = true;
				}
				if (!StringUtil.isNullOrEmpty(movie.mRunTime)) {

					if (isPrevFieldAvail) {
						nameBuilder.append(", ");
					}
					nameBuilder.append(movie.mRunTime);
					nameBuilder.append(" min.");
				}
				nameBuilder.append(")");
			}
			attachment.append(FB_ATTACH_NAME_PARAM);
			attachment.append(":");
			attachment.append("\"");
			attachment.append(nameBuilder.toString());
			attachment.append("\",");

			// "caption": "[movie] cast"
			String castStr = "";
			// A missing cast, title or synopsis becomes an empty string value rather than dropping
			// its key.
			if (!StringUtil.isNullOrEmpty(movie.getCastsStr())) {
				// escape the quotes
				castStr = movie.getCastsStr().replace("\"", "\\\"");
			}
			attachment.append(FB_ATTACH_CAPTION_PARAM);
			attachment.append(":");
			attachment.append("\"");
			attachment.append(castStr);
			attachment.append("\",");

			// "description": "Lorem Ipsum..."
			String cleanedSynopsis = "";
			if (!StringUtil.isNullOrEmpty(movie.mSynopsis)) {
				// escape the quotes & remove the newlines
				cleanedSynopsis = movie.mSynopsis.replace("\"", "\\\"").replace("\n", " ");
			}
			attachment.append(FB_ATTACH_DESC_PARAM);
			attachment.append(":");
			attachment.append("\"");
			attachment.append(cleanedSynopsis);
			attachment.append("\",");

			// "href": movie url
			attachment.append(FB_ATTACH_HREF_PARAM);
			attachment.append(":");
			attachment.append("\"");
			attachment.append(movieUrl);
			attachment.append("\"");
			// This comma separates href from the media array that follows; media is the last key,
			// so nothing comes after it.
			attachment.append(",");

			// "media": [JSON array paramter] (built above)
			attachment.append(FB_ATTACH_MEDIA_PARAM);
			attachment.append(":");
			attachment.append("[");
			attachment.append(media.toString());
			attachment.append("]");

			attachment.append("}");

			retVal = new Bundle();
			retVal.putString("user_message_prompt", context.getResources().getString(R.string.fb_user_msg_prompt));
			retVal.putString("attachment", attachment.toString());
		
		
		}

		return retVal;
	}

	public Facebook getFacebook() {
		return mFacebook;
	}

	public interface RequestListener {
		public void onComplete();

		public void onError(Exception e);
	}

	/**
	 * Throws InvalidParameterException at once when listener is null, before any request starts.
	 * On success the fetched Person replaces mMe and its name is saved before the listener hears
	 * onComplete, so getMe and getFacebookName already reflect it then; Facebook errors reach
	 * onError as a plain Exception carrying the error message.
	 */
	public void requestMe(final RequestListener listener) {

		if (listener == null)
			throw new InvalidParameterException("listener");

		GetMe me = new GetMe(new GetMe.RequestListener() {

			@Override
			public void onError(Exception e) {

				listener.onError(e);

			}

			@Override
			public void onComplete(Person response) {

				mMe = response;
				
				Globals.putPermState(FACEBOOK_NAME, mMe.getName());
				
				listener.onComplete();
			}

			@Override
			public void onFacebookError(FacebookError error) {

				listener.onError(new Exception(error.getMessage()));

			}
		});

		me.execute();
	}
	
	
	public void logout(){
		try {
			mFacebook.logout(Globals.sContext);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The token and expiry are cleared even if logout throws. The saved name is
			// kept either way.
			mFacebook.setAccessToken(null);
			mFacebook.setAccessExpires(0);
			Globals.removePermState(ACCESS_TOKEN);
			Globals.removePermState(EXPIRES);
		}
	}

	public Person getMe() {

		return mMe;
	}
	
	public String getFacebookName(){
		
		return mMe.getName();
	}

}
