/*
 * Tests the synchronous HttpRequest calls and AsyncHttpRequest against a StubServer started for
 * each test, checking status, headers, mime type, encoding, body and the failure statuses. The URL
 * constants and the static await helper are package-visible so that AsyncHttpCacheRequestTest can
 * reuse them; await pumps the main looper because async handlers are delivered on the main thread.
 */
package com.garrobex.mobile.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garrobex.mobile.core.uri.URIUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StubServer;

/** HttpRequest and AsyncHttpRequest against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {

    /**
     * Passed through URIUtil.server before use; its answer is application/xml with a plist body
     * and EXPIRES_NEVER.
     */
    static final String CONFIG_URL = "https://appkit.example/appkit/config/com.garrobex.mobile.moviefone/prod/android.plist";
    /**
     * Its answer is gzip-encoded JSON, used to check that the body arrives inflated.
     */
    static final String MAPQUEST_URL = "https://www.mapquestapi.com/geocoding/v1/address?location=10001";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("stubs.server");
    }

    /** Idles the main looper until the handler has been called. */
    static HttpResponse await(AtomicReference<HttpResponse> answer) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep, about five seconds, then the assertion fails with
        // "no answer" instead of hanging.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    @Test
    public void getReadsStatusHeadersAndBody() {
        HttpResponse response = HttpRequest.get(URIUtil.server(CONFIG_URL));
        assertEquals(HttpResponseStatus.HTTP_OK, response.status);
        assertEquals("application/xml", response.headers.getHeaderValue("content-type"));
        assertEquals("application/xml", response.mimeType);
        assertTrue(response.getResponseText().contains("<plist"));
        // The content length equals the byte count of the body.
        assertEquals(response.getData().length, response.getContentLength());
        assertEquals(HttpResponse.EXPIRES_NEVER, response.expires);
    }

    @Test
    public void asyncGetDeliversGunzippedBodyOnMainThread() throws Exception {
        AtomicReference<HttpResponse> answer = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        AsyncHttpRequest.get(URIUtil.server(MAPQUEST_URL), response -> {
            // Records the calling thread to show that delivery happens on the main looper's
            // thread.
            thread.set(Thread.currentThread());
            answer.set(response);
        });
        HttpResponse response = await(answer);
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        assertEquals(200, response.status);
        assertEquals("gzip", response.headers.getHeaderValue("Content-Encoding"));
        // encoding holds the charset, here lower-case "utf-8".
        assertEquals("utf-8", response.encoding);
        // The text is readable JSON, so the gzip body was inflated.
        assertTrue(response.getResponseText().startsWith("{\"info\":{\"statuscode\":0"));
    }

    @Test
    public void failuresKeepTheStatusAndText() {
        // A server status other than 200 is kept as it is.
        HttpResponse missing = HttpRequest.get(server.url() + "/appkit/config/unknown/prod/android.plist");
        assertEquals(404, missing.status);
        assertEquals("not found", missing.getResponseText());
        // A method other than GET, POST or HEAD, and a server that does not answer, are failures.
        HttpResponse put = HttpRequest.execute("PUT", server.url() + "/registrar/register", null, null);
        assertEquals(HttpResponseStatus.HTTP_FAILURE, put.status);
        // The failure text names the rejected method.
        assertTrue(put.statusText.contains("PUT not supported"));
        server.stop();
        HttpResponse down = HttpRequest.get(URIUtil.server(CONFIG_URL));
        assertEquals(HttpResponseStatus.HTTP_FAILURE, down.status);
        // The status text doubles as the assertion message, so a failure shows what the connection
        // error said.
        assertTrue(down.statusText, down.statusText.contains("Connect"));
        // A failure gives an empty body rather than null text.
        assertEquals("", down.getResponseText());
    }

    @Test
    public void postSendsBodyAndHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.addHeader("Content-Type", "application/json;charset=UTF-8");
        HttpResponse ok = HttpRequest.post(server.url() + "/registrar/register", headers,
                "{\"token\":\"t1\",\"appId\":\"a\"}".getBytes());
        assertEquals(200, ok.status);
        // Without a body the registrar refuses the request.
        assertEquals(400, HttpRequest.post(server.url() + "/registrar/register", null).status);
    }
}
