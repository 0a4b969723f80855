/*
 * Collects every video marked as a trailer into a list. startElement opens a new rendition list
 * per video and a BitrateUrl per rendition, reading its bitrate and type attributes, while
 * characters buffers text. endElement stores rendition URLs and the movie and trailer fields, and
 * at each video end adds a Trailer when isTrailer was true. Renditions are sorted by
 * BitrateComparator before being attached, and callers read the result through getTrailerList
 * after parsing.
 */
package com.garrobex.mobile.moviefone.models;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.data.BitrateUrl;
import com.garrobex.mobile.moviefone.data.Trailer;
import com.garrobex.mobile.moviefone.utils.BitrateComparator;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class TrailerResponseHandler. This class is responsible for parsing the
 * http response in which multiple trailers are fetched.
 */
public class TrailerResponseHandler extends DefaultHandler {

	private String mCurrentElementData;
	/**
	 * Trailers in document order; empty when no video had isTrailer true.
	 */
	List<Trailer> mTrailers = new ArrayList<Trailer>();
	private Trailer mTrailer;
	private String mMovieId;
	private ArrayList<BitrateUrl> mBitrateUrlList;
	private BitrateUrl mBitrateUrl;
	/**
	 * Reset at each video start and set only by isTrailer text equal to true in any case.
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
					// A missing or empty bitrate becomes -1; non-numeric text makes parseInt throw
					// NumberFormatException.
					if (!StringUtil.isNullOrEmpty(bitrate))
						mBitrateUrl.mBitrate = Integer.parseInt(bitrate);
					else
						mBitrateUrl.mBitrate = -1;					
				} else if (attributes.getLocalName(i).equalsIgnoreCase("type")) {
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
				// Each Trailer owns its video's list, because the next video start assigns a fresh
				// ArrayList.
				Collections.sort(mBitrateUrlList, new BitrateComparator());
				mTrailer.mBitrateUrls = mBitrateUrlList;
				// Taken from the most recent movieTitle, movieId, title, caption and posterUrl
				// elements ended so far, as these fields are not cleared per video.
				mTrailer.mTitle = mTitle;
				mTrailer.mMovieId = mMovieId;
				mTrailer.mTrailerTitle = mTrailerTitle;
				mTrailer.mTrailerNote = mTrailerNote;
				mTrailer.mPosterUrl = mPosterUrl;
				mTrailers.add(mTrailer);
			}
		} else if (localName.equalsIgnoreCase("rendition")) {
			mBitrateUrl.mUrl = mCurrentElementData;
			// A rendition whose URL the helper rejects is discarded rather than added.
			if (Utils.isAcceptableTrailerUrl(mBitrateUrl.mUrl))
				mBitrateUrlList.add(mBitrateUrl);
			else
				mBitrateUrl = null;
		} else if (localName.equalsIgnoreCase("movieTitle")) {
			mTitle = mCurrentElementData;
		} else if (localName.equalsIgnoreCase("movieId")) {
			mMovieId = mCurrentElementData;
		} else if (localName.equalsIgnoreCase("title")) {
			// Only elements named title in any case set this; movieTitle is matched separately, so
			// the two never overwrite each other.
			mTrailerTitle = mCurrentElementData;
		} else if (localName.equalsIgnoreCase("caption")) {
			mTrailerNote = mCurrentElementData;
		} else if (localName.equalsIgnoreCase("posterUrl")) {
			mPosterUrl = mCurrentElementData;
		}
	}

	public List<Trailer> getTrailerList() {
		return mTrailers;
	}
}
