/*
 * Builds one NewsData per item element and appends it to mNewslist at the item's end tag. The
 * item's title, link, date, description, creator and thumbnail text are copied into it, with text
 * buffered per element by characters and reset at each start tag.
 */
package com.garrobex.mobile.moviefone.models;

import com.garrobex.mobile.moviefone.data.NewsData;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class NewsResponseHandler. This class is responsible for reading the
 * response xml in which different news items are fetched.
 * 
 */
public class NewsResponseHandler extends DefaultHandler {

	private String			  mCurrentElementData;
	private NewsData	mNewsContainer;
	List<NewsData>	  mNewslist	  = new ArrayList<NewsData>();
	/**
	 * Stays false until the first item starts, so channel-level elements that come before any
	 * item, such as a feed title, are ignored.
	 */
	boolean			  mReadingData	= false;

	public void extractText(String htmlText) {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	        throws SAXException {
		mCurrentElementData = new String();

		if (localName.equalsIgnoreCase("item")) {
			mReadingData = true;
			mNewsContainer = new NewsData();
		}

	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		mCurrentElementData += new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (mReadingData) {
			if (localName.equalsIgnoreCase("item")) {
				mNewslist.add(mNewsContainer);
			}
			else if (localName.equalsIgnoreCase("title")) {
				mNewsContainer.mTitle = mCurrentElementData;
			}
			else if (localName.equalsIgnoreCase("link")) {
				mNewsContainer.mFullArticleUrl = mCurrentElementData;
			}
			else if (localName.equalsIgnoreCase("date")) {
				mNewsContainer.mDate = mCurrentElementData;
			}
			else if (localName.equalsIgnoreCase("description")) {
				mNewsContainer.mFullArticleText = mCurrentElementData;
			}
			else if (localName.equalsIgnoreCase("creator")) {
				// Matching uses localName, so with a namespace-aware parser a prefixed element
				// matches by its local part alone.
				mNewsContainer.mCreator = mCurrentElementData;
			}

			else if (localName.equalsIgnoreCase("thumbnail")) {
				mNewsContainer.mThumbnail = mCurrentElementData;
			}
		}
	}

	public List<NewsData> getNewsList() {
		return mNewslist;
	}

}
