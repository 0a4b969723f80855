/*
 * Turns a video feed into at most one Trailer. startElement opens a fresh rendition list per video
 * and a BitrateUrl per rendition, characters buffers text, and endElement fills rendition URLs and
 * the movie and trailer fields. At each video end tag a Trailer is built only if that video's
 * isTrailer text was true, with renditions sorted by BitrateComparator. Each qualifying video
 * replaces the previous Trailer, so getTrailer returns the last one, or null when none qualified.
 */
package com.garrobex.mobile.moviefone.models;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.data.BitrateUrl;
import com.garrobex.mobile.moviefone.data.Trailer;
import com.garrobex.mobile.moviefone.utils.BitrateComparator;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class MovieTrailerResponseHandler. This class is responsible for parsing
 * the http response in which movie trailer data is fetched.
 */
public class MovieTrailerResponseHandler extends DefaultHandler {

	private String mCurrentElementData;
	private Trailer mTrailer;
	private String mMovieId;
	private ArrayList<BitrateUrl> mBitrateUrlList;
	private BitrateUrl mBitrateUrl;
	/**
	 * Reset to false at each video start and set only when isTrailer text equals true in any case,
	 * so a video with no isTrailer element is skipped.
	 */
	private boolean mIsTrailerAvailable;
	private String mTrailerTitle;
	private String mPosterUrl;
	private String mTrailerNote;
	private String mTitle;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		mCurrentElementData = new String();

		if (localName.equalsIgnoreCase("video")) {
			mIsTrailerAvailable = false;
			mBitrateUrlList = new ArrayList<BitrateUrl>();
		} else if (localName.equalsIgnoreCase("rendition")) {
			mBitrateUrl = new BitrateUrl();
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equalsIgnoreCase("bitrate")) {
					String bitrate = attributes.getValue(i);
					// A missing or empty bitrate is stored as -1; non-numeric text makes parseInt
					// throw NumberFormatException.
					if (!StringUtil.isNullOrEmpty(bitrate))
						mBitrateUrl.mBitrate = Integer.parseInt(bitrate);
					else
						mBitrateUrl.mBitrate = -1;
				} else if (attributes.getLocalName(i)
						.equalsIgnoreCase("type")) {
					String type = attributes.getValue(i);
					mBitrateUrl.mType = type;
				}
			}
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
		if (localName.equalsIgnoreCase("isTrailer")) {
			if (mCurrentElementData.equalsIgnoreCase("true")) {
				mIsTrailerAvailable = true;
			}
		} else if (localName.equalsIgnoreCase("video")) {
			if (mIsTrailerAvailable) {
				mTrailer = new Trailer();
				// The Trailer keeps this list object; the next video start assigns a new list
				// rather than clearing this one.
				Collections.sort(mBitrateUrlList, new BitrateComparator());
				mTrailer.mBitrateUrls = mBitrateUrlList;
				// These values come from the most recent movieTitle, movieId, title, caption and
				// posterUrl elements ended so far, since they are not reset per video.
				mTrailer.mTitle = mTitle;
				mTrailer.mMovieId = mMovieId;
				mTrailer.mTrailerTitle = mTrailerTitle;
				mTrailer.mTrailerNote = mTrailerNote;
				mTrailer.mPosterUrl = mPosterUrl;
			}
		} else if (localName.equalsIgnoreCase("rendition")) {
			mBitrateUrl.mUrl = mCurrentElementData;
			// A rendition whose URL the helper rejects is dropped and never reaches the list.
			if (Utils.isAcceptableTrailerUrl(mBitrateUrl.mUrl))
				mBitrateUrlList.add(mBitrateUrl);
			else
				mBitrateUrl = null;
		} else if (localName.equalsIgnoreCase("movieTitle")) {
			mTitle = mCurrentElementData;
		} else if (localName.equalsIgnoreCase("movieId")) {
			mMovieId = mCurrentElementData;
		} else if (localName.equalsIgnoreCase("title")) {
			mTrailerTitle = mCurrentElementData;
		} else if (localName.equalsIgnoreCase("caption")) {
			mTrailerNote = mCurrentElementData;
		} else if (localName.equalsIgnoreCase("posterUrl")) {
			mPosterUrl = mCurrentElementData;
		}

	}

	public Trailer getTrailer() {
		return mTrailer;
	}
}
