/*
 * Fetches the list of security questions from the registration service with a GET on a background
 * AsyncTask and parses the XML reply into AOLSecurityQuestion objects. The caller sets a listener,
 * calls execute, and in onCompleted reads the status fields and getASQList. The list and the
 * status fields are filled on the background thread and read after onPostExecute runs on the main
 * thread.
 */
package com.garrobex.mobile.core.registration;

import android.os.AsyncTask;
import android.util.Log;

import com.garrobex.mobile.core.http.HttpRequest;
import com.garrobex.mobile.core.http.HttpResponse;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Gets list of all ASQ (AOL Security Questions).
 */
public class GetASQRequest
{
	private static final String	LOG_TAG 		= GetASQRequest.class.getSimpleName();
	private static final String	GET_ASQ_METHOD 	= "getASQ";
	private static final String	GET_ASQ_URL 	= RegistrationConfiguration.getRegUrl() + GET_ASQ_METHOD;

	// XML tags and attributes
	protected static final String	REQUEST_ID 			= "requestId";
	protected static final String	STATUS_CODE 		= "statusCode";
	protected static final String	STATUS_TEXT 		= "statusText";
	protected static final String	STATUS_DETAIL_CODE 	= "statusDetailCode";
	/**
	 * Status tags are matched case-sensitively, while field, key and value are matched ignoring
	 * case.
	 */
	protected static final String	DATA				= "data";
	protected static final String	FIELD				= "field";
	protected static final String	KEY					= "key";
	protected static final String	VALUE				= "value";
	
	/**
	 * Called on the main thread when the fetch finishes, and not called for a cancelled task.
	 */
	public interface Listener {
		void onCompleted(GetASQRequest request);
	}

	private AsyncTask<Void, Void, Void> mTask;
	private Listener					mListener;
	private boolean						mIsCancelled;
	
	/**
	 * Stays null until a 200 reply is parsed. A parse error partway through leaves only the
	 * questions read before the error.
	 */
	private ArrayList<AOLSecurityQuestion>		mASQList;
	
	private int							mStatusCode;
	private String						mStatusText;
	private int							mStatusDetailCode;
	

	public GetASQRequest()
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
	 * Each call starts a new task and replaces mTask.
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
				StringBuilder requestURLParams = new StringBuilder(GET_ASQ_URL);
				requestURLParams.append("?");
				requestURLParams.append("devId=" + RegistrationConfiguration.getDevId());
				requestURLParams.append("&f=xml");
				requestURLParams.append("&lang=EN");
				requestURLParams.append("&locale=US");
									
                final HttpResponse response = HttpRequest.get(requestURLParams.toString());
                
				if (response.status == HttpURLConnection.HTTP_OK) {
					try {
						processXmlResponse(response.getResponseText()); // Sets status code and text
					} catch (final Exception ex) {
						// Status code 0 marks a parse or number-format failure, with the exception
						// message as its text.
						mStatusCode = 0;
						mStatusText = ex.getMessage();
					}					
				} else {
					// A non-200 reply is not parsed, so mASQList keeps its earlier value.
					mStatusCode = response.status;
					mStatusText = response.statusText;
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mListener != null) {
					mListener.onCompleted(GetASQRequest.this);
				}
			}
		};

		mTask.execute();
	}
	
	/**
	 * Cancels the update
	 */
	public void cancel() {
		// Passing false does not interrupt a fetch that is in flight, but the listener is not
		// called. Clearing mTask makes a second cancel do nothing.
		if (mTask != null) {
			mTask.cancel(false);
			mTask = null;
			mIsCancelled = true;
		}
	}
	
	/**
	 * Builds one question per field element: key text becomes its id and value text its label.
	 * Status elements are read the same way as in the create request. Parser errors are logged
	 * with the full reply and rethrown as IOException.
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
			AOLSecurityQuestion currentASQ = null;

			while (eventType != XmlPullParser.END_DOCUMENT)
		 	{
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						// The parser's first event is START_DOCUMENT, so each parse starts a fresh
						// list before any field is added.
						mASQList = new ArrayList<AOLSecurityQuestion>();
						break;
					case XmlPullParser.START_TAG:
						currentTag = xpp.getName();
						if (currentTag.equalsIgnoreCase(FIELD)) {
							currentASQ = new AOLSecurityQuestion();
						}
						if (currentTag.equalsIgnoreCase(KEY)) {
						}
						if (currentTag.equalsIgnoreCase(VALUE)) {
						}
						break;
					case XmlPullParser.TEXT:
						if (currentTag != null) {
							if (currentTag.equals(STATUS_CODE)) {
								final String statusCode = xpp.getText();
								mStatusCode = Integer.parseInt(statusCode);
							} else if (currentTag.equals(STATUS_TEXT)) {
								mStatusText = xpp.getText();
							} else if (currentTag.equals(STATUS_DETAIL_CODE)) {
								final String statusDetailCode = xpp.getText();
								mStatusDetailCode = Integer.parseInt(statusDetailCode);
							} else if (currentTag.equalsIgnoreCase(KEY)) {
								// Key or value text outside a field element is ignored because no
								// question is open then.
								if (currentASQ != null) {
									currentASQ.id = xpp.getText();
								}
							} else if (currentTag.equalsIgnoreCase(VALUE)) {
								if (currentASQ != null) {
									currentASQ.label = xpp.getText();
								}
							}
						}						
						break;
					case XmlPullParser.END_TAG:
						if (xpp.getName().equalsIgnoreCase(FIELD)) {
							// Example: <field><key>1</key><value>What city were you born
							// in?</value></field> adds a question with id "1" and that label.
							mASQList.add(currentASQ);
							currentASQ = null;
						}
						if (xpp.getName().equalsIgnoreCase(KEY)) {
						}
						if (xpp.getName().equalsIgnoreCase(VALUE)) {
						}
						// Cleared so that text after a closing tag is not credited to that tag.
						currentTag = null;
						break;	
				}
				eventType = xpp.next();
			}
		} catch (final XmlPullParserException e)
		{
			Log.e(LOG_TAG, "XmlPullParserException in processXmlResponse, string=" + string);
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Returns the stored list itself; it is null if no 200 reply has been parsed.
	 */
	public ArrayList<AOLSecurityQuestion> getASQList() {
		return mASQList;
	}
}
