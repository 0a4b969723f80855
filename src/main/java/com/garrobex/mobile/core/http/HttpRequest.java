package com.garrobex.mobile.core.http;

import android.graphics.BitmapFactory;

import com.garrobex.mobile.core.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpRequest class provides static methods to make HTTP requests.
 * <p>Provided methods support HTTP requests with GET, POST and HEAD methods only.
 * Instances of HttpResponse are used to deliver results of HTTP requests.
 * @see HttpResponse
 * @see HttpHeaders
 */

public final class HttpRequest {
	/**
	 * Shared by every request in the process; while null, no User-Agent header is sent.
	 */
	private static String sUserAgent = null;
	/**
	 * cancelRequest does nothing unless the latest instance execute call passed canBeCancelled
	 * true.
	 */
	private boolean mCanBeCanceled = false;
	private HttpClient mHttpClient = null;
	private HttpRequestBase mHttpMethod = null;
	
	/**
	 * Matched against the lowercased mime part only. For example, "application/json" matches as a
	 * whole, while "text html" does not and becomes "text/plain".
	 */
	private static final Pattern CONTENT_TYPE_PATTERN =
		Pattern.compile("^((?:[xX]-)?[a-zA-Z\\*]+/[\\w\\+\\*-]+[\\.[\\w\\+-]+]*)$");
	
	public static void setUserAgent(String userAgent) {
		sUserAgent = userAgent;
	}
	
	public static String getUserAgent() {
		return sUserAgent;
	}
	
	/**
	 * Executes GET HTTP request on {@param url}
	 * @param url - URL to request data from
	 * @return HttpResponse object that contains request results.
	 */
	public static HttpResponse get(final String url) {
		return execute("GET", url, null, null);
	}

	/**
	 * Executes GET HTTP request on {@param url} with {@param headers} specified by user.
	 * @param url - URL to request data from
	 * @param headers - HTTP headers and cookies supplied by user
	 * @return HttpResponse object that contains request results.
	 */
	public static HttpResponse get(final String url, final HttpHeaders headers) {
		return execute("GET", url, headers, null);
	}
	
	/**
	 * Executes POST HTTP request on {@param url} with data {@param data} set as HTTP request body.
	 * @param url - URL to request data from
	 * @param data - HTTP request body data
	 * @return HttpResponse object that contains request results.
	 */
	public static HttpResponse post(final String url, final byte[] data) {
		return execute("POST", url, null, data);
	}

	/**
	 * Executes POST HTTP request on {@param url} with data {@param data} set as HTTP request body.
	 * @param url - URL to request data from
	 * @param data - HTTP request body data
	 * @param headers - HTTP headers and cookies supplied by user
	 * @return HttpResponse object that contains request results.
	 */
	public static HttpResponse post(final String url, final HttpHeaders headers, final byte[] data) {
		return execute("POST", url, headers, data);
	}

