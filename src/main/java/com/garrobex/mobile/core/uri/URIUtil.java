package com.garrobex.mobile.core.uri;

public class URIUtil
{
    private static final char URI_DELIMITER = '/';

    /**
     * Inserts '/' only when base lacks a trailing one. A leading '/' in append is kept, so "a/" +
     * "/b" gives "a//b". A null base gives "/" + append.
     */
    public static String appendUriPath(String base, String append)
    {
        StringBuilder uriPath = new StringBuilder(base == null ? "" : base);

        if ((uriPath.length() > 0) && (uriPath.charAt(uriPath.length() - 1) == URI_DELIMITER))
        {
            // base path already ends with the delimiter
            uriPath.append(append);
        }
        else
        {
            // append path with the correct delimiter
            uriPath.append(URI_DELIMITER).append(append);
        }

        return uriPath.toString();
    }

    /**
     * The stubs.server setting (a system property such as http://127.0.0.1:8089): when it is set,
     * its scheme, host and port replace those of the given server URL, and the path and query
     * stay. Unset, the URL stays as written.
     */
    public static String server(String url)
    {
        String server = System.getProperty("stubs.server");
        if (server == null || server.length() == 0 || url == null)
        {
            return url;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        int query = start < 0 ? -1 : url.indexOf('?', start + 3);
        if (query >= 0 && (path < 0 || query < path))
        {
            path = query;
        }
        String rest = start < 0 ? url : (path < 0 ? "" : url.substring(path));
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
    }
}
