/*
 * Shows a celebrity's header, biography, photos and a clickable filmography, taking data from the
 * movie manager's cache or requesting it when missing. onCreate registers two listeners on the
 * shared event manager, builds the list with three header views, then reads the celebrity id from
 * the intent extras and loads data and photos. Replies arrive as events whose type string picks a
 * handling branch, which re-reads the data from the manager and pushes it into the views. A
 * network event retries whatever is still missing, and onDestroy unregisters both listeners.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.core.metrics.MetricsApplication;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.CelebrityData;
import com.garrobex.mobile.moviefone.data.CelebrityPhotoData;
import com.garrobex.mobile.moviefone.data.CompactMovieData;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.events.NetworkEvent;
import com.garrobex.mobile.moviefone.models.EventListener;
import com.garrobex.mobile.moviefone.models.EventManager;
import com.garrobex.mobile.moviefone.models.MovieTheaterResponseHandler;

public class CelebrityInfoActivity extends BaseActivity {

    public static final String BIOGRAPHY = "com.garrobex.mobile.moviefone.ui.CelebrityInfoActivity.biography";
	private CelebrityHeaderView mCelebrityHeaderView;
	private CelebrityBioView mCelebrityBioView;
	private ListView mFilmographyListView;
	private LinearLayout mFilmographyContainer;
	private FilmographyListAdapter mFilmographyListAdapter;	
	private TextView mNoResultView;
	
	private CelebrityData mCelebrityData;
	private CelebrityPhotoData mCelebrityPhotoData;
	private String mCelebrityID;
	/**
	 * Id of the movie whose details were requested after a filmography tap; only a details reply
	 * for this id opens the detail page.
	 */
	private String mRequestedMovieId;
	private EventManager mEventManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.celebrity_info);
		mEventManager = Globals.getEventManager();
		// Both listeners are added before any request is issued below and are removed in
		// onDestroy.
		mEventManager.addEventListener(mMovieEventListener);
		mEventManager.addEventListener(mNetworkEventListener);
		
		createView();
		Bundle extras = getIntent().getExtras();
        // Without extras no id is set, so nothing is loaded and the views stay empty.
        if (extras != null) {
			mCelebrityID = extras.getString("com.garrobex.mobile.moviefone.ui.MovieHeaderView.celebrityId");
			getCelebrityData();
			getCelebrityPhotos();
        }	
	}
	
	EventListener<NetworkEvent> mNetworkEventListener = new EventListener<NetworkEvent>() {
	
		@Override
		public boolean onEvent(NetworkEvent event) {
			
			// Any network event while connected retries loading; fetchData skips data that is
			// already present.
			if(Globals.isConnected()){
				fetchData();
			}	
			return false;
		}	
	};
	
	private EventListener<MovieFoneEvent> mMovieEventListener = new EventListener<MovieFoneEvent>(){

		@Override
		public boolean onEvent(MovieFoneEvent event) {

			String errorText;
			// The not-found types are matched ignoring case, the response types exactly; the empty
			// view only appears if no celebrity data is held yet.
			if(event.getType().equalsIgnoreCase("Celebrity not found")){
				dismissProgressDialog(R.string.loading_please_wait);
				errorText = getResources().getString(R.string.info_not_available);
				showEmptyView(errorText);			
			}else if(event.getType().equals("getcelebrityResponse")){
				dismissProgressDialog(R.string.loading_please_wait);
				clearEmptyView();				
				mCelebrityData = Globals.getMovieFoneManager().getCelebrityData(mCelebrityID);
				updateCelebrityView();
			}else if(event.getType().equalsIgnoreCase("No Photo found")){
				errorText = getResources().getString(R.string.photos_not_available);
				Toast.makeText(CelebrityInfoActivity.this,errorText,Toast.LENGTH_SHORT).show();		
			}else if(event.getType().equals("getphotoResponse")){
				mCelebrityPhotoData = Globals.getMovieFoneManager().getCelebrityPhotoData(mCelebrityID);
				updatePhotoView();
			}else if(event.getType().equalsIgnoreCase("No Movie info found")){
				dismissProgressDialog(R.string.loading_please_wait);
				errorText = getResources().getString(R.string.info_not_available);
				Toast.makeText(CelebrityInfoActivity.this, errorText, Toast.LENGTH_SHORT).show();
			}else if(event.getType().equals("getmovieinfoResponse")){
				dismissProgressDialog(R.string.loading_please_wait);
				MovieTheaterResponseHandler mtrh = (MovieTheaterResponseHandler)event.getResponseHandler();
			    Movie movie = mtrh.getMovie();
			    // The id check ignores details replies for other movies; clearing the id
			    // afterwards stops a repeated reply from opening the page twice.
			    if(movie != null && mRequestedMovieId != null && mRequestedMovieId.equals(movie.mMovieId)) {
			    	mRequestedMovieId = null;
			    	showMovieDetails(movie.mMovieId);
			    }
			}
			
			return false;
		}		
	};
	
	private void createView(){
		mNoResultView = (TextView)findViewById(R.id.celebrity_no_result_view);
		mFilmographyListView = (ListView)findViewById(R.id.film_list);
		mFilmographyListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    public void onItemClick(AdapterView<?> parent,View v,int i,long id)
		    {        	
		    	// Positions include the list header views; map to the adapter index
		    	int headerViews = mFilmographyListView.getHeaderViewsCount();
		    	// Example: with the three headers added below, a tap at position 3 gives adapter
		    	// index 0; header positions give negative values, which the bounds check rejects.
		    	int actualPosition = i-headerViews; 
		    	if(actualPosition >= 0 && actualPosition < mFilmographyListAdapter.getCount()){
		    		CompactMovieData data = (CompactMovieData)mFilmographyListAdapter.getItem(actualPosition);	
		    		if(data != null && !StringUtil.isNullOrEmpty(data.mId)){	    			
		    			// Cached details open at once; otherwise the page opens later, when the
		    			// matching getmovieinfoResponse arrives.
		    			Movie movie = Globals.getMovieFoneManager().getMovieDetail(data.mId);
		    			if(movie == null){
		    				String errorMessage;
		    				if(Globals.isConnected()){
		    					showProgressDialog(R.string.loading_please_wait);
		    					mRequestedMovieId = data.mId;
		    					Globals.getMovieFoneManager().requestMovieDetails(data.mId);
		    				}else{
		    					errorMessage = getResources().getString(R.string.NO_NETWORK_CONNECTION_AVAILABLE);
		    					Toast.makeText(CelebrityInfoActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
		    				}    				    				
		    			}else{
		    				showMovieDetails(data.mId);
		    			}
		    		}
		    	}
		    }
		});
		
		// Headers go in before updateCelebrityView sets the adapter, since older Android ListView
		// versions reject addHeaderView once an adapter is set; passing false makes them
		// unselectable.
		mFilmographyListView.addHeaderView(buildCelebrityHeader(), null, false);
		mFilmographyListView.addHeaderView(buildCelebrityBiography(), null,false);
		mFilmographyListView.addHeaderView(buildFilmographyHeader(), null, false);
	}
	
	private void showMovieDetails(String movieId){
		if(!StringUtil.isNullOrEmpty(movieId)){
			MetricsApplication.pageview("PageView: Show movie detail page");
			Intent i = new Intent(this, MovieDetailView.class);			
			i.putExtra("com.garrobex.mobile.moviefone.ui.MovieDetailView.movieId", movieId);			
			startActivity(i);
		}
	}
	
	private View buildCelebrityHeader() {				
		mCelebrityHeaderView = new CelebrityHeaderView(this);		
		return mCelebrityHeaderView;
	}
	
	private View buildCelebrityBiography() {				
		mCelebrityBioView = new CelebrityBioView(this);		
		return mCelebrityBioView;
	}
	
	private View buildFilmographyHeader(){
		LayoutInflater inflater = (LayoutInflater) getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
	    View view = inflater.inflate( R.layout.filmography_header, null );
	    // The container is kept so updateCelebrityView can make it visible once the celebrity has
	    // movies.
	    mFilmographyContainer = (LinearLayout)view.findViewById(R.id.filmography_header);
	    
	    return mFilmographyContainer;
	}

	private void updatePhotoView(){
		mCelebrityBioView.setPhotoData(mCelebrityPhotoData);	
	}
	
	private void updateCelebrityView(){
		
		mCelebrityHeaderView.setFields(mCelebrityData);
		mCelebrityBioView.setBioData(mCelebrityData);
		// The filmography title is only ever made visible here, never hidden again.
		if(isFilmographyAvailable()){
			mFilmographyContainer.setVisibility(View.VISIBLE);
		}
		// The adapter is created once from the first data received; a later reply rebinds the
		// header and bio but keeps this adapter.
		if(mFilmographyListAdapter == null && mCelebrityData != null){
			mFilmographyListAdapter = new FilmographyListAdapter(this,mCelebrityData);
			mFilmographyListView.setAdapter(mFilmographyListAdapter);
		}
	}
	
	private boolean isFilmographyAvailable(){
		boolean filmographyAvailable = false;
		if(mCelebrityData != null && mCelebrityData.getMovies() != null && mCelebrityData.getMovies().size() > 0){
			filmographyAvailable = true;
		}
		return filmographyAvailable;
	}
	
	private void showProgressDialog(int msgId) {   	
    	// Only the loading message maps to the progress dialog; any other id is ignored.
    	if(msgId == R.string.loading_please_wait)
    		showDialog(PROGRESS_DIALOG);	
    }
    
    private void dismissProgressDialog(int msgId) {    	
    	// removeDialog also discards the dialog, so the next showDialog builds it again.
    	if(msgId == R.string.loading_please_wait)
    		removeDialog(PROGRESS_DIALOG);	
    }
	
	/**
	 * Cache first; offline shows the no-network text, online shows the progress dialog and asks
	 * for the data, whose reply arrives as getcelebrityResponse or Celebrity not found.
	 */
	private void getCelebrityData(){
		if(!StringUtil.isNullOrEmpty(mCelebrityID)){
			mCelebrityData = Globals.getMovieFoneManager().getCelebrityData(mCelebrityID);
			if(mCelebrityData == null){
				if(!Globals.isConnected()){
					String errorText = getResources().getString(R.string.NO_NETWORK_CONNECTION_AVAILABLE);
					showEmptyView(errorText);
				}else{
					clearEmptyView();
					showProgressDialog(R.string.loading_please_wait);
					Globals.getMovieFoneManager().requestCelebrityData(mCelebrityID);
				}
			}else{
				updateCelebrityView();		  
			}
		}	
	}
	
	/**
	 * Photos load quietly: no dialog, nothing when offline, and the network listener retries
	 * later.
	 */
	private void getCelebrityPhotos(){
		if(!StringUtil.isNullOrEmpty(mCelebrityID)){
			mCelebrityPhotoData = Globals.getMovieFoneManager().getCelebrityPhotoData(mCelebrityID);
			if(mCelebrityPhotoData == null){
				if(Globals.isConnected()){
					Globals.getMovieFoneManager().requestCelebrityPhotoData(mCelebrityID);
				}
			}else{
				updatePhotoView();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEventManager.removeEventListener(mMovieEventListener);
		mEventManager.removeEventListener(mNetworkEventListener);
	}
	
	private void fetchData(){
		// Each piece is re-requested only while missing, so a reconnect after a full load does
		// nothing.
		if(mCelebrityData == null){
			getCelebrityData();
		}
		
		if(mCelebrityPhotoData == null){
			getCelebrityPhotos();
		}
	}
	
	private void showEmptyView(String textToShow){
		// An error text is shown only while no celebrity data is held, so it never covers loaded
		// details.
		if(mCelebrityData == null){
			mNoResultView.setText(textToShow);
			mNoResultView.setVisibility(View.VISIBLE);
		}
	}
	
	private void clearEmptyView(){
		if(mNoResultView.getVisibility() == View.VISIBLE){
			mNoResultView.setVisibility(View.GONE);
		}
	}
}
