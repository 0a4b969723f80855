package com.garrobex.mobile.moviefone.transactions;

import android.util.Log;

import com.garrobex.mobile.core.http.HttpRequest;
import com.garrobex.mobile.core.http.HttpResponse;
import com.garrobex.mobile.core.uri.URIUtil;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.events.ErrorEvent;
import com.garrobex.mobile.moviefone.models.EventManager;
import com.garrobex.mobile.moviefone.models.JSONHandler;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Transaction class is the base class for all Moviefone transactions. It
 * abstracts much of the common functionality required for Moviefone
 * transactions such as parsing, error handling and executing network calls.
 */
public abstract class Transaction {
	protected static final String STATUS_DETAIL_CODE = "statusDetailCode";
	protected static final String STATUS_CODE = "statusCode";
	public static final String ENCODING = "iso-8859-1";
	protected static final String STATUS_TEXT = "statusText";
	public static final String RESPONSE = "response";
	protected static final String REQUEST_ID = "requestId";
	protected static final String EVENTS_TAG = "events";
	protected static final String DATA = "data";
	public static final int SUCCESS = 200;
	protected static final String BLOCKS_TAG = "blocks";

	protected EventManager mEventManager;
	protected JSONObject mResponseObject;
	protected int mRequestId;
	protected int mStatusCode;
	protected int mStatusDetailCode;
	protected String mStatusText;
	protected DefaultHandler mResponseHandler;
	protected JSONHandler mJSONResponseHandler;
	/**
	 * Set by onError and checked in onResponseComplete to choose between error and result events.
	 */
	protected Error mError;

	/**
	 * Creates a transaction that dispatches its events through the global
	 * event manager
	 */
	public Transaction() {
		// Each transaction takes the global event manager when it is constructed, and all its
		// events go through it.
		mEventManager = Globals.getEventManager();
	}

	public abstract String run() throws IOException, NoSuchAlgorithmException,
			ParserConfigurationException;

	/**
	 * Parse the string response received from a transaction in Xml format.
	 * 
	 * @param response
	 *            - The string response received from a transaction.
	 * @param handler
	 *            - The default handler for the request.
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public void processXMLResponse(String response, DefaultHandler handler)
			throws ParserConfigurationException, SAXException, IOException {

		// get a factory and a saxparser from the factory
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handlers match localName, which a parser fills only with namespaces on (Android's
		// default; other hosts' factories default to off).
		spf.setNamespaceAware(true);
		// A fresh factory and parser on each call, so parses share no parser state.
		SAXParser sp = spf.newSAXParser();

		// get the xmlreader of the saxparser
		XMLReader xr = sp.getXMLReader();
		// don't resolve external entities from the response
		try {
			// Both features are set in one try, so if the first is rejected the second is never
			// attempted.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the reader doesn't support these features
		}
		xr.setContentHandler(handler);
		// The response is already a String, so the parser reads characters and does no byte
		// decoding here.
		InputSource s = new InputSource(new StringReader(response));
		xr.parse(s);

		// Stored only after parse returns; if parsing throws, mResponseHandler keeps its previous
		// value.
		mResponseHandler = handler;

	}

	/**
	 * Parse the string response received from a transaction in Json format.
	 * 
	 * @param response
	 *            - The string response received from a transaction.
	 * @param handler
	 *            - The JSON handler for the request.
	 * @throws JSONException
	 */
	public void processJSONResponse(String response, JSONHandler handler)
			throws JSONException {

		// The handler is stored before parsing, so it is kept even when parse throws.
		mJSONResponseHandler = handler;
		mJSONResponseHandler.parse(response);
	}

	/**
	 * Parse the response string received from a transaction into a JSON object.
	 * 
	 * @param response
	 *            - The string response received from a transaction.
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws JSONException
	 * @throws NoSuchAlgorithmException
	 */
	public void processResponse(String response) throws IllegalStateException,
			IOException, JSONException, NoSuchAlgorithmException {
		try {
			mResponseObject = new JSONObject(response);
			// Replaces the whole document with its "response" object; a missing or non-object
			// value throws JSONException.
			mResponseObject = mResponseObject.getJSONObject(RESPONSE);
			if (mResponseObject != null) {
				int[] statusCodes = getStatusCodes();
				mStatusCode = statusCodes[0];
				mStatusDetailCode = statusCodes[1];

				// statusText and requestId are optional; when absent, the fields keep their
				// previous values.
				if (mResponseObject.has(STATUS_TEXT))
					mStatusText = mResponseObject.getString(STATUS_TEXT);
				if (mResponseObject.has(REQUEST_ID))
					mRequestId = mResponseObject.getInt(REQUEST_ID);
			}
		} catch (JSONException e) {
			// The raw response is logged before rethrowing, so callers still get the exception.
			Log.e("MF", "JSONException in processResponse, string="
					+ response);
			throw e;
		}
	}

