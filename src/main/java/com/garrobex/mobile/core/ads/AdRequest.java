package com.garrobex.mobile.core.ads;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The parser and handlers are static, so every request shares them. Parses running at the same
 * time would mix their state.
 */
public class AdRequest
{
	//----------------------------------------------------------------------------------------------
	// Private Members
	//----------------------------------------------------------------------------------------------
	private static Random mRandom = null;

	//----------------------------------------------------------------------------------------------
	private static HTMLAdContentHandler mHTMLHandler = new HTMLAdContentHandler();
	private static SAXParser mHTMLParser = createHTMLParser();

	private static SAXParser createHTMLParser()
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newSAXParser();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	

	/**
	 * Records the href of the first anchor that contains an img, and that img's src.
	 */
	static class HTMLAdContentHandler extends DefaultHandler 
	{
	    private String mFirstImageAnchorHref;			
	    private String mFirstImageAnchorImageUrl;

	    private boolean alreadyFoundFirstImageAnchor() {
	    	if(mFirstImageAnchorHref!=null && mFirstImageAnchorImageUrl!=null){
	    		//we have found our first anchor + img in the html content. Don't look any further
				return true;			
	    	}
	    	return false;
	    }

		@Override
		public void startElement(String uri, String localName, String qName,
											Attributes atts)  		{
			if ("a".equalsIgnoreCase(localName)) { //start reading the anchor href the first time you see it in the html, only if we haven't already found one
				if(atts!=null && !alreadyFoundFirstImageAnchor()) {
					mFirstImageAnchorHref = atts.getValue("href");
				}							
			}
			else if("img".equalsIgnoreCase(localName)) {
				// An img counts only while an anchor href is held. An img before any anchor, or
				// after an image-less anchor has closed, is ignored.
				if(mFirstImageAnchorHref!=null) { //we alread have an anchor-href, this is our imageUrl
					if(atts!=null && !alreadyFoundFirstImageAnchor()) { //not read yet, read now. That way we don't read follow on images, just the first one					
						mFirstImageAnchorImageUrl = atts.getValue("src");
					}
				}
			}				
		}		

		@Override
		public void endElement(String uri, String localName, String qName) {
			if("a".equalsIgnoreCase(localName)) {
				// For example, <a href="x">text</a><a href="y"><img src="z"/></a> yields href "y"
				// and image "z": the first anchor is discarded here.
				if(!this.alreadyFoundFirstImageAnchor()) {//we got to the end of an anchor tag, and we have not found our first yet. Leave all null on this
					//reset
					mFirstImageAnchorHref=null;
					mFirstImageAnchorImageUrl = null;
				}
			}
		}
		
		public String getHref() {
			return mFirstImageAnchorHref;
		}
		
		public String getImageUrl() {
			return mFirstImageAnchorImageUrl;
		}

		public void reset() {
			mFirstImageAnchorHref=null;
			mFirstImageAnchorImageUrl = null;
		}
		
	}


	/**
	 * This is the content handler for the XML returned from the ad server.
	 */
	static class AdCallResponseHandler extends DefaultHandler
	{	
	    private String mCurrent3rdPartyUrl;
	    private boolean mHasProblem=false;
	    private AdData mCurrentAd;
	    private Vector<AdData> mAdVector = new Vector<AdData>();

	  
	    private String mCurrentElementName;
	    private String mCurrentAnchorHref;
	    private String mCurrentAnchorImgUrl;
	    private String mCurrentTrackUrl;

		@Override
		public void startElement(String uri, String localName, String qName,
											Attributes atts)
		{
			mCurrentElementName = localName;
			if ("problem".equalsIgnoreCase(localName))
				mHasProblem = true;
			else if ("ad".equalsIgnoreCase(localName) == true)
			{
				mCurrentAd = new AdData();

				// Read in attributes if everything is still nominal
				if (atts != null)
				{
					mCurrentAd.uid = atts.getValue("uid");
					mCurrentAd.expires = atts.getValue("expires");
				}
				mCurrentAnchorHref = null;
				mCurrentAnchorImgUrl = null;
			}
			else if ("media".equalsIgnoreCase(localName))
			{
				String type = atts.getValue("type");
				String id = atts.getValue("id");

				if (type != null && id != null && "img".equalsIgnoreCase(type))
				{
					
					if(id.toLowerCase().equals("img3p")) { //third Party Url
						mCurrent3rdPartyUrl = atts.getValue("src");
					}
					else if(id.toLowerCase().equals("img1")) { // this is the ad Url
						mCurrentAnchorImgUrl = atts.getValue("src");
					}
					else if(id.toLowerCase().equals("track")) {
						mCurrentTrackUrl = atts.getValue("src");	
					}
				}
			}
			else if ("transfer".equalsIgnoreCase(localName))
			{
				// The first transfer element inside an ad supplies the href; later ones are
				// ignored.
				if ( mCurrentAnchorHref == null)
				{
					mCurrentAnchorHref = atts.getValue("resource");
				}

			}
		}		

