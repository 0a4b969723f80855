/*
 * Creates an account identity by posting the fields of a RegistrationData to the registration
 * service on an AsyncTask, then reports back through a Listener. The caller sets the data and,
 * optionally, the requesting package name, then calls execute. execute resets the data and builds
 * a form-encoded body. The body is posted off the UI thread, and onPostExecute notifies the
 * listener on the UI thread. The result is left in the status fields: parsed from the XML reply on
 * HTTP 200, or taken from the HTTP response otherwise, with any failure text also copied into the
 * data's failure message.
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

public class RegistrationRequest {
	
	private static final String LOG_TAG = RegistrationRequest.class.getSimpleName();
	
	private static final String CREATE_IDENTITY_METHOD = "createIdentity";
	/**
	 * Evaluated once when the class loads, so a later change to the configured base URL is not
	 * picked up.
	 */
	private static final String CREATE_IDENTITY_URL = RegistrationConfiguration.getRegUrl() + CREATE_IDENTITY_METHOD;
	
	protected static final String REQUEST_ID = "requestId";
	/**
	 * Element names matched by processXmlResponse against the local name of each start tag in the
	 * reply.
	 */
	protected static final String STATUS_CODE = "statusCode";
	protected static final String STATUS_TEXT  = "statusText";
	protected static final String STATUS_DETAIL_CODE = "statusDetailCode";
	
	public interface Listener {
		public void onCompleted(RegistrationRequest request);
	}
	
	private RegistrationData mRegistrationData;
	private String mRequestingAppPackageName;
	
	/**
	 * Written on the background thread and meant to be read after onCompleted; execute does not
	 * clear them, so a reply that lacks an element leaves the value from an earlier run.
	 */
	private int mStatusCode;
	private String mStatusText;
	private int mStatusDetailCode;
	
	/**
	 * Set false by execute and set true only by cancel, and only when a task exists.
	 */
	private boolean mIsCancelled;
	private AsyncTask<Void, Void, Void> mTask;
	
	private Listener mListener;
	
	public RegistrationRequest(){}
	
	public void setRegistrationData(RegistrationData registrationData) {
		mRegistrationData=registrationData;
	}

	public void setRequestingAppPackageName(String requestingAppPackageName) {
		mRequestingAppPackageName=requestingAppPackageName;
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
	 * setRegistrationData must be called first, since reset is called on the data right away; each
	 * call builds a new task and replaces mTask without cancelling the previous one.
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
				// Parts are not zero-padded: year 1990, month 5, day 7 gives "1990-5-7".
				requestURLParams.append("&dob="+String.format("%d-%d-%d", registrationData.getDOBYear(), registrationData.getDOBMonth(), registrationData.getDOBDay()));
				requestURLParams.append("&f=xml");
				requestURLParams.append("&lang=EN");
				requestURLParams.append("&locale=US");
				// A null or empty name becomes an empty field, and the whole value is URL-encoded,
				// so "HOME|Ann|Lee||" is sent as "HOME%7CAnn%7CLee%7C%7C".
				requestURLParams.append("&nameData="+URLEncoder.encode(String.format("HOME|%s|%s||", 
						StringUtil.isNullOrEmpty(registrationData.getFirstName())?"":registrationData.getFirstName(),
						StringUtil.isNullOrEmpty(registrationData.getLastName())?"":registrationData.getLastName() 
						)));
				if(!StringUtil.isNullOrEmpty(registrationData.getMobileNumber())) {
					// The type prefix and its pipe are appended raw; only the number itself is
					// encoded.
					requestURLParams.append("&phoneData=CELL|");
					requestURLParams.append(URLEncoder.encode(registrationData.getMobileNumber()));
				}
				if(!StringUtil.isNullOrEmpty(registrationData.getZipcode())) {
					// attrData may appear more than once, once for the zip code and once for
					// gender.
					requestURLParams.append("&attrData=userzipcode|");
					requestURLParams.append(URLEncoder.encode(registrationData.getZipcode()));
				}
				if(!StringUtil.isNullOrEmpty(registrationData.getGender())) {
					requestURLParams.append("&attrData=usergender|");
					// The sent value comes from isMale; getGender only decides whether the
					// parameter is sent.
					requestURLParams.append(registrationData.isMale()?"M":"F");
				}
				if(!StringUtil.isNullOrEmpty(registrationData.getAltEmail())) {
					requestURLParams.append("&altEmail="+URLEncoder.encode(registrationData.getAltEmail()));
				}
				requestURLParams.append("&prod="+RegistrationConfiguration.getRegistrationType(registrationData.getEmail()));
				// Only the package "com.garrobex.mobile.aim" gets the AIM promo code; every other
				// caller gets the code the configuration derives from the email.
				if(!StringUtil.isNullOrEmpty(mRequestingAppPackageName) && mRequestingAppPackageName.equals("com.garrobex.mobile.aim"))
					requestURLParams.append("&promoCode="+RegistrationConfiguration.getAIMPromoCode());
				else
					requestURLParams.append("&promoCode="+RegistrationConfiguration.getPromoCode(registrationData.getEmail()));
				requestURLParams.append("&pwd="+URLEncoder.encode(registrationData.getPassword()));
				requestURLParams.append("&r=0");
				requestURLParams.append("&s="+URLEncoder.encode(registrationData.getEmail()));
				requestURLParams.append("&createMailboxFlag=true");
				requestURLParams.append("&sendConfirmationEmailFlag=true");
				
				// The password is masked in the log output
				if(Logger.D) {Logger.d(LOG_TAG, "Registration Request:" + requestURLParams.toString().replaceAll("&pwd=[^&]*", "&pwd=***"));}
				
				//Make the Http request
				HttpResponse response = HttpRequest.post(CREATE_IDENTITY_URL, requestURLParams.toString().getBytes());

				// Only HTTP 200 goes to XML parsing, and the return inside the try skips the
				// failure handling that follows.
				if(response.status == HttpURLConnection.HTTP_OK) {
					
					try {
						processXmlResponse(response.getResponseText());
						return null;
					} catch(Exception ex) {
						// A parse failure is reported as status 0 with the exception's message.
						mStatusCode = 0;
						mStatusText = ex.getMessage();
						registrationData.setFailureMessage(mStatusText);
					}
				} else {
					mStatusCode = response.status;
					mStatusText = response.statusText;
					registrationData.setFailureMessage(mStatusText);
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void unused) {
				// The listener is read at completion time, so removeListener before then
				// suppresses the callback.
				if(mListener != null)
					mListener.onCompleted(RegistrationRequest.this);
			}
			
		};
		mTask.execute(new Void[] {});
	}
	
	/**
	 * cancel(false) does not interrupt a running post, but AsyncTask then skips onPostExecute, so
	 * the listener is not called; before execute this does nothing.
	 */
	public void cancel() {
		if(mTask!=null){
			mTask.cancel(false);
			mTask=null;
			mIsCancelled = true;
		}
	}
	
	/**
	 * Keeps the name of the innermost open element and clears it on any end tag, so only text
	 * directly inside statusCode, statusText or statusDetailCode is taken; for example,
	 * <statusCode>200</statusCode> sets mStatusCode to 200. A non-numeric code throws
	 * NumberFormatException, which the caller's catch also handles.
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
			// The full reply is logged, and the parser error is rethrown as an IOException
			// carrying only its message.
			throw new IOException(pex.getMessage());
		}
	}
	
}