	/**
	 * Runs a get request to the Moviefone server with the given url
	 * 
	 * @param url
	 *            The url for this request
	 * @return The response from the server as a string
	 */
	protected String executeGetRequest(String url) {
		// ~0 has every bit set, so any nonzero sTrace enables this log line.
		if ((Globals.sTrace & ~0) != 0)
			Log.d("MF", "Transaction.executeGetRequest URL - " + url);

		HttpResponse response = HttpRequest.get(URIUtil.server(url));
		return response.getResponseText();
	}

	/**
	 * Throw an exception based on the server response
	 * 
	 * @throws ClientProtocolException
	 */
	protected void throwOnError() throws ClientProtocolException {
		// Only 200 passes. A response with no statusCode leaves the code at 0 and also throws.
		if (mStatusCode != SUCCESS)
			throw new ClientProtocolException("Status code " + mStatusCode
					+ "!=" + SUCCESS);
	}

	/**
	 * This method is called when the response has completed and can be
	 * overridden by implementing classes that need additional functionality
	 * when the response is complete
	 */
	public void onResponseComplete() {
		// Subclasses call this first, so on error the generic "exception" event always precedes
		// their own event.
		if (mError != null) {
			Log.e("MF", "Transaction exception in "
					+ this.getClass().getName() + " reason: "
					+ mError.getMessage());
			mEventManager.dispatchEvent(new ErrorEvent("exception", mError));
		}
	}

	/**
	 * Called when an error occurs while processing the transaction response.
	 * 
	 * @param e
	 *            The error that occurred
	 */
	public void onError(Error e) {
		// The last error wins; nothing here clears it.
		mError = e;
	}

	/**
	 * Get the status codes returned from the server response.
	 * 
	 * @return The status codes from the response
	 * @throws JSONException
	 */
	private int[] getStatusCodes() throws JSONException {
		// Index 0 holds statusCode and index 1 the detail code, both 0 when absent. The detail
		// code is read only when statusCode is present.
		int[] statusCodes = new int[2];
		if (mResponseObject.has(STATUS_CODE)) {
			statusCodes[0] = mResponseObject.getInt(STATUS_CODE);
			if (mResponseObject.has(STATUS_DETAIL_CODE))
				statusCodes[1] = mResponseObject.getInt(STATUS_DETAIL_CODE);
		}
		return statusCodes;
	}

	/**
	 * Gets the current device date and time in seconds
	 * 
	 * @return The current device date and time in seconds
	 */
	protected long getDateInSeconds() {
		// Integer division truncates, so 1999 ms gives 1 s.
		return Utils.getDateInMilliseconds() / 1000;
	}

	/**
	 * Builds the base string of a request for the Moviefone transaction
	 * server. The signing key is not used.
	 *
	 * @param postType
	 *            The postType for the request
	 * @param baseURL
	 *            The specific url for this request
	 * @param queryString
	 *            The parameter string for the request
	 * @param signingKey
	 *            The signing key
	 * @return The post type, encoded url and encoded parameters joined by '&'
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 */
	public static String signRequest(String postType, String baseURL,
			String queryString, String signingKey)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		String fullRequest = postType + "&"
				+ URLEncoder.encode(baseURL, "UTF-8") + "&"
				+ URLEncoder.encode(queryString.toString(), "UTF-8");
		return fullRequest;
	}

	/**
	 * Builds the base string of a request for the Moviefone transaction
	 * server. See signRequest(String, String, String, String).
	 * 
	 * @param postType
	 *            The postType for the request
	 * @param baseURL
	 *            The specific url for this request
	 * @param queryString
	 *            The parameter string for the request
	 * @return The post type, encoded url and encoded parameters joined by '&'
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 */
	public static String signRequest(String postType, String baseURL,
			String queryString) throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		// Produces the same string as the four-argument form.
		String fullRequest = postType + "&"
				+ URLEncoder.encode(baseURL, "UTF-8") + "&"
				+ URLEncoder.encode(queryString.toString(), "UTF-8");
		return fullRequest;
	}

	/**
	 * Gets the request ID associated with this transaction
	 * 
	 * @return the request ID associated with this transaction
	 */
	public int getRequestId() {
		// 0 until a processed response carries a requestId.
		return mRequestId;
	}
}