		@Override
		public void characters (char[] ch, int start, int length) throws SAXException 
		{	
			  // Text outside an ad element is ignored.
			  if(mCurrentAd != null)
			  {
			      if ("session-id".equalsIgnoreCase(mCurrentElementName))
			    	  mCurrentAd.sessionId = new String(ch,start,length);
			      else if ("markup-content".equalsIgnoreCase(mCurrentElementName))
			      {
			    		if(mHTMLParser != null && mHTMLHandler != null && mCurrentAd != null) 
			    		{

			    			// Only a closing tag is appended, so the markup must open the matching
			    			// element itself for the parse to succeed.
			    			String adContentHTMLString = new String(ch,start,length)+"</x>";//parsing requires a <x> enclosing the html

			    			try
			    			{
			    				InputStream is = new ByteArrayInputStream(adContentHTMLString.getBytes("UTF-8"));
			    				// Clears the previous ad's anchor so it cannot carry over into
			    				// this one.
			    				mHTMLHandler.reset();
			    				mHTMLParser.parse(is, mHTMLHandler);
			    				// These values are replaced when the ad element closes, by any
			    				// img1 and transfer values that were found.
			    				mCurrentAd.href = mHTMLHandler.getHref();
			    				mCurrentAd.imgUrl = mHTMLHandler.getImageUrl();
			    			}
			    			catch(Exception e)
			    			{

			    			}
			    		}
			      }
			  }
		}

		@Override
		public void endElement(String uri, String localName, String qName)
		{		
			// An ad is recorded only when its end tag is reached. An unterminated ad is never
			// added.
			if ("ad".equalsIgnoreCase(localName))
			{
				if (mAdVector != null && mCurrentAd != null)
				{
					if (mCurrentAnchorImgUrl != null)
						mCurrentAd.imgUrl = mCurrentAnchorImgUrl;
					if (mCurrentAnchorHref != null)
						mCurrentAd.href = mCurrentAnchorHref;
					mCurrentAd.thirdPartyTrackUrl = mCurrent3rdPartyUrl;
					mCurrentAd.trackUrl = mCurrentTrackUrl;
					mAdVector.addElement(mCurrentAd);
				}
				mCurrentAd = null;
				mCurrentAnchorHref = null;
				mCurrentAnchorImgUrl = null;
				mCurrent3rdPartyUrl = null;
				mCurrentTrackUrl = null;
			}
		}

		public boolean hasProblem()
		{
			return mHasProblem;
		}

		public void reset()
		{			
			mHasProblem = false;
			mCurrentElementName = null;
			mCurrentAd = null;
			// The vector is emptied rather than replaced, so the handler can be reused across
			// responses.
			if (mAdVector != null && mAdVector.size() > 0)
				mAdVector.removeAllElements();
			mCurrentAnchorHref = null;
			mCurrentAnchorImgUrl = null;
			mCurrent3rdPartyUrl = null;
			mCurrentTrackUrl = null;
		}

		/**
		 * Returns the first parsed ad.
		 * @return the first ad, or null if none was parsed
		 */
		public AdData getFirstAd()
		{
			// Only the first ad of a response is returned; any further parsed ads are ignored.
			AdData res = null;
			if (mAdVector != null && mAdVector.size() > 0)
			{
				Object obj = mAdVector.elementAt(0);
				if (obj != null && obj instanceof AdData)
					res = (AdData) obj;
			}
			return res;
		}
	}
	
	//----------------------------------------------------------------------------------------------
	// Ctor
	//----------------------------------------------------------------------------------------------
	public AdRequest( String baseURL, String pubID, String adSpaceID, String format, String adSize )
	{
		// Create the shared random number generator once
		if (mRandom == null)
			mRandom = new Random();
	}


}
