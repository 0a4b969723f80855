/*
 * Exercises the HTTP cache path: AsyncHttpCacheRequest.get takes an expiration in milliseconds and
 * a handler, and the HttpCacheResponse it answers with is awaited through HttpRequestTest.await. A
 * response is kept both in HttpCacheManager's static memory cache and in the responses table of
 * httpCache.db, so tests clear the memory cache to force a database read and stop the server to
 * show nothing is fetched. tearDown nulls the static database handle and empties memory so each
 * test starts without either in use.
 */
package com.garrobex.mobile.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrobex.mobile.core.uri.URIUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StubServer;

/** AsyncHttpCacheRequest through HttpCacheManager and HttpCacheDatabase. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncHttpCacheRequestTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("stubs.server");
        // The cache keeps its database and memory in statics; each test starts from none.
        Field database = HttpCacheDatabase.class.getDeclaredField("mDatabase");
        database.setAccessible(true);
        // The field is static, so the target object passed to set is null.
        database.set(null, null);
        HttpCacheManager.mMemoryCache.clear();
    }

    /**
     * The handler stores the response in an AtomicReference; the cast relies on the cache path
     * answering with an HttpCacheResponse.
     */
    private HttpCacheResponse get(String url, long expirationMS) throws InterruptedException {
        AtomicReference<HttpResponse> answer = new AtomicReference<>();
        AsyncHttpCacheRequest.get(context, url, null, expirationMS, answer::set);
        return (HttpCacheResponse) HttpRequestTest.await(answer);
    }

    @Test
    public void responseIsStoredAndServedFromCache() throws Exception {
        String url = URIUtil.server(HttpRequestTest.CONFIG_URL);
        HttpCacheResponse first = get(url, 60000);
        // The first request misses the cache, so it comes from the network.
        assertFalse(first.isFromCache);
        assertEquals(200, first.status);
        // The row in httpCache.db holds the status, the headers and the expiry.
        SQLiteDatabase db = context.openOrCreateDatabase("httpCache.db", Context.MODE_PRIVATE, null);
        try (Cursor row = db.rawQuery("SELECT status, headers, expires, mimetype FROM responses WHERE url = ?", new String[] {url})) {
            assertTrue(row.moveToFirst());
            assertEquals(200, row.getInt(0));
            assertTrue(row.getString(1).contains("Content-type:application/xml\n"));
            // Headers are stored as "Name:value" lines ended by newlines, and this response stores
            // EXPIRES_NEVER, as HttpRequest reports for it too.
            assertEquals(HttpResponse.EXPIRES_NEVER, row.getLong(2));
            assertEquals("application/xml", row.getString(3));
        }
        // Fresh: served from the cache, from the database once memory has let it go.
        server.stop();
        HttpCacheManager.mMemoryCache.clear();
        // The entry is younger than 60000 ms, so the cache answers although the server is down.
        HttpCacheResponse cached = get(url, 60000);
        assertTrue(cached.isFromCache);
        assertEquals(first.getResponseText(), cached.getResponseText());
        // The lookup uses "Content-Type" while the row holds "Content-type", so header names match
        // without regard to case.
        assertEquals("application/xml", cached.headers.getHeaderValue("Content-Type"));
    }

    @Test
    public void expiredOrMissingEntriesFollowTheExpiration() throws Exception {
        String url = URIUtil.server(HttpRequestTest.CONFIG_URL);
        // Cache only: a miss is status -1 and no request is made.
        HttpCacheResponse miss = get(url, HttpCacheRequest.EXPIRATION_REQUEST_CACHE_ONLY);
        assertEquals(HttpResponseStatus.CACHE_NOT_FOUND, miss.status);
        assertEquals("Cache Not Found", miss.statusText);
        // Fills the cache for the steps below.
        HttpCacheResponse first = get(url, 60000);
        // The 20 ms sleep makes the entry older than the 10 ms expiration used next.
        Thread.sleep(20);
        // Older than the expiration: fetched again from the server.
        HttpCacheResponse again = get(url, 10);
        assertFalse(again.isFromCache);
        assertTrue(again.received > first.received);
        // A failed request is passed on but not stored, so the cached copy stays.
        server.stop();
        // FORCE_REFRESH goes to the server, which is stopped.
        HttpCacheResponse failed = get(url, HttpCacheRequest.EXPIRATION_FORCE_REFRESH);
        assertEquals(HttpResponseStatus.HTTP_FAILURE, failed.status);
        HttpCacheResponse kept = get(url, HttpCacheRequest.EXPIRATION_REQUEST_CACHE_ONLY);
        assertTrue(kept.isFromCache);
        // The same received time shows the failure did not overwrite the entry.
        assertEquals(again.received, kept.received);
    }

    @Test
    public void pictureKeepsItsExpiresDate() throws Exception {
        String url = server.url() + "/pictures/poster.png";
        HttpCacheResponse first = get(url, HttpCacheRequest.EXPIRATION_DEFAULT);
        // expires is the parsed Expires header.
        assertEquals(HttpDateTime.parse(first.expiresString), first.expires);
        // 23 * 3600 * 1000L is 82,800,000 ms; the L suffix keeps the product in long arithmetic.
        assertTrue(first.expires > first.received + 23 * 3600 * 1000L);
        assertEquals(120, first.getBitmap().getWidth());
        // Not yet expired: served from the cache, picture and all, even from the database.
        server.stop();
        HttpCacheManager.mMemoryCache.clear();
        HttpCacheResponse cached = get(url, HttpCacheRequest.EXPIRATION_DEFAULT);
        assertTrue(cached.isFromCache);
        assertEquals(first.expires, cached.expires);
        // The picture decodes again from the database copy at the same 120-pixel width.
        assertEquals(120, cached.getBitmap().getWidth());
    }
}
