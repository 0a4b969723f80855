/*
 * Builds the news tab: a list backed by NewsAdapter, plus a progress view that shows loading or
 * error text while the list is empty. init must run before the other methods, since it looks up
 * the manager and event bus, registers the listener and inflates the layout; onDestroy unregisters
 * the listener. onDisplay and fetchData ask the manager for news unless cached news is still fresh
 * or a request is already pending. The listener handles the manager's result events by refreshing
 * the adapter, recording the refresh time and hiding the progress view.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrobex.mobile.core.ads.AdFactory;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.EventListener;
import com.garrobex.mobile.moviefone.models.EventManager;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;
import com.garrobex.mobile.moviefone.utils.Utils;

/**
 * UI element for the news list.
 */
public class NewsListing extends LinearLayout
{
	private MovieFoneManager mMovieFoneManager;

	private EventManager mEventManager;

	private ListView mNewsListView;

	private ProgressView mProgressView;

	private NewsAdapter mNewsAdapter;

	/**
	 * Set when a request is sent and cleared by either result event; while it is set, fetchData
	 * sends no further request.
	 */
	private boolean mIsRefreshingList = false;

	/**
	 * Stays 0 until the first successful load; Utils.isDataExpired checks it to decide whether to
	 * refetch.
	 */
	private long mLastDataRefresh = 0;

	private Context mContext;

	public long getLastRefresh()
	{
		return mLastDataRefresh;
	}

	public void setLastRefresh(long lastRefresh)
	{
		mLastDataRefresh = lastRefresh;
	}

	public NewsListing(Context context)
	{
		super(context);
		mContext = context;
	}

	public NewsListing(Context context, AttributeSet attr)
	{
		super(context, attr);
		mContext = context;
	}

	public void onDestroy()
	{
		mEventManager.removeEventListener(mMovieEventListener);
	}

	public void init()
	{
		mMovieFoneManager = Globals.getMovieFoneManager();
		mEventManager = Globals.getEventManager();

		mEventManager.addEventListener(mMovieEventListener);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.news_listview, this);
		mNewsListView = (ListView) v.findViewById(R.id.news_listview);
		mProgressView = (ProgressView) findViewById(R.id.progress_view);

		// The context must be an Activity, because the cast fails otherwise and NewsAdapter takes
		// its LayoutInflater from it.
		mNewsAdapter = new NewsAdapter((Activity) mContext);
		mNewsListView.setAdapter(mNewsAdapter);
		mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				MoviefoneApplication.pageview("PageView: Show news detail page");
				Intent newsDetail = new Intent(mContext, NewsDetailView.class);
				// Passes the row position, which NewsDetailView uses as an index into the
				// manager's news.
				newsDetail.putExtra(NewsDetailView.NEWS_URL, position);
				mContext.startActivity(newsDetail);
			}
		});
		// When hosted in a SimpleTabView, focus can move up from the list to the tab bar.
		if (mContext instanceof SimpleTabView)
			mNewsListView.setNextFocusUpId(((SimpleTabView) mContext).getTabWidget().getId());
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
		((Activity) mContext).getMenuInflater().inflate(R.menu.menu_trailerlist, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		Utils.processCommonMenuActions(mContext, item.getItemId());
		return true;
	}

	public void onResume()
	{

	}

	public void onDisplay()
	{
		MoviefoneApplication.pageview("PageView: Show 'News' tab");
		if (!Globals.isConnected())
		{
			// Offline with cached news, the old list stays visible and no message is shown.
			if (!mMovieFoneManager.hasNews())
				showEmptyView(getResources().getString(R.string.NO_NETWORK_CONNECTION_AVAILABLE), false);
		}
		else
		{
			fetchData(true);
		}
	}

	public void fetchData(boolean pageview)
	{
		// Example: cached news that has expired, with no request pending, falls to the else branch
		// and sends a new request; fresh cached news only counts an ad page view, and only when
		// pageview is true.
		if ((mMovieFoneManager.hasNews() && !Utils.isDataExpired(mLastDataRefresh)) || mIsRefreshingList)
		{
			if (pageview)
				AdFactory.INSTANCE.get("news_controller").pageView();
		}
		else
		{
			mIsRefreshingList = true;
			// With stale cached news the old rows stay on screen during the reload; the loading
			// message appears only when the manager has nothing.
			if (!mMovieFoneManager.hasNews())
				showEmptyView(getResources().getString(R.string.loading_please_wait), true);

			mMovieFoneManager.requestNews();
		}
	}

	public void clearList()
	{
		if (mNewsAdapter != null)
		{
			mNewsAdapter.clearList();
			mNewsListView.invalidate();
		}
	}

	private EventListener<MovieFoneEvent> mMovieEventListener = new EventListener<MovieFoneEvent>()
	{
		public boolean onEvent(com.garrobex.mobile.moviefone.events.MovieFoneEvent ev)
		{

			// Clearing the pending flag on failure lets the next fetchData retry; the message
			// shows only if the list is empty.
			if (ev.getType().equalsIgnoreCase("No News found"))
			{
				showEmptyView(getResources().getString(R.string.unable_to_fetch_data), false);
				mIsRefreshingList = false;
			}

			if (ev.getType().equals("getNewsData"))
			{
				mIsRefreshingList = false;
				clearEmptyView();
				mLastDataRefresh = Utils.getDateInMilliseconds();
				mNewsAdapter.refreshlist();
				mNewsListView.invalidate();
				// only count the page view while the news tab is active
				if (4 == Globals.getActiveTab())
					AdFactory.INSTANCE.get("news_controller").pageView();
			}

			return false;
		}
	};

	private void showEmptyView(String textToShow, boolean showProgress)
	{
		// Text appears only when the adapter has no rows, so a failed refresh leaves the existing
		// news visible.
		if (mProgressView != null && mNewsAdapter.getCount() == 0)
		{
			mProgressView.setVisibility(View.VISIBLE);
			mProgressView.setTitle(textToShow);
			if (showProgress)
			{
				mProgressView.showProgress();
			}
			else
			{
				mProgressView.hideProgress();
			}
		}

	}

	private void clearEmptyView()
	{
		if (mProgressView != null && mProgressView.getVisibility() == View.VISIBLE)
		{
			mProgressView.setVisibility(View.GONE);
		}
	}
}
