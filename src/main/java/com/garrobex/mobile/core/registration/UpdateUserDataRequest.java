/*
 * Sends an updateUserData call for the account named by the email in a RegistrationData, on an
 * AsyncTask, and reports through a Listener. It follows the same steps as RegistrationRequest:
 * setRegistrationData, then execute, which resets the data, posts a form body built from it, and
 * notifies the listener from onPostExecute. First name, last name and cell phone are each sent as
 * an attrData entry only when they are non-empty. Failures are left in the status fields and
 * logged; the data's failure message is not set.
 */
package com.garrobex.mobile.core.registration;

import android.os.AsyncTask;
import android.util.Log;

import com.garrobex.mobile.core.http.HttpRequest;
import com.garrobex.mobile.core.http.HttpResponse;
import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.core.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateUserDataRequest {
	
	private static final String LOG_TAG = UpdateUserDataRequest.class.getSimpleName();
	
	private static final String UPDATE_USER_DATA_METHOD = "updateUserData";
	/**
	 * Evaluated once at class load from the configured base URL.
	 */
	private static final String UPDATE_USER_DATA_URL = RegistrationConfiguration.getRegUrl() + UPDATE_USER_DATA_METHOD;
	
	protected static final String REQUEST_ID = "requestId";
	/**
	 * Element names looked for in the XML reply by processXmlResponse.
	 */
	protected static final String STATUS_CODE = "statusCode";
	protected static final String STATUS_TEXT  = "statusText";
	protected static final String STATUS_DETAIL_CODE = "statusDetailCode";
	
	public interface Listener {
		public void onCompleted(UpdateUserDataRequest request);
	}
	
	private RegistrationData mRegistrationData;
	
	/**
	 * Written on the background thread and read after onCompleted; execute does not clear them
	 * between runs.
	 */
	private int mStatusCode;
	private String mStatusText;
	private int mStatusDetailCode;
	
	private boolean mIsCancelled;
	private AsyncTask<Void, Void, Void> mTask;
	
	private Listener mListener;
	
	public UpdateUserDataRequest(){}
	
	public void setRegistrationData(RegistrationData registrationData) {
		mRegistrationData=registrationData;
	}
	
	public RegistrationData getRegistrationData(){
		return mRegistrationData;
	}
	
	public int getStatusCode(){
		return mStatusCode;
	}
	
	public String getStatusText(){
		return mStatusText;
	}
	
	public int getStatusDetailCode(){
		return mStatusDetailCode;
	}
	
	public boolean isCancelled() {
		return mIsCancelled;
	}

    public void setListener(Listener listener) {
    	mListener = listener;
    }
    
    public void removeListener() {
    	mListener = null;
    }
    
	/**
	 * setRegistrationData must come first, since the data is reset at once; each call replaces
	 * mTask without cancelling the old task.
	 */
	public void execute() {
		
		final RegistrationData registrationData = mRegistrationData;
		registrationData.reset();
		
		mIsCancelled = false;
		
		mTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				//Build the dreaded Http parameters
				StringBuilder requestURLParams = new StringBuilder();
				requestURLParams.append("devId="+RegistrationConfiguration.getDevId());
				requestURLParams.append("&f=xml");
				requestURLParams.append("&lang=EN");
				requestURLParams.append("&locale=US");
				// The email is always sent, so getEmail must return a value for the request to
				// identify the account.
				requestURLParams.append("&s="+URLEncoder.encode(registrationData.getEmail()));
				if(!StringUtil.isNullOrEmpty(registrationData.getFirstName())) {
					requestURLParams.append("&attrData=userfirstname|");
					requestURLParams.append(URLEncoder.encode(registrationData.getFirstName()));
				}
				if(!StringUtil.isNullOrEmpty(registrationData.getLastName())) {
					requestURLParams.append("&attrData=userlastname|");
					requestURLParams.append(URLEncoder.encode(registrationData.getLastName()));
				}
				if(!StringUtil.isNullOrEmpty(registrationData.getMobileNumber())) {
					requestURLParams.append("&attrData=usercellphone|");
					requestURLParams.append(URLEncoder.encode(registrationData.getMobileNumber()));
				}
				
				// Logs the whole body, including the email and names, when debug logging is on.
				if(Logger.D) {Logger.d(LOG_TAG, "Registration Request:" + requestURLParams.toString());}
				
				//Make the Http request
				HttpResponse response = HttpRequest.post(UPDATE_USER_DATA_URL, requestURLParams.toString().getBytes());

				// On HTTP 200 the status fields come from the reply; otherwise they come from the
				// HTTP status line.
				if(response.status == HttpURLConnection.HTTP_OK) {
					
					try {
						processXmlResponse(response.getResponseText());
					} catch(Exception ex) {
						// A reply that cannot be parsed gives status 0 and the exception message.
						mStatusCode = 0;
						mStatusText = ex.getMessage();
					}
				} else {
					mStatusCode = response.status;
					mStatusText = response.statusText;
				}
				
				// After a parsed reply this compares the service's own statusCode to 200, so an
				// HTTP 200 whose body reports another code is logged as a failure, and so is a
				// parse failure (code 0).
				if(mStatusCode!=HttpURLConnection.HTTP_OK) {
					Logger.e(LOG_TAG, "Transaction failed with statusCode: " + mStatusCode + " statusText:" + mStatusText);
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void unused) {
				// The listener is read at completion time; if it has been removed, nothing is
				// called.
				if(mListener != null)
					mListener.onCompleted(UpdateUserDataRequest.this);
			}
			
		};
		mTask.execute(new Void[] {});
	}
	
	/**
	 * The running post is not interrupted, but AsyncTask skips onPostExecute after cancel, so no
	 * callback follows.
	 */
	public void cancel() {
		if(mTask!=null){
			mTask.cancel(false);
			mTask=null;
			mIsCancelled = true;
		}
	}
	
	/**
	 * Tracks the innermost open element and clears it on each end tag, then stores text found
	 * directly inside the three status elements. A non-numeric code throws NumberFormatException
	 * to the caller's catch.
	 */
	private void processXmlResponse(String string) throws IOException {
		XmlPullParser xpp;
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			factory.setNamespaceAware(true);
			xpp = factory.newPullParser();

			xpp.setInput(new StringReader(string));
			int eventType;
			String statusCodeString;
			String statusDetailCodeString;
			String tag = null;

			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tag = xpp.getName();
				} else if (eventType == XmlPullParser.END_TAG) {
					tag = null;
				} else if (eventType == XmlPullParser.TEXT) {
					if (tag != null) {
						if (tag.equals(STATUS_CODE)) {
							statusCodeString = xpp.getText();
							mStatusCode = Integer.parseInt(statusCodeString);
						} else {
							if (tag.equals(STATUS_TEXT)) {
								mStatusText = xpp.getText();
							} else {
								if (tag.equals(STATUS_DETAIL_CODE)) {
									statusDetailCodeString = xpp.getText();
									mStatusDetailCode = Integer.parseInt(statusDetailCodeString);
								}
							}
						}
					}
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException pex) {
			Log.e(LOG_TAG, "XmlPullParserException in processXmlResponse, string=" + string);
			// The raw reply is logged, and the parser error is rethrown as an IOException with its
			// message.
			throw new IOException(pex.getMessage());
		}
	}
	
}
