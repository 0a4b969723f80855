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
}
