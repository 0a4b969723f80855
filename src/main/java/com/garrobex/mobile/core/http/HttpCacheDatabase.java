/*
 * Keeps an on-disk HTTP response cache for Android: each response's metadata lives in a SQLite
 * table keyed by URL plus an optional post body key, and its body lives in a separate file under
 * the app cache directory. Every public entry point first calls init, which opens or rebuilds the
 * database, caches insert column indexes and sets the base directory. All state is static and
 * shared by every caller: the database handle, the insert helper, the base directory and a save
 * counter. Reads decode the file as a bitmap when the MIME type allows, else as raw bytes. Every
 * twentieth save checks the total cached size and trims entries with the earliest expiry.
 */
package com.garrobex.mobile.core.http;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.garrobex.mobile.core.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so one database and one cache directory serve the whole process once
 * init has run.
 */
class HttpCacheDatabase
{
    protected static final String LOGTAG = HttpCacheDatabase.class.getSimpleName();

    /**
     * Null until init opens the database; most helpers below quietly do nothing while it is null.
     */
    private static SQLiteDatabase mDatabase = null;

    /**
     * Built in init and reused by saveDatabaseCache; the index fields below are the column
     * positions it reported, so they are only valid after init.
     */
    private static DatabaseUtils.InsertHelper mResponsesInserter;
    private static int mResponsesUrlColIndex;
    private static int mResponsesBodyColIndex;
    private static int mResponsesStatusColIndex;
    private static int mResponsesStatusTextColIndex;
    private static int mResponsesHeadersColIndex;
    private static int mResponsesFilePathColIndex;
    private static int mResponsesReceivedColIndex;
    private static int mResponsesExpiresColIndex;
    private static int mResponsesExpiresStringColIndex;
    private static int mResponsesMimetypeColIndex;
    private static int mResponsesEncodingColIndex;
    private static int mResponsesContentLengthColIndex;

    /**
     * init compares this with the stored database version; any mismatch drops and recreates the
     * table and empties the cache directory.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_FILE = "httpCache.db";

    private static final String RESPONSES_TABLE = "responses";
    private static final String RESPONSES_ID_COL = "id";
    private static final String RESPONSES_URL_COL = "url";
    private static final String RESPONSES_BODY_COL = "body";
    private static final String RESPONSES_STATUS_COL = "status";
    private static final String RESPONSES_STATUS_TEXT_COL = "statustext";
    private static final String RESPONSES_HEADERS_COL = "headers";
    private static final String RESPONSES_FILE_PATH_COL = "filepath";
    private static final String RESPONSES_RECEIVED_COL = "received";
    private static final String RESPONSES_EXPIRES_COL = "expires";
    private static final String RESPONSES_EXPIRES_STRING_COL = "expiresstring";
    private static final String RESPONSES_MIMETYPE_COL = "mimetype";
    private static final String RESPONSES_ENCODING_COL = "encoding";
    private static final String RESPONSES_CONTENTLENGTH_COL = "contentlength";

    private static File mBaseDir;
    /**
     * Only responses with an image MIME type and a decoded bitmap are recompressed with this
     * format and quality; other bodies are written byte for byte.
     */
    private static final Bitmap.CompressFormat COMPRESSED_IMAGE_FORMAT = Bitmap.CompressFormat.JPEG;
    private static final int CACHED_IMAGE_QUALITY = 75;
    /**
     * Set by removeAllCacheFiles when it runs before init has set mBaseDir, so the clear can
     * happen at the end of init.
     */
    private static boolean mClearCacheOnInit = false;

    /**
     * Worked values: the threshold is 6,291,456 bytes, the trim amount is 2,097,152 bytes, and
     * CACHE_MAX_SIZE is (6,291,456 - 2,097,152) / 2 = 2,097,152 bytes.
     */
    private static long CACHE_THRESHOLD = 1024 * 1024 * 6; // Only clear the
    // cache when it
    // goes over this
    // amount.
    private static long CACHE_TRIM_AMOUNT = 1024 * 1024 * 2; // Amount to be
    // trimmed when
    // the cache goes
    // over
    // CACHE_THRESHOLD
    static long CACHE_MAX_SIZE = (CACHE_THRESHOLD - CACHE_TRIM_AMOUNT) / 2;

    /**
     * Counts saves since the last size check; reset to zero each time it reaches
     * TRIM_CACHE_INTERVAL.
     */
    private static int mTrimCacheCount = 0;
    private static final int TRIM_CACHE_INTERVAL = 20;

