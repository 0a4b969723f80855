/*
 * A horizontal, centred row of an indeterminate spinner followed by a text title, used as a
 * placeholder while a list is empty. Callers set the title and show or hide the spinner.
 */
package com.garrobex.mobile.moviefone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Empty-list placeholder of the listings: a title (loading, no result, no network) beside an
 * optional spinner.
 */
public class ProgressView extends LinearLayout
{
	private ProgressBar mProgressBar;
	private TextView mTitle;

	public ProgressView(Context context)
	{
		super(context);
		init(context);
	}

	public ProgressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	/**
	 * Both constructors end here, so views built from code and views inflated from XML get the
	 * same two children, spinner first.
	 */
	private void init(Context context)
	{
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mTitle = new TextView(context);
		// Ten pixels of left padding keep the text off the spinner.
		mTitle.setPadding(10, 0, 0, 0);
		addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitle(String title)
	{
		mTitle.setText(title);
	}

	public String getTitle()
	{
		return mTitle.getText().toString();
	}

	public void showProgress()
	{
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgress()
	{
		// GONE rather than INVISIBLE frees the spinner's space, so the title is centred on its
		// own.
		mProgressBar.setVisibility(View.GONE);
	}
}
