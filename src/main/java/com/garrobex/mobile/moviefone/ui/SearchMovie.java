/*
 * Movie search screen that flips between a search input with up to ten recent terms and a
 * MovieListing of results. A term comes from the text field (Enter, D-pad center or the Go button)
 * or from a tapped history row. searchMovieHelper records the term, clears the results, switches
 * to the result page and asks the shared manager to search. A listener on the shared event bus
 * handles the outcome: no match returns to the input with a dialog, and a non-empty result saves
 * the term to a history kept newest first in a private file, one term per line.
 */
package com.garrobex.mobile.moviefone.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.EventListener;
import com.garrobex.mobile.moviefone.models.EventManager;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;
import com.garrobex.mobile.moviefone.models.MovieTheaterResponseHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

public class SearchMovie extends BaseActivity
{
	private ListView mSearchTermList;

	/**
	 * Holds at most ten terms, newest at index 0; the history adapter wraps this same list, so
	 * changes show after notifyDataSetChanged.
	 */
	private ArrayList<String> mRecentSearchList = new ArrayList<String>(10);

	private EditText mSearchTermInput;

	private Button mGoButton;

	private MovieListing mMovieList;

	private ViewFlipper mViewFlipper;

	private int mCurrentState;

	private String mCurrentSearchTerm;

	private static final int SHOW_MOVIE_SEARCH_INPUT = 0;

	private static final int SHOW_MOVIE_SEARCH_RESULT = 1;

	private static final String SEARCH_HISTORY = "com.garrobex.moviefone.search.history";

	private EventListener<MovieFoneEvent> mEventListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A missing history file makes openFileInput throw; the catch ignores this and leaves the
		// list empty.
		try
		{
			// read in the recently search items
			InputStream is = openFileInput(SEARCH_HISTORY);
			if (is != null)
			{
				mRecentSearchList.clear();
				InputStreamReader isReader = new InputStreamReader(is);
				BufferedReader buffReader = new BufferedReader(isReader);
				String str;
				// Each line becomes one term in file order, so the first line is the newest
				// search.
				while ((str = buffReader.readLine()) != null)
					mRecentSearchList.add(str);
				is.close();
			}

		}
		catch (Exception e)
		{
			// do nothing
		}

		setContentView(R.layout.movie_search);
		mViewFlipper = (ViewFlipper) findViewById(R.id.moviesearchflipper);