	/**
	 * Executes GET, POST or HEAD HTTP request on {@param url} with data {@param data} set as HTTP request body.
	 * @param method - HTTP method to use: GET, POST or HEAD
	 * @param url - URL to request data from
	 * @param headers - HTTP headers and cookies supplied by user
	 * @param data - HTTP request body data
	 * @param timeout - connection timeout in milliseconds. If 0 or less - system default used.
	 * @return HttpResponse object that contains request results.
	 */
	public static HttpResponse execute(final String method, final String url, final HttpHeaders headers,
			final byte[] data, final int timeout) {
		// The result starts as HTTP_FAILURE. Any exception below keeps that status and puts the
		// exception text in statusText.
		HttpResponse result = new HttpResponse();
		HttpClient httpClient = null;
		HttpRequestBase httpMethod = null;
		try {
			// Only the connection timeout is set; 0 or less leaves the library defaults.
			if (timeout > 0) {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
				httpClient = new DefaultHttpClient(httpParams);
			} else {
				httpClient = new DefaultHttpClient();
			}
			// Throws for any method other than GET, POST or HEAD, which is then reported through
			// the catch as HTTP_FAILURE.
			httpMethod = createHttpMethod(method, url, data);		
			setHeaders(method, httpMethod, headers);
			org.apache.http.HttpResponse res = httpClient.execute(httpMethod);
			processHttpResponse(url, res, result);
		} catch (Exception e) {
			if (httpMethod != null) {
				// Aborting releases the connection held by a partly executed request before the
				// manager shuts down.
				httpMethod.abort();
			}
			result.status = HttpResponseStatus.HTTP_FAILURE;
			result.statusText = e.toString();
		} finally {
			// Each call builds its own client and shuts it down here, so connections are never
			// reused between calls.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Cancel request.
	 */
	public void cancelRequest() {
		// Fields are cleared after use, so a second call does nothing.
		if (mCanBeCanceled) {
			if (mHttpMethod != null) {
				mHttpMethod.abort();
				mHttpMethod = null;
			}
			if (mHttpClient != null && mHttpClient.getConnectionManager() != null) {
				mHttpClient.getConnectionManager().shutdown();
				mHttpClient = null;
			}
		}
	}
	
	/**
	 * Executes GET, POST or HEAD HTTP request on {@param url} with data {@param data} set as HTTP request body.
	 * Request can be maked to be cancellable by the caller. In this case caller have to support sharing instance of
	 * the HttpRequest class between threads.
	 * @param method - HTTP method to use: GET, POST or HEAD
	 * @param url - URL to request data from
	 * @param headers - HTTP headers and cookies supplied by user
	 * @param data - HTTP request body data
	 * @param timeout - connection timeout in milliseconds. If 0 or less - system default used.
	 * @return HttpResponse object that contains request results.
	 */
	public HttpResponse execute(final String method, final String url, final HttpHeaders headers,
			final byte[] data, final int timeout, final boolean canBeCancelled) {
		HttpResponse result = new HttpResponse();
		// The flag is set before cancelling, so the new call's setting decides whether a previous
		// request on this instance is cancelled.
		mCanBeCanceled = canBeCancelled;
		// Cancel request if another is in the progress.
		cancelRequest();
		try {
			if (timeout > 0) {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
				mHttpClient = new DefaultHttpClient(httpParams);
			} else {
				mHttpClient = new DefaultHttpClient();
			}
			mHttpMethod = createHttpMethod(method, url, data);		
			setHeaders(method, mHttpMethod, headers);
			org.apache.http.HttpResponse res = mHttpClient.execute(mHttpMethod);
			processHttpResponse(url, res, result);
		} catch (Exception e) {
			HttpRequestBase httpMethod = mHttpMethod;
			if (httpMethod != null) {
				httpMethod.abort();
			}
			result.status = HttpResponseStatus.HTTP_FAILURE;
			result.statusText = e.toString();
		} finally {
			HttpClient httpClient = mHttpClient;
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	/**
	 * Executes GET, POST or HEAD HTTP request on {@param url} with data {@param data} set as HTTP request body.
	 * @param method - HTTP method to use: GET, POST or HEAD
	 * @param url - URL to request data from
	 * @param headers - HTTP headers and cookies supplied by user
	 * @param data - HTTP request body data
	 * @return HttpResponse object that contains request results.
	 */
	public static HttpResponse execute(final String method, final String url, final HttpHeaders headers,
			final byte[] data) {
		// A timeout of 0 means the library's default connection timeout.
		return execute(method, url, headers, data, 0);
	}

	/**
	 * A null res leaves result as created, with status HTTP_FAILURE. Any server status code is
	 * stored, not only 200.
	 */
	private static void processHttpResponse(final String url, final org.apache.http.HttpResponse res,
			final HttpResponse result) throws IOException {
		if (res != null) {
			result.status = res.getStatusLine().getStatusCode();
			result.statusText = res.getStatusLine().getReasonPhrase();
			// Handle HTTP headers and cookies
			result.headers = HttpHeaders.parseHeaders(url, res.getAllHeaders());
			// Parse content type, mime type and encoding
			parseContentType(result);
			// With no Expires header, expires stays EXPIRES_NEVER. An unparsable value sets 0,
			// which isExpired always reports as expired.
			if (result.headers != null) {
				if ((result.expiresString = result.headers.getHeaderValue("Expires")) != null) {
					try {
						result.expires = HttpDateTime.parse(result.expiresString);
					} catch (IllegalArgumentException e) {
						// Failed to parse header. Treat content as expired.
						result.expires = 0;
					}
				}
			}
			// Remember the time the response was received
			result.received = System.currentTimeMillis();
			// Handle res data
			HttpEntity entity = res.getEntity();
			HttpEntity contentEntity = entity;
			if (entity != null) {
				// This is the header length, -1 if unknown; it is replaced below by the decoded
				// size.
				result.contentLength = entity.getContentLength();
				Header ceheader = entity.getContentEncoding();
				if (ceheader != null) {
					HeaderElement[] codecs = ceheader.getElements();
					for (int i = 0; i < codecs.length; i++) {
						if (codecs[i].getName().equalsIgnoreCase("gzip")) {
							// The body is gunzipped as it is read; the first gzip codec found is
							// enough.
							contentEntity = new GzipDecompressingEntity(res.getEntity()); 
							break;
						}
					}
				}
			}
			if (contentEntity != null) {
				// Buffers the body in memory when the entity is not repeatable or its length is
				// unknown, as with the gzip wrapper's -1.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(contentEntity);
				InputStream stream = bufHttpEntity.getContent();
				// Check if image
				if (!StringUtil.isNullOrEmpty(result.mimeType)) {
					if (result.mimeType.startsWith("image/")) {
						// For image types the decoded bitmap is kept instead of the bytes; getData
						// later rebuilds data as PNG.
						result.bitmap = BitmapFactory.decodeStream(stream);
						if (result.bitmap != null) {
							// Store content length as bitmap size
							result.contentLength = result.bitmap.getRowBytes() * result.bitmap.getHeight();
						}
					}
				}
				if (result.bitmap == null) {
					// If not bitmap store result's data bytes
					result.data = readResponseStream(bufHttpEntity.getContent());
					result.contentLength = result.data.length;
				}
			}
		}
	}
	
	/**
	 * Example: "text/html; charset=UTF-8" gives mimeType "text/html", encoding "utf-8" and an
	 * empty transferEncoding. With no header, all three become "".
	 */
	private static void parseContentType(final HttpResponse result) {
		if (result != null && result.headers != null) {
			String mime = "";
			String charset = "";
			String encoding = "";
			String contentType = result.headers.getHeaderValue("content-type");
			if (!StringUtil.isNullOrEmpty(contentType)) {
				// Find ';' between mime and charset
				int index = contentType.indexOf(';');
				if (index >= 0) {
					// There is a mime/charset pair
					mime = contentType.substring(0, index);
					// The '=' is searched only after the first ';'. Without one, the whole tail
					// after ';' is taken as the charset.
					int indexCharset = contentType.indexOf('=', index);
					if (indexCharset > 0) {
						// Find ';' at the end of the charset value; without it the value runs to the end
						index = contentType.indexOf(';', indexCharset);
						if (index < indexCharset) {
							index = contentType.length();
						}
						charset = contentType.substring(indexCharset + 1, index);
					} else {
						charset = contentType.substring(index + 1);
					}
					charset = charset.trim().toLowerCase();
					// Text after the ';' that ends the charset goes to transferEncoding. For
					// example, "a/b; charset=x; gzip" gives "gzip".
					if (index < contentType.length() - 1) {
						// encoding substring after ';'
						encoding = contentType.substring(index + 1).trim().toLowerCase();
					}
				} else {
					mime = contentType;
				}
				mime = mime.trim().toLowerCase();
				try {
					Matcher matcher = CONTENT_TYPE_PATTERN.matcher(mime);
					// A non-matching mime becomes "text/plain"; an empty header leaves mime as "".
					if (matcher.find()) {
						mime = matcher.group(1);
					} else {
						// Default mime type
						mime = "text/plain";
					}
				} catch (IllegalStateException e) {
				}
			}
			result.mimeType = mime;
			result.encoding = charset;
			result.transferEncoding = encoding;
		}
	}
	
	/**
	 * Reads in 1024-byte chunks until read returns 0 or -1. An empty body gives an empty array.
	 */
	private static byte[] readResponseStream(final InputStream stream) throws IOException {
		ByteArrayOutputStream baos = null;
		int bufsize = 1024;
		try {
			byte[] buf = new byte[bufsize];
			baos = new ByteArrayOutputStream();
			int len;
			while ((len = stream.read(buf, 0, bufsize)) > 0) {
				baos.write(buf, 0, len);
			}
		} finally {
			if (baos != null) {
				baos.flush();
				baos.close();
			}
		}
		return baos == null ? null : baos.toByteArray();
	}

	private static HttpRequestBase createHttpMethod(String method, String url, byte[] data) throws Exception {
		HttpRequestBase httpMethod;
		if ("GET".equalsIgnoreCase(method)) {
			httpMethod = new HttpGet(url);
		} else if ("POST".equalsIgnoreCase(method)) {
			HttpPost postMethod = new HttpPost(url);
			// A POST with null data sends no body.
			if (data != null) {
				postMethod.setEntity(new ByteArrayEntity(data));
			}
			httpMethod = postMethod;
		} else if ("HEAD".equalsIgnoreCase(method)) {
			httpMethod = new HttpHead(url);
		} else {
			throw new Exception("Method " + method + " not supported");
		}
		return httpMethod;
	}

	/**
	 * Defaults are set first. Custom headers use setHeader, so a caller's Accept or
	 * Accept-Encoding replaces the default.
	 */
	private static void setHeaders(final String method, final AbstractHttpMessage request, final HttpHeaders headers)
			throws IOException {
		// Set default headers
		if (sUserAgent != null) {
			request.setHeader("User-Agent", sUserAgent);
		}
		request.setHeader("Content-Language", "en-US");
		request.setHeader("Cache-Control", "no-store,no-cache");
		request.setHeader("Accept", "*/*");
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
		// This compare is case-sensitive, unlike createHttpMethod, so only an exact "POST" gets
		// the default Content-Type.
		if (method.equals("POST")) {
			if (headers == null || !headers.containsHeader("Content-Type")) {
				request.setHeader("Content-Type", "application/x-www-form-urlencoded");
			}
		}
		// Now set custom headers
		if (headers != null) {
			for (HttpHeader header : headers.getHeaders()) {
				// Headers with an empty name or value are skipped.
				if (!StringUtil.isNullOrEmpty(header.name) && !StringUtil.isNullOrEmpty(header.value)) {
					request.setHeader(header.name, header.value);
				}
			}
			StringBuilder sb = new StringBuilder(256);
			// Cookies are joined as "a=1; b". A null value sends the name alone, and empty names
			// are skipped.
			for (HttpCookie cookie : headers.getCookies()) {
				if (!StringUtil.isNullOrEmpty(cookie.name)) {
					if (sb.length() > 0) {
						sb.append(';');
						sb.append(' ');
					}
					sb.append(cookie.name);
					if (cookie.value != null) {
						sb.append('=');
						sb.append(cookie.value);
					}
				}
			}
			if (sb.length() > 0) {
				request.setHeader("Cookie", sb.toString());
			}
		}
	}
	
	/**
	 * Wraps each getContent stream in a GZIPInputStream so callers read decompressed bytes.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException, IllegalStateException {
			InputStream wrappedin = wrappedEntity.getContent();
			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {
			// The decompressed length is unknown, so -1, which also makes BufferedHttpEntity
			// buffer the body.
			return -1;
		}

		@Override
		public void writeTo(OutputStream outstream) throws IOException {
			// BufferedHttpEntity buffers through writeTo (httpcore 4.1 on), which would otherwise
			// copy the still compressed bytes.
			InputStream in = getContent();
			try {
				byte[] buf = new byte[1024];
				for (int len; (len = in.read(buf)) > 0; ) {
					outstream.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
		}
	}
	
}
