/*
 * Public-field record of one news item and its full article.
 */
package com.garrobex.mobile.moviefone.data;

public class NewsData
{
	public String   mTitle;
	public String   mCreator;
	public String   mDate;
	public String   mThumbnail;
	public String   mFullArticleUrl;
	public String   mFullArticleText;
}