		mSearchTermList = (ListView) findViewById(R.id.MovieSearchTermList);
		mSearchTermList.setAdapter(new ArrayAdapter<String>(this, R.layout.locationrow, R.id.Title, mRecentSearchList));
		mSearchTermList.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				if (position < mRecentSearchList.size())
				{
					searchMovieHelper(mRecentSearchList.get(position));
				}
			}
		});

		mSearchTermInput = (EditText) findViewById(R.id.MovieSearchTermInput);
		mSearchTermInput.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Acting only on key-up keeps one press from searching twice; returning false
				// leaves the key to the EditText's normal handling.
				if (event.getAction() == KeyEvent.ACTION_UP)
				{
					switch (keyCode)
					{
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							doSearch();
							break;
						default:
							break;
					}
				}
				return false;
			}
		});

		mGoButton = (Button) findViewById(R.id.MovieSearchGoButton);
		mGoButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doSearch();
			}
		});

		mMovieList = (MovieListing) findViewById(R.id.movielist);
		mMovieList.init(3);

		mEventListener = new EventListener<MovieFoneEvent>()
		{
			public boolean onEvent(com.garrobex.mobile.moviefone.events.MovieFoneEvent ev)
			{
				// no match: go back to the search input and show the error dialog
				if (ev.getType().equals("No match Movie found"))
				{
					showSearchInput();
					showDialog(NO_MOVIE_DIALOG);
					mMovieList.clearEmptyView();
				}
					
				if (ev.getType().equalsIgnoreCase("searchmovieResponse"))
				{
					MovieTheaterResponseHandler mtr = (MovieTheaterResponseHandler) ev.getResponseHandler();

					// Only a non-empty movie list counts as a hit; an empty or missing list shows
					// the no-result text and the term is not saved.
					if (mtr != null && mtr.getMovieList() != null && !mtr.getMovieList().isEmpty())
					{
						saveSearchTerm();
						mMovieList.clearEmptyView();
					}
					else
					{
						mMovieList.showEmptyView(getResources().getString(R.string.noResultFound), false);
					}
				}
				return false;
			}
		};

		EventManager evtManager = Globals.getEventManager();
		if (evtManager != null)
			evtManager.addEventListener(mEventListener);

		// Starts on the input page; onRestoreInstanceState may switch to the results page
		// afterwards.
		showSearchInput();
	}

	private void showSearchInput()
	{
		mCurrentState = SHOW_MOVIE_SEARCH_INPUT;
		if (mViewFlipper != null)
			mViewFlipper.setDisplayedChild(SHOW_MOVIE_SEARCH_INPUT);
	}

	private void showSearchResult()
	{
		mCurrentState = SHOW_MOVIE_SEARCH_RESULT;
		// hide the IME
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchTermInput.getWindowToken(), 0);
		if (mMovieList != null)
		{
			// For example, searching "alien" gives the header "Search Result: alien".
			String headerStr = "Search Result: " + mCurrentSearchTerm;
			mMovieList.showPresetStringHeader(headerStr);
		}

		if (mViewFlipper != null)
			mViewFlipper.setDisplayedChild(SHOW_MOVIE_SEARCH_RESULT);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventManager evtManager = Globals.getEventManager();
		// Removing the listener stops the shared bus from calling into this finished activity.
		if (evtManager != null && mEventListener != null)
			evtManager.removeEventListener(mEventListener);

		if (mMovieList != null)
			mMovieList.onDestroy();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// restore the state of the UI
		mCurrentState = savedInstanceState.getInt("CurrentState");
		mCurrentSearchTerm = savedInstanceState.getString("CurrentSearchTerm");
		if (mCurrentState == SHOW_MOVIE_SEARCH_INPUT)
			showSearchInput();
		else if (mCurrentState == SHOW_MOVIE_SEARCH_RESULT) showSearchResult();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("CurrentState", mCurrentState);
		outState.putString("CurrentSearchTerm", mCurrentSearchTerm);
		super.onSaveInstanceState(outState);
	}

	private void searchMovieHelper(String searchTermStr)
	{
		MovieFoneManager mfManager = Globals.getMovieFoneManager();
		if (mfManager != null)
		{
			// setup the state before sending request.
			mCurrentSearchTerm = searchTermStr;
			mfManager.setCurrentSearchTerm(searchTermStr);

			// we always clear the list
			if (mMovieList != null)
				mMovieList.clearList();

			// Offline, the results are already cleared but the page does not change; only the
			// dialog appears.
			if (!Globals.isConnected()) showDialog(NO_NETWORK_DIALOG);
			else
			{
				showSearchResult();
				mMovieList.showEmptyView(getResources().getString(R.string.searching_please_wait), true);
				mfManager.searchMovie(searchTermStr);
			}
		}

	}

	private void showToast(String text)
	{
		Context context = getApplicationContext();
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void saveSearchTerm()
	{
		// Example: with ten stored terms, a new one drops the entry at index 9 and goes to index
		// 0. An empty or duplicate term changes nothing, so a repeated term keeps its old
		// position.
		if (StringUtil.isNullOrEmpty(mCurrentSearchTerm) || mRecentSearchList.contains(mCurrentSearchTerm))
			return;
		else if (mRecentSearchList.size() < 10) mRecentSearchList.add(0, mCurrentSearchTerm);
		else if (mRecentSearchList.size() == 10)
		{
			mRecentSearchList.remove(9);
			mRecentSearchList.add(0, mCurrentSearchTerm);
		}
		else
			return;
		((ArrayAdapter<?>) mSearchTermList.getAdapter()).notifyDataSetChanged();
		// The file is deleted and rewritten in full, newest first, matching the order in which
		// onCreate reads it back.
		deleteFile(SEARCH_HISTORY);
		try
		{
			// Mode 0 is Context.MODE_PRIVATE.
			OutputStreamWriter osWriter = new OutputStreamWriter(openFileOutput(SEARCH_HISTORY, 0));
			PrintWriter pWriter = new PrintWriter(osWriter);
			for (String str : mRecentSearchList)
				pWriter.println(str);
			osWriter.close();
		}
		catch (Exception e)
		{

		}
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Child 0 is the input page, and the clear-history item is offered only there.
		if (mViewFlipper.getDisplayedChild() == 0)
		{
			MenuItem item = menu.add(getResources().getString(R.string.menu_clear_searches));
			item.setIcon(android.R.drawable.ic_menu_delete);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// the menu item is added without an id, so match it by its title
		Resources r = getResources();
		// The item was added without an id, so it is matched by its title.
		if (item.getTitle().equals(r.getString(R.string.menu_clear_searches)))
		{
			if (mRecentSearchList != null)
			{
				// Clearing deletes the file, empties the list and attaches a new adapter over that
				// same emptied list.
				deleteFile(SEARCH_HISTORY);
				mRecentSearchList.clear();
				mSearchTermList.setAdapter(new ArrayAdapter<String>(this, R.layout.locationrow, R.id.Title,
						mRecentSearchList));
				mSearchTermList.invalidate();
			}
		}
		return true;
	}

	private void doSearch()
	{
		String searchTermStr = mSearchTermInput.getText().toString();
		// Trimming turns input of only spaces into an empty string, which brings up the toast
		// instead of a search.
		if (!StringUtil.isNullOrEmpty(searchTermStr)) searchTermStr = searchTermStr.trim();

		if (!StringUtil.isNullOrEmpty(searchTermStr))
		{
			searchMovieHelper(searchTermStr);
		}
		else
			showToast(getResources().getString(R.string.enterValidSearchStr));
	}
}
