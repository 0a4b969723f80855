/*
 * Builds one CelebrityPhotoData from a photo feed. The first photo start tag creates it with the
 * ID taken so far from a query element. Each photo start then opens a PhotoData that source,
 * caption and link text fill, and each photo end adds it.
 */
package com.garrobex.mobile.moviefone.models;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.data.CelebrityPhotoData;
import com.garrobex.mobile.moviefone.data.PhotoData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class PhotoResponseHandler. This class is responsible for parsing the
 * http response in which celebrity photo metadata is fetched.
 */
public class PhotoResponseHandler extends DefaultHandler {

	private CelebrityPhotoData mCelebrityPhotoData;
	private String mCurrentElementData;
	private PhotoData mTempPhotoData;
	private String mId;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		mCurrentElementData = new String();

		if (localName.equalsIgnoreCase("photo")) {
			// Created once, at the first photo, so the query element must end before that point
			// for its ID to be used; a later query only changes mId.
			if (mCelebrityPhotoData == null) {
				mCelebrityPhotoData = new CelebrityPhotoData();
				mCelebrityPhotoData.setId(mId);
			}
			mTempPhotoData = new PhotoData();
		}
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		mCurrentElementData += new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.equalsIgnoreCase("photo")) {
			mCelebrityPhotoData.addPhoto(mTempPhotoData);
		} else if (localName.equalsIgnoreCase("source")) {
			mTempPhotoData.mSource = mCurrentElementData;
		} else if (localName.equalsIgnoreCase("caption")) {
			mTempPhotoData.mCaption = mCurrentElementData;
		} else if (localName.equalsIgnoreCase("link")) {
			// Checked because a link can end before any photo has started, when no PhotoData
			// exists yet.
			if (mTempPhotoData != null) 
				mTempPhotoData.mLinkUrl = mCurrentElementData;
		} else if (localName.equalsIgnoreCase("query")) {
			// The query element carries "id=<value>"; remember the id for the photo data
			String idKeyValue = mCurrentElementData;
			if (!StringUtil.isNullOrEmpty(idKeyValue)) {
				// id=123 splits into id and 123, giving mId 123. id= yields one part, since split
				// drops trailing empty strings, so mId is kept. id=a=b gives a.
				String[] elements = idKeyValue.split("=");
				if (elements.length > 1
						&& elements[0].equalsIgnoreCase("id")) {
					String id = elements[1];
					if (!StringUtil.isNullOrEmpty(id)) {
						mId = id;
					}
				}
			}
		}
	}

	/**
	 * Null when the feed contained no photo element.
	 */
	public CelebrityPhotoData getCelebrityPhotoData() {
		return mCelebrityPhotoData;
	}
}
