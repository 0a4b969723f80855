/*
 * Shows one news article in a WebView, looking it up in the shared manager by the list position
 * passed as an intent extra. onCreate inflates the layout, reads the position and calls setupView,
 * which loads the rewritten HTML only when the item and its full text exist. processHtml strips
 * embedded objects, forms and several attributes, wraps images in centered blocks, and prepends a
 * title and date-and-author header.
 */
package com.garrobex.mobile.moviefone.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.NewsData;
import com.garrobex.mobile.moviefone.utils.Utils;

public class NewsDetailView extends BaseActivity
{
	/**
	 * The extra stored under this key is an int list position, written by NewsListing when a row
	 * is clicked.
	 */
	public static final String NEWS_URL = "com.garrobex.mobile.moviefone.ui.NewsDetailView.newsID";

	private ViewGroup mMainView;

	private LayoutInflater mInflater;

	private WebView mWebView;

	private NewsData mNews;

	private int mNewsIdx;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		mMainView = (ViewGroup) mInflater.inflate(R.layout.newsdetail, null);
		mWebView = (WebView) mMainView.findViewById(R.id.webkit);
		setContentView(mMainView);
		Bundle extra = getIntent().getExtras();
		// Without extras setupView is never called, mNews stays null and the WebView stays empty.
		if (extra != null)
		{
			mNewsIdx = extra.getInt(NEWS_URL);
			mNews = Globals.getMovieFoneManager().getNewsDetail(mNewsIdx);
			setupView();
		}
	}

	public void setupView()
	{
		if (mNews != null)
		{
			String htmldata = mNews.mFullArticleText;
			if (!StringUtil.isNullOrEmpty(htmldata))
			{
				mWebView.loadDataWithBaseURL(null, processHtml(htmldata), "text/html", "utf-8", null);
			}
		}

	}

	private String processHtml(String html)
	{
		// These patterns match reluctantly and without DOTALL, so they only remove elements whose
		// opening and closing tags sit on the same line.
		String s = html.replaceAll("<object.*?</object>", "");
		s = s.replaceAll("<form.*?</form>", "");
		s = s.replaceAll("class=\".*?\"", "");
		s = s.replaceAll("align=\".*?\"", "align=\"center\"");
		s = s.replaceAll("hspace=\".*?\"", "hspace=\"0\"");
		s = s.replaceAll("border=\".*?\"", "");
		// Every img gets an opening center tag; the next line closes it after the quote, space and
		// slash that end a self-closed tag.
		s = s.replaceAll("<img", "<center><img");
		s = s.replaceAll("\" />", "\" /><br/></center>");

		// The header is added after the rewrites, so its markup is untouched by them; the title
		// goes in as raw HTML.
		s = "<strong><font size=\"4\">" + mNews.mTitle + "</font></strong><br /><font size=\"2\"><font color=\"#818181\">"
				+ Utils.getTimeStampInNewsDetail(mNews.mDate) + " by " + mNews.mCreator + "</font></font>" + s;

		return s;
	}
}
