/*
 * Sends a request to the registration service's createASQ method as a POST on a background
 * AsyncTask, then reports back through the listener. The caller sets the email, validator and
 * options, calls execute, and reads the status code, text and detail code once onCompleted fires.
 * Those status fields are written on the background thread and read after onPostExecute runs on
 * the main thread.
 */
package com.garrobex.mobile.core.registration;

import android.os.AsyncTask;
import android.util.Log;

import com.garrobex.mobile.core.http.HttpRequest;
import com.garrobex.mobile.core.http.HttpResponse;
import com.garrobex.mobile.core.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Creates a custom AOL security question
 */
public class CreateASQRequest
{
	private static final String	LOG_TAG 			= CreateASQRequest.class.getSimpleName();
	private static final String	CREATE_ASQ_METHOD 	= "createASQ";
	/**
	 * Built once when the class loads, by appending the method name to the registration base URL.
	 */
	private static final String	CREATE_ASQ_URL = RegistrationConfiguration.getRegUrl() + CREATE_ASQ_METHOD;


	// XML tags and attributes
	protected static final String	REQUEST_ID 			= "requestId";
	/**
	 * Matched case-sensitively against element names in the XML reply by processXmlResponse.
	 */
	protected static final String	STATUS_CODE 		= "statusCode";
	protected static final String	STATUS_TEXT 		= "statusText";
	protected static final String	STATUS_DETAIL_CODE 	= "statusDetailCode";
	
	/**
	 * Called on the main thread after the background request finishes, and not called if the task
	 * was cancelled first. The request itself is passed so the listener can read its status.
	 */
	public interface Listener {
		void onCompleted(CreateASQRequest request);
	}

	/**
	 * Each input is sent only when it is non-null and non-empty; the validator is sent only when
	 * both its id and its value are set.
	 */
	private String		mEmail;
	private String		mValidatorId;
	private String		mValidatorValue;
	private String		mOptions;
		
	private AsyncTask<Void, Void, Void> mTask;
	private Listener	mListener;
	private boolean		mIsCancelled;
	
	/**
	 * Filled from the XML on an HTTP 200 reply and from the HTTP status line otherwise. They hold
	 * 0 and the exception message when reading the reply fails.
	 */
	private int			mStatusCode;
	private String		mStatusText;
	private int			mStatusDetailCode;
	

	public CreateASQRequest()
	{
	}
	
	public int getStatusCode()
	{
		return mStatusCode;
	}
	
	public String getStatusText()
	{
		return mStatusText;
	}
	
	public int getStatusDetailCode()
	{
		return mStatusDetailCode;
	}
	
	public boolean isCancelled() {
		return mIsCancelled;
	}
	
	public void setListener(Listener listener)
	{
		mListener = listener;
	}

	public void removeListener()
	{
		mListener = null;
	}
	
	/**
	 * Each call starts a new task and replaces mTask. Call the setters first, because the
	 * background thread reads those fields when it runs.
	 */
	public void execute()
	{
		mIsCancelled = false;
		
		mTask = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				// Add the query parameters
				StringBuilder requestURLParams = new StringBuilder();
				// These parameters form the POST body, not the URL. Options are appended as given;
				// the email and validator value are URL-encoded.
				requestURLParams.append("devId=" + RegistrationConfiguration.getDevId());
				requestURLParams.append("&f=xml");
				requestURLParams.append("&lang=EN");
				requestURLParams.append("&locale=US");			
				
				if(!StringUtil.isNullOrEmpty(mEmail)) {
					requestURLParams.append("&s=");
					requestURLParams.append(URLEncoder.encode(mEmail));
				}
				
				// Example: validator id "v1" with value "a b" appends "&validators=v1|a+b"; only
				// the value is URL-encoded.
				if(!StringUtil.isNullOrEmpty(mValidatorId) && !StringUtil.isNullOrEmpty(mValidatorValue)) {
					requestURLParams.append("&validators=");
					requestURLParams.append(mValidatorId);
					requestURLParams.append("|");
					requestURLParams.append(URLEncoder.encode(mValidatorValue));
				}
								
				if(!StringUtil.isNullOrEmpty(mOptions)) {
					requestURLParams.append("&options=");
					requestURLParams.append(mOptions);
				}
									
                // A blocking network call, which is allowed here because doInBackground runs off
                // the main thread.
                final HttpResponse response = HttpRequest.post(CREATE_ASQ_URL, requestURLParams.toString().getBytes());
				
				if (response.status == HttpURLConnection.HTTP_OK) {
					try {
						processXmlResponse(response.getResponseText()); // Sets status code and text
					} catch (final Exception ex) {
						// Status code 0 marks a local failure with the exception message as its
						// text. Examples are an XML parse error or a status element whose text is
						// not a number.
						mStatusCode = 0;
						mStatusText = ex.getMessage();
					}					
				} else {
					// A non-200 reply is not parsed; the HTTP status and reason are exposed
					// instead.
					mStatusCode = response.status;
					mStatusText = response.statusText;
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Skipped after removeListener, so a caller can detach without cancelling the
				// request.
				if (mListener != null) {
					mListener.onCompleted(CreateASQRequest.this);
				}
			}
		};

		mTask.execute();
	}
	
	/**
	 * Cancels the update
	 */
	public void cancel() {
		if (mTask != null) {
			// Passing false does not interrupt a request that is already in flight, so the status
			// fields may still be written. AsyncTask skips onPostExecute for a cancelled task, so
			// the listener is not called. Clearing mTask makes a second cancel do nothing.
			mTask.cancel(false);
			mTask = null;
			mIsCancelled = true;
		}
	}
	
	/**
	 * Walks the pull-parser events and keeps the name of the element that was last opened. Text is
	 * applied only while that name is one of the three status tags. Parser errors are logged with
	 * the full reply and rethrown as IOException, which execute turns into status code 0.
	 */
	private void processXmlResponse(String string) throws IOException 
	{
		try 
		{
			final XmlPullParserFactory	factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			final XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(string));
			int eventType = xpp.getEventType();
			String currentTag = null;

			while (eventType != XmlPullParser.END_DOCUMENT)
		 	{
				if (eventType == XmlPullParser.START_TAG)
				{
					currentTag = xpp.getName();
				}
				else if(eventType == XmlPullParser.END_TAG) {
					// Clearing the tag at every end tag stops whitespace between elements from
					// being read as a status value.
					currentTag = null;
				} 
				else if (eventType == XmlPullParser.TEXT)
				{
					if (currentTag != null) {
						if (currentTag.equals(STATUS_CODE)) {
							final String statusCode = xpp.getText();
							mStatusCode = Integer.parseInt(statusCode);
						} else if (currentTag.equals(STATUS_TEXT)) {
							mStatusText = xpp.getText();
						} else if (currentTag.equals(STATUS_DETAIL_CODE)) {
							final String statusDetailCode = xpp.getText();
							mStatusDetailCode = Integer.parseInt(statusDetailCode);
						}
					}
				}
				eventType = xpp.next();
			}
		}
		 catch (final XmlPullParserException e)
		{
			Log.e(LOG_TAG, "XmlPullParserException in processXmlResponse, string=" + string);
			throw new IOException(e.getMessage());
		}
	}

	// Setters the create ASQ parameters
	public void setEmail(String email) {
		mEmail = email;
	}
	
	public void setValidatorId(String validatorId) {
		mValidatorId = validatorId;
	}
	
	public void setValidatorValue(String validatorValue) {
		mValidatorValue = validatorValue;
	}
	
	public void setOptions(String options) {
		mOptions = options;
	}
}
