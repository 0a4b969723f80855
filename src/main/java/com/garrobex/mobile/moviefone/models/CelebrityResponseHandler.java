/*
 * SAX handler that builds one CelebrityData from an XML response: name, birth date, image,
 * biography and one CompactMovieData per movie element. Element text is buffered between
 * startElement and endElement, and endElement routes it by tag name, compared case-insensitively.
 * The celebrity id comes from a query element and is copied into the CelebrityData when the
 * celebrity element starts, so the query must come before it in the document.
 */
package com.garrobex.mobile.moviefone.models;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.data.CelebrityData;
import com.garrobex.mobile.moviefone.data.CompactMovieData;
import com.garrobex.mobile.moviefone.utils.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CelebrityResponseHandler extends DefaultHandler {

    private CelebrityData mCelebrityData;
    private String mCurrentElementData;
    private CompactMovieData mTempMovieData;
    private String mCelebrityId;

    public CelebrityResponseHandler() {
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
        // Reset on every start tag, so the buffer holds only the text seen since the most recent
        // element began.
        mCurrentElementData = "";

        if (localName.equalsIgnoreCase("celebrity")) {
            mCelebrityData = new CelebrityData();
            mCelebrityData.setId(mCelebrityId);
        }

        if (localName.equalsIgnoreCase("movie")) {
            mTempMovieData = new CompactMovieData();
        }
    }

    /**
     * Characters inbetween tags are collected in this method
     */
    public void characters(char ch[], int start, int length) throws SAXException
    {
        // SAX may split one text node across several calls, so the chunks are appended rather than
        // assigned.
        mCurrentElementData += new String(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (localName.equalsIgnoreCase("movie")) {
            mCelebrityData.addMovie(mTempMovieData);
            return;
        }

        // A title is stored only once a movie element has started; before that mTempMovieData is
        // null.
        if (localName.equalsIgnoreCase("title")) {
        	if (mTempMovieData!=null)
        		mTempMovieData.mTitle = mCurrentElementData;
            return;
        }
        
        if (localName.equalsIgnoreCase("movieId")) {
        	mTempMovieData.mId = mCurrentElementData;
            return;
        }
        
        if (localName.equalsIgnoreCase("productionYear")) {
        	mTempMovieData.mProdYear = mCurrentElementData;
            return;
        }
        
        if (localName.equalsIgnoreCase("image")) {
        	mCelebrityData.setImageUrl(mCurrentElementData);
            return;
        }
        
        if (localName.equalsIgnoreCase("bio")) {
        	String biography = mCurrentElementData;
        
            // Italic, bold and underline tags in either case are removed after entity conversion;
            // an empty result leaves the bio unset.
            biography = Utils.convertEntities(biography);
        	String[] entityList = {"<i>","<I>","</i>","</I>",
                    "<b>","<B>","</b>","</B>",
                    "<u>","<U>","</u>","</U>"};
        	biography = Utils.replaceSubstrings(biography, entityList, "");
        	if (!StringUtil.isNullOrEmpty(biography))
        		mCelebrityData.setBio(biography.trim());
            return;
        }
        
        if (localName.equalsIgnoreCase("birthDate")) {
        	mCelebrityData.setBirthDate(mCurrentElementData);
            return;
        }
        
        if (localName.equalsIgnoreCase("name")) {
        	mCelebrityData.setName(mCurrentElementData);
            return;
        }
        
        // extract id from "query" ("id=<value>")
        if (localName.equalsIgnoreCase("query")) {
        	String idKeyValue = mCurrentElementData;
        	if (!StringUtil.isNullOrEmpty(idKeyValue)) {
        		// Example: "id=1234" splits to ["id", "1234"] and sets mCelebrityId to 1234; text
        		// without '=' or with another key leaves the previous id unchanged.
        		String[] elements = idKeyValue.split("=");
        		if (elements.length>1 && elements[0].equalsIgnoreCase("id")) {
        			String id = elements[1];
        			if (!StringUtil.isNullOrEmpty(id))
        				mCelebrityId = id;
        		}
        	}
        }
    }
    
    public CelebrityData getCelebrityData() {
        return mCelebrityData;
    }
    
}
