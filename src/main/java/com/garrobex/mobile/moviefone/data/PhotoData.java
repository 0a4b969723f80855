/*
 * Public-field record of one photo's link, source, id and caption.
 */
package com.garrobex.mobile.moviefone.data;

public class PhotoData
{
	public String   mLinkUrl;
	public String   mSource;
	public String   mId;
	public String   mCaption;

	public PhotoData()
	{}
}