    /**
     * A null or empty MIME type also counts as an image, so the read path tries a bitmap decode
     * first and falls back to raw bytes.
     */
    private static boolean isProbablyImage(String mimeType)
    {
        return StringUtil.isNullOrEmpty(mimeType) || mimeType.startsWith("image/");
    }

    /**
     * Returns null when there is no row for the key, when url is null, when the database is
     * unavailable, or when the body file exists in the table but cannot be read.
     */
    static HttpCacheResponse getCacheHttpResponse(Context context, String url, String postBodyKey)
    {
        HttpCacheResponse res = null;

        init(context);

        if (url != null && mDatabase != null)
        {
            // SQL "= NULL" never matches, so a missing post body key needs "is null", and then
            // only one bind argument is passed below.
            String postBodySql;
            if (postBodyKey == null)
                postBodySql = RESPONSES_BODY_COL + " is null";
            else
                postBodySql = RESPONSES_BODY_COL + " = ?";

            // The cursor column positions read below (3 to 12) follow the order of this select
            // list, so adding or reordering columns means updating those getters.
            final String query = "SELECT " + RESPONSES_ID_COL + ", "
                    + RESPONSES_URL_COL + ", "
                    + RESPONSES_BODY_COL + ", "
                    + RESPONSES_STATUS_COL + ", "
                    + RESPONSES_STATUS_TEXT_COL + ", "
                    + RESPONSES_HEADERS_COL + ", "
                    + RESPONSES_FILE_PATH_COL + ", "
                    + RESPONSES_RECEIVED_COL + ", "
                    + RESPONSES_EXPIRES_COL + ", "
                    + RESPONSES_EXPIRES_STRING_COL + ", "
                    + RESPONSES_MIMETYPE_COL + ", "
                    + RESPONSES_ENCODING_COL + ", "
                    + RESPONSES_CONTENTLENGTH_COL + " "
                    + "FROM " + RESPONSES_TABLE + " WHERE " + RESPONSES_URL_COL + " = ? AND " + postBodySql;

            String filePath = null;
            Cursor cursor = null;
            try
            {
                if (postBodyKey == null)
                    cursor = mDatabase.rawQuery(query, new String[] { url });
                else
                    cursor = mDatabase.rawQuery(query, new String[] { url, postBodyKey });
                // Only the first matching row is read; the table's unique constraint on url and
                // body is meant to keep one row per key.
                if (cursor.moveToFirst())
                {
                    res = new HttpCacheResponse();

                    res.status = cursor.getInt(3);
                    res.statusText = cursor.getString(4);
                    String headers = cursor.getString(5);
                    filePath = cursor.getString(6);
                    res.received = cursor.getLong(7);
                    res.expires = cursor.getLong(8);
                    res.expiresString = cursor.getString(9);
                    res.mimeType = cursor.getString(10);
                    res.encoding = cursor.getString(11);
                    res.contentLength = cursor.getLong(12);
                    // The headers column holds the "name:value" lines written by encodeHeaders and
                    // is turned back into an HttpHeaders object here.
                    res.headers = decodeHeaders(headers);
                }
            }
            catch (IllegalStateException e)
            {
                Log.e(LOGTAG, "getCacheHttpResponse response", e);
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }

            // A row without a file name describes a response saved with no body, so it is returned
            // with metadata only.
            if (res != null && !StringUtil.isNullOrEmpty(filePath))
            {
                // The decode failure is ignored because the null bitmap then sends the same file
                // down the raw byte path below.
                if (isProbablyImage(res.mimeType))
                    try
                    {
                        File file = new File(mBaseDir, filePath);
                        res.bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                    catch (Exception e)
                    {}

                if (res.bitmap == null)
                {
                    FileInputStream fileStream = null;
                    try
                    {

                        File file = new File(mBaseDir, filePath);
                        // The buffer is sized from the file length, so the file must fit in an
                        // int-sized array.
                        int len = (int) file.length();
                        byte[] buf = new byte[len];
                        fileStream = new FileInputStream(file);
                        fileStream.read(buf);
                        res.data = buf;
                    }
                    catch (Exception e)
                    {
                        // Dropping the row keeps the table from pointing at an unreadable file
                        // again; the caller gets null, as on a cache miss.
                        removeDatabaseCache(url, postBodyKey); // if the file cannot be read, remove it from the db
                        res = null;
                    }
                    finally
                    {
                        if (fileStream != null)
                            try
                            {
                                fileStream.close();
                            }
                            catch (IOException e)
                            {}
                    }
                }
            }
        }

        return res;
    }

    /**
     * Writes the body file first, then the row, so the row can record the file name and the
     * content length actually stored.
     */
    static void saveCacheHttpResponse(Context context, String url, String postBodyKey, HttpCacheResponse response)
    {
        init(context);
        String fileName = null;
        long contentLength = 0;
        // A response with no content gets no file and is saved with a null file name.
        if (response.getContentLength() > 0)
        {
            // save data to file
            // ////////////////////////////////////////
            File cacheFile = createCacheFile(url, postBodyKey);
            // Only the bare name is stored; every reader rebuilds the path against mBaseDir.
            fileName = cacheFile.getName();
            FileOutputStream outStream = null;
            try
            {
                // A FileNotFoundException usually means the cache directory is gone, so the
                // directory is recreated once and the open retried; if either step fails, nothing
                // is saved.
                outStream = new FileOutputStream(cacheFile);
            }
            catch (FileNotFoundException e)
            {
                // Create the cache directory and retry
                if (!createCacheDirectory())
                    return;
                try
                {
                    outStream = new FileOutputStream(cacheFile);
                }
                catch (FileNotFoundException e2)
                {
                    return;
                }
            }

            if (outStream != null)
            {
                try
                {
                    // A recompressed bitmap leaves contentLength at zero here; the stored size is
                    // then taken from the file length after close.
                    if (isProbablyImage(response.mimeType) && response.bitmap != null)
                    {
                        response.bitmap.compress(COMPRESSED_IMAGE_FORMAT, CACHED_IMAGE_QUALITY, outStream);
                    }
                    else
                    {
                        byte[] data = response.getData();
                        contentLength = data.length;
                        outStream.write(data);
                    }
                }
                catch (Exception ex)
                {
                    Log.e(LOGTAG, "saveCacheHttpResponse: unable to save the file");
                    // Removing the row and the partial file together leaves no entry that points
                    // at a half-written body.
                    removeDatabaseCache(url, postBodyKey);
                    cacheFile.delete();
                    return;
                }
                finally
                {
                    try
                    {
                        outStream.close();
                    }
                    catch (Exception e)
                    {}
                }

                // The file length is read only after the stream is closed, so it covers everything
                // written, such as the JPEG bytes from compress.
                if (contentLength == 0)
                    try
                    {
                        contentLength = cacheFile.length();
                    }
                    catch (SecurityException e)
                    {}
            }

            // The response object is updated so the row written next records the stored size, not
            // the size received over the network.
            if (contentLength > 0)
            {
                response.contentLength = contentLength;
            }
        }
        // save to database
        // //////////////////////////////////////////
        saveDatabaseCache(url, postBodyKey, fileName, response);

        // check cache
        mTrimCacheCount++;
        // With an interval of 20, the size query runs on the 20th, 40th, 60th save and so on, not
        // on every save.
        if (mTrimCacheCount >= TRIM_CACHE_INTERVAL)
        {
            mTrimCacheCount = 0;
            trimCacheIfNeeded();
        }
    }

    /**
     * Looks up the stored file name before deleting the row, because once the row is gone there is
     * no way to find which file belonged to this key.
     */
    static void removeCacheHttpResponse(Context context, String url, String postBodyKey)
    {
        init(context);
        String filePath = getCacheFileName(url, postBodyKey);
        if (filePath != null)
        {
            try
            {
                File f = new File(mBaseDir, filePath);
                if (!f.delete())
                {
                    Log.e(LOGTAG, f.getPath() + " delete failed.");
                }
            }
            catch (Exception e)
            {}
        }
        removeDatabaseCache(url, postBodyKey);
    }

    /**
     * Runs its body only on the first call that finds mDatabase null; later calls return at once,
     * and every public method relies on it to set the shared state.
     */
    private static void init(Context context)
    {
        if (mDatabase == null)
        {
            Context appContext = context.getApplicationContext();

            try
            {
            	if(appContext == null)
            	{
            		Log.e(LOGTAG, "appContext == null");
            	}
                // Opening through the application context keeps the database tied to the process
                // rather than to the caller's component.
                mDatabase = appContext.openOrCreateDatabase(DATABASE_FILE, Context.MODE_PRIVATE, null);
            }
            catch (SQLiteException e)
            {
                // The database could not be accessed. Try to delete and recreate the database.
                if (context.deleteDatabase(DATABASE_FILE))
                    mDatabase = context.openOrCreateDatabase(DATABASE_FILE, Context.MODE_PRIVATE, null);
            }
            if (mDatabase != null)
            {
                // A freshly created database reports version 0, so this branch also builds the
                // schema on first run.
                if (mDatabase.getVersion() != DATABASE_VERSION)
                {
                    mDatabase.beginTransaction();
                    try
                    {
                        upgradeCacheDatabase();
                        bootstrapCacheDatabase();
                        mDatabase.setTransactionSuccessful();
                    }
                    finally
                    {
                        mDatabase.endTransaction();
                    }
                    // Rebuilding the table loses every row, so the files would be orphans; on a
                    // first init mBaseDir is still null here, so this only sets mClearCacheOnInit
                    // for the end of init.
                    removeAllCacheFiles();
                }

                mDatabase.execSQL("PRAGMA read_uncommitted = true;");
                mDatabase.setLockingEnabled(false);

                // getColumnIndex asks the table for its layout, so this must run after the schema
                // exists.
                mResponsesInserter = new DatabaseUtils.InsertHelper(mDatabase, RESPONSES_TABLE);
                mResponsesUrlColIndex = mResponsesInserter.getColumnIndex(RESPONSES_URL_COL);
                mResponsesBodyColIndex = mResponsesInserter.getColumnIndex(RESPONSES_BODY_COL);
                mResponsesStatusColIndex = mResponsesInserter.getColumnIndex(RESPONSES_STATUS_COL);
                mResponsesStatusTextColIndex = mResponsesInserter.getColumnIndex(RESPONSES_STATUS_TEXT_COL);
                mResponsesHeadersColIndex = mResponsesInserter.getColumnIndex(RESPONSES_HEADERS_COL);
                mResponsesFilePathColIndex = mResponsesInserter.getColumnIndex(RESPONSES_FILE_PATH_COL);
                mResponsesReceivedColIndex = mResponsesInserter.getColumnIndex(RESPONSES_RECEIVED_COL);
                mResponsesExpiresColIndex = mResponsesInserter.getColumnIndex(RESPONSES_EXPIRES_COL);
                mResponsesExpiresStringColIndex = mResponsesInserter.getColumnIndex(RESPONSES_EXPIRES_STRING_COL);
                mResponsesMimetypeColIndex = mResponsesInserter.getColumnIndex(RESPONSES_MIMETYPE_COL);
                mResponsesEncodingColIndex = mResponsesInserter.getColumnIndex(RESPONSES_ENCODING_COL);
                mResponsesContentLengthColIndex = mResponsesInserter.getColumnIndex(RESPONSES_CONTENTLENGTH_COL);
            }

            // The directory must be set before createCacheDirectory, removeAllCacheFiles or any
            // file path is built.
            mBaseDir = new File(context.getCacheDir(), "httpCache");
            
            if (createCacheDirectory())
            {
                // This is where a clear requested before mBaseDir existed is finally carried out.
                if (mClearCacheOnInit)
                {
                    removeAllCacheFiles();
                    mClearCacheOnInit = false;
                }
            }
        }
    }

    // /////////////////////////////Database////////////////////////////////////

    private static void upgradeCacheDatabase()
    {
        // Called only inside init's transaction; it drops the table regardless of the old version
        // and stamps the new version, leaving bootstrapCacheDatabase to recreate it.
        int version = mDatabase.getVersion();
        if (version != 0)
        {
            Log.d(LOGTAG, "Upgrading http cache database from version " + version + " to " + DATABASE_VERSION);
        }

        mDatabase.execSQL("DROP TABLE IF EXISTS " + RESPONSES_TABLE);

        mDatabase.setVersion(DATABASE_VERSION);
    }

    private static void bootstrapCacheDatabase()
    {
        if (mDatabase != null)
        {
            // The unique pair of url and body with ON CONFLICT REPLACE makes a second save for the
            // same key replace the old row instead of failing.
            mDatabase.execSQL("CREATE TABLE " + RESPONSES_TABLE + " ("
                    + RESPONSES_ID_COL + " INTEGER PRIMARY KEY, "
                    + RESPONSES_URL_COL + " TEXT, "
                    + RESPONSES_BODY_COL + " TEXT, "
                    + RESPONSES_STATUS_COL + " INTEGER, "
                    + RESPONSES_STATUS_TEXT_COL + " TEXT, "
                    + RESPONSES_HEADERS_COL + " TEXT, "
                    + RESPONSES_FILE_PATH_COL + " TEXT, "
                    + RESPONSES_RECEIVED_COL + " INTEGER, "
                    + RESPONSES_EXPIRES_COL + " INTEGER, "
                    + RESPONSES_EXPIRES_STRING_COL + " TEXT, "
                    + RESPONSES_MIMETYPE_COL + " TEXT, "
                    + RESPONSES_ENCODING_COL + " TEXT,"
                    + RESPONSES_CONTENTLENGTH_COL + " INTEGER, "
                    + " UNIQUE (" + RESPONSES_URL_COL + "," + RESPONSES_BODY_COL + ") ON CONFLICT REPLACE" + ");");
            // The url index serves lookups by key, and the file path index serves
            // trimDatabaseCache's delete by file name.
            mDatabase.execSQL("CREATE INDEX idx_" + RESPONSES_TABLE + "_" + RESPONSES_URL_COL + 
            		  " ON " + RESPONSES_TABLE + " (" + RESPONSES_URL_COL + ")");
            mDatabase.execSQL("CREATE INDEX idx_" + RESPONSES_TABLE + "_" + RESPONSES_FILE_PATH_COL + 
            		" ON " + RESPONSES_TABLE + " (" + RESPONSES_FILE_PATH_COL + ")");
        }
    }

    /**
     * Returns true only when it actually created the directory; an existing directory returns
     * false.
     */
    private static boolean createCacheDirectory()
    {
        boolean success = false;
        if (!mBaseDir.exists())
        {
            success = mBaseDir.mkdirs();
            if (!success)
            {
                Log.w(LOGTAG, "Unable to create httpCache directory");
            }
            else
            {
                // A newly made directory holds no body files, so any rows still in the table would
                // point at missing files and are cleared.
                clearDatabaseCache();
            }
        }
        return success;
    }

    static void clearCache(Context context)
    {
        init(context);
        removeAllCacheFiles();
    }

    /**
     * Always returns true; the table is emptied at once while the files are deleted later on a new
     * thread.
     */
    static boolean removeAllCacheFiles()
    {
        boolean success = true;
        // Before init has set the directory, the request is only recorded and carried out by init.
        if (mBaseDir == null)
        {
            mClearCacheOnInit = true;
        }
        else
        {
            // Clearing rows first means lookups start missing at once, even while files are still
            // being deleted in the background.
            clearDatabaseCache();
            Runnable clearCache = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String[] files = mBaseDir.list();
                        int i;
                        if (files != null)
                        {
                            for (i = 0; i < files.length; i++)
                            {
                                File f = new File(mBaseDir, files[i]);
                                if (!f.delete())
                                {
                                    Log.e(LOGTAG, f.getPath() + " delete failed.");
                                }
                            }
                        }
                    }
                    catch (SecurityException e)
                    {}
                }
            };
            // One new thread per call; it lists the directory when it runs and logs each file it
            // cannot delete.
            new Thread(clearCache).start();
        }
        return success;
    }

    static void clearDatabaseCache()
    {
        if (mDatabase != null)
        {
            mDatabase.delete(RESPONSES_TABLE, null, null);
        }
    }

    /**
     * Removes only the row; the caller handles the body file, if any.
     */
    static void removeDatabaseCache(String url, String postBodyKey)
    {
        if (url != null && mDatabase != null)
        {
            String postBodySql;
            if (postBodyKey == null)
                postBodySql = RESPONSES_BODY_COL + " is null";
            else
                postBodySql = RESPONSES_BODY_COL + " = ?";
            String deleteResponsesSql = "DELETE FROM " + RESPONSES_TABLE
                    + " WHERE " + RESPONSES_URL_COL + " = ? "
                    + " AND " + postBodySql;
            mDatabase.beginTransaction();
            try
            {
                if (postBodyKey == null)
                    mDatabase.execSQL(deleteResponsesSql, new String[] { url });
                else
                    mDatabase.execSQL(deleteResponsesSql, new String[] { url, postBodyKey });
                mDatabase.setTransactionSuccessful();
            }
            finally
            {
                mDatabase.endTransaction();
            }
        }
    }

    /**
     * Requires init to have run, because the insert helper and its column indexes are set there.
     */
    static void saveDatabaseCache(String url, String postBodyKey, String cacheFileName, HttpCacheResponse response)
    {
        if (url != null && mDatabase != null && response != null)
        {
            mDatabase.beginTransaction();

            try
            {
                String headers = encodeHeaders(response.headers);

                // Each insert resets the helper's bindings; values not bound before execute are
                // inserted as null.
                mResponsesInserter.prepareForInsert();

                mResponsesInserter.bind(mResponsesUrlColIndex, url);
                mResponsesInserter.bind(mResponsesBodyColIndex, postBodyKey);
                mResponsesInserter.bind(mResponsesStatusColIndex, response.status);
                mResponsesInserter.bind(mResponsesStatusTextColIndex, response.statusText);
                mResponsesInserter.bind(mResponsesHeadersColIndex, headers);
                mResponsesInserter.bind(mResponsesFilePathColIndex, cacheFileName);
                mResponsesInserter.bind(mResponsesReceivedColIndex, response.received);
                mResponsesInserter.bind(mResponsesExpiresColIndex, response.expires);
                mResponsesInserter.bind(mResponsesExpiresStringColIndex, response.expiresString);
                mResponsesInserter.bind(mResponsesMimetypeColIndex, response.mimeType);
                mResponsesInserter.bind(mResponsesEncodingColIndex, response.encoding);
                // The stored length feeds getCacheTotalSize and trimDatabaseCache, so it should
                // match the bytes on disk.
                mResponsesInserter.bind(mResponsesContentLengthColIndex, response.getContentLength());

                mResponsesInserter.execute();
                mDatabase.setTransactionSuccessful();
            }
            finally
            {
                mDatabase.endTransaction();
            }
        }
    }

    /**
     * The total is the sum of stored content lengths, not a scan of the directory, so files with
     * no row are not counted.
     */
    static long getCacheTotalSize()
    {
        long size = 0;
        final String query = "SELECT SUM(" + RESPONSES_CONTENTLENGTH_COL + ") as sum" + " FROM " + RESPONSES_TABLE;

        Cursor cursor = null;
        try
        {
            cursor = mDatabase.rawQuery(query, null);

            if (cursor.moveToFirst())
            {
                size = cursor.getLong(0);
            }
        }
        catch (IllegalStateException e)
        {
            Log.e(LOGTAG, "getCacheTotalSize", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return size;
    }

    /**
     * Walks rows from the earliest expiry and collects file names until their lengths add up to at
     * least amount, deleting those rows in batches of 100; the caller deletes the files listed in
     * the return value.
     */
    static List<String> trimDatabaseCache(long amount)
    {
        // Sorting by expires ascending removes the entries closest to expiry first.
        final String query = "SELECT " + RESPONSES_CONTENTLENGTH_COL
                + ", "
                + RESPONSES_FILE_PATH_COL
                + " FROM " + RESPONSES_TABLE
                + " ORDER BY expires ASC";

        Cursor cursor = null;
        ArrayList<String> pathList = new ArrayList<String>(100);
        try
        {
            cursor = mDatabase.rawQuery(query, null);
            if (cursor.moveToFirst())
            {
                final int size = 100;
                final StringBuilder pathStr = new StringBuilder(1620);
                // A fixed statement with 100 placeholders is compiled once and reused for every
                // batch.
                pathStr.append("DELETE FROM responses WHERE filepath IN (?");
                for (int i = 1; i < size; i++)
                    pathStr.append(", ?");
                pathStr.append(")");
                SQLiteStatement statement = null;
                try
                {
                    statement = mDatabase.compileStatement(pathStr.toString());

                    // SQLite bind positions start at 1, so index runs from 1 to 100 within each
                    // batch.
                    int index = 1;
                    do
                    {
                        long contentLength = cursor.getLong(0);
                        // Rows with no stored length free no space and are skipped, so their rows
                        // and files are kept.
                        if (contentLength != 0)
                        {
                            amount -= contentLength;
                            String filepath = cursor.getString(1);
                            statement.bindString(index, filepath);
                            pathList.add(filepath);
                            // run the batch once all of its parameters are bound
                            if (index++ == size)
                            {
                                statement.execute();
                                statement.clearBindings();
                                index = 1;
                            }
                        }
                    }
                    while (cursor.moveToNext() && amount > 0);
                    // A last partial batch runs with its unused placeholders left unbound; an IN
                    // test against those matches no row.
                    if (index > 1)
                        statement.execute();
                }
                catch (IllegalStateException e)
                {
                    Log.e(LOGTAG, "trimCache SQLiteStatement", e);
                }
                finally
                {
                    if (statement != null)
                        statement.close();
                }
            }
        }
        catch (IllegalStateException e)
        {
            Log.e(LOGTAG, "trimCache Cursor", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return pathList;
    }

    /**
     * Returns null when no row exists for the key or the query fails.
     */
    static String getCacheFileName(String url, String postBodyKey)
    {
        String res = null;
        String postBodySql;
        
        if(postBodyKey == null)
        	postBodySql = RESPONSES_BODY_COL + " is null";
        else
        	postBodySql = RESPONSES_BODY_COL + " = ?";
        Cursor cursor = null;
        try
        {
        	String query = "SELECT " + RESPONSES_FILE_PATH_COL + " FROM " + RESPONSES_TABLE + " WHERE " + RESPONSES_URL_COL
                    + "= ? AND " + postBodySql;

        	if (postBodyKey == null)
                cursor = mDatabase.rawQuery(query, new String[] { url });
            else
                cursor = mDatabase.rawQuery(query, new String[] { url, postBodyKey });
            
            if (cursor != null && cursor.moveToFirst())
            {
                res = cursor.getString(0);
            }
        }
        catch (IllegalStateException e)
        {
            Log.e(LOGTAG, "getAllCacheFileNames", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return res;
    }
    
    /**
     * Returns null rather than an empty list when the table has no rows; rows without a file add
     * null entries.
     */
    static List<String> getAllCacheFileNames()
    {
        List<String> pathList = null;
        Cursor cursor = null;

        try
        {

            final String query = "SELECT " + RESPONSES_FILE_PATH_COL + " FROM " + RESPONSES_TABLE;

            cursor = mDatabase.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst())
            {
                pathList = new ArrayList<String>(cursor.getCount());
                do
                {
                    pathList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }
        }
        catch (IllegalStateException e)
        {
            Log.e(LOGTAG, "getAllCacheFileNames", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return pathList;
    }

    // ///////////////////////////////////////////Files///////////////////////////////////////////////

    static void trimCache(Context context)
    {
        // Lets callers force a size check outside the every-twentieth-save schedule.
        init(context);
        trimCacheIfNeeded();
    }

    /**
     * Does nothing until the summed lengths pass CACHE_THRESHOLD, then frees about
     * CACHE_TRIM_AMOUNT bytes of the earliest-expiring entries and sweeps unreferenced files.
     */
    static void trimCacheIfNeeded()
    {
        if (getCacheTotalSize() > CACHE_THRESHOLD)
        {
            // Rows are already gone when the files are deleted, so a failed file delete leaves an
            // orphan for the sweep below on a later trim.
            List<String> pathList = trimDatabaseCache(CACHE_TRIM_AMOUNT);
            for (int i = 0, size = pathList.size(); i < size; i++)
            {
                File f = new File(mBaseDir, pathList.get(i));
                if (!f.delete())
                {
                    Log.e(LOGTAG, f.getPath() + " delete failed.");
                }
            }
            // Find and remove the files that are left over in the file system.
            final List<String> fileList = getAllCacheFileNames();
            // A null list means the table is empty, and in that case the sweep is skipped.
            if (fileList != null)
            {
                // Any file in the directory whose name no row references is an orphan, such as the
                // leftover of an interrupted save.
                String[] toDelete = mBaseDir.list(new FilenameFilter()
                {
                    @Override
                    public boolean accept(File dir, String filename)
                    {
                        return !fileList.contains(filename);
                    }
                });
                if (toDelete != null)
                {
                    for (int i = 0, size = toDelete.length; i < size; i++)
                    {
                        final File f = new File(mBaseDir, toDelete[i]);
                        if (!f.delete())
                        {
                            Log.e(LOGTAG, f.getPath() + " delete failed.");
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the body file for a key: a 16-digit hex name built from the hash codes of the URL and
     * the post body key, moved to a free name when another key's file is already there.
     */
    private static File createCacheFile(String url, String postBodyKey)
    {
    	final int postBodyHash;
        if (postBodyKey == null)
        	postBodyHash = 0;
        else
        	postBodyHash = postBodyKey.hashCode();
        
    	final int urlHashCode = url.hashCode();
        
        long hashcode = postBodyHash << 32;
        hashcode |= urlHashCode;

        StringBuffer hex = new StringBuffer(8);
        appendAsHex(hashcode, hex);
        String cachePath = hex.toString();

        // The name depends only on the key, so saving the same key again normally lands on the
        // same file.
        File file = new File(mBaseDir, cachePath);

        // Make sure that we are not overwriting a file from a different URL.
        boolean checkOldPath = true;

        // An existing file may be this key's own earlier body or a different key whose hashes
        // collide.
        while (file.exists())
        {
            if (checkOldPath)
            {
                // Check the database just in case the file has already been saved
                String filePath = getCacheFileName(url, postBodyKey);
                // The database, not the file name, says which file this key owns: the same name
                // means overwrite it, a different stored name means reuse that file.
                if (filePath != null)
                {
                	if(cachePath.equals(filePath))
                        return file;
                    cachePath = filePath;
                    file = new File(mBaseDir, cachePath);
                    break;
                }
                // The lookup runs once; after it, the loop only probes new names.
                checkOldPath = false;
            }
            // Probes the next value in order; for example a taken name ending in "0a" moves on to
            // one ending in "0b" until a name is free.
            hex = new StringBuffer(8);
            appendAsHex(++hashcode, hex);
            cachePath = hex.toString();
            file = new File(mBaseDir, cachePath);
        }

        return file;
    }

    /**
     * Left-pads to 16 hex digits so every name has the same length; for example 255 becomes
     * "00000000000000ff".
     */
    private static void appendAsHex(long num, StringBuffer ret)
    {
        String hex = Long.toHexString(num);

        for (int i = 0, len = 16 - hex.length(); i < len; i++)
            ret.append('0');
        ret.append(hex);
    }
    
    // ////////////////////////////////////////HttpHeaders////////////////////////////////////////////
    private static String encodeHeaders(HttpHeaders httpHeaders)
    {
        // An empty string, not null, is stored when there are no headers.
        String res = "";
        if (httpHeaders != null)
        {
            HttpHeader[] headers = httpHeaders.getHeaders();
            StringBuilder sb = new StringBuilder();
            int len = headers.length;
            for (int i = 0; i < len; i++)
            {
                HttpHeader header = headers[i];
                // Headers with a null or empty name or value are dropped, so they do not survive a
                // round trip through the cache.
                if (header != null && !StringUtil.isNullOrEmpty(header.name) && !StringUtil.isNullOrEmpty(header.value))
                {
                    // Each header becomes one "name:value" line; for example Content-Type
                    // "text/html" gives "Content-Type:text/html" followed by a newline.
                    sb.append(header.name).append(':').append(header.value);
                    if (i < len)
                        sb.append('\n');
                }
            }

            res = sb.toString();
        }
        return res;
    }

    /**
     * Returns null only for a null string; an empty string gives an empty HttpHeaders, and any
     * exception during parsing keeps the headers already added.
     */
    private static HttpHeaders decodeHeaders(String headersString)
    {
        HttpHeaders httpHeaders = null;
        if (headersString != null)
        {
            try
            {
                httpHeaders = new HttpHeaders();

                int pos = 0;
                int start = 0;
                // Each pass takes one line ending at the newline at pos and moves start past it.
                while ((pos = headersString.indexOf('\n', start)) != -1)
                {
                    // The name ends at the first colon after start, so a value may itself contain
                    // colons; "Date:Mon, 10:00\n" gives name "Date" and value "Mon, 10:00".
                    int idx = headersString.indexOf(':', start);
                    if (idx != -1)
                    {
                        String name = headersString.substring(start, idx);
                        String value = headersString.substring(idx + 1, pos);
                        httpHeaders.addHeader(name, value);
                    }
                    if (pos != -1)
                        start = pos + 1;
                }
                if (start < headersString.length())
                {
                    int idx = headersString.indexOf(start, ':');
                    if (idx != -1)
                    {
                        String name = headersString.substring(start, idx);
                        String value = headersString.substring(idx + 1, pos);
                        httpHeaders.addHeader(name, value);
                    }
                }
            }
            catch (Exception e)
            {}
        }

        return httpHeaders;
    }
}
