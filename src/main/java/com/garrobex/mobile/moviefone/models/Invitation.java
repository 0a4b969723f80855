/*
 * Collects the details of a movie outing (movie, theater, showtime, privacy, invitees, message and
 * host) and publishes it through Facebook. send runs two requests in order: PostEvent with this
 * invitation, then, only after it succeeds, AddInvitees with PostEvent's response string; the
 * caller's listener hears onComplete only after both. requestHost fills the host from
 * FacebookManager's current user.
 */
package com.garrobex.mobile.moviefone.models;

import com.garrobex.mobile.facebook.FacebookError;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.data.Theater;
import com.garrobex.mobile.moviefone.transactions.facebook.AddInvitees;
import com.garrobex.mobile.moviefone.transactions.facebook.PostEvent;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Invitation {
	
	
	
	/**
	 * Allowed values for mPrivacy; setPrivacy does not check its argument against them.
	 */
	public final static int ANYONE_CAN_VIEW = 0;
	public final static int ONLY_GUESTS_CAN_VIEW = 1;

	private Movie mMovie;
	private Theater mTheater;
	private Date mShowtime;
	private int mPrivacy;
	private List<Person> mInvatees;
	private String mMessage;
	private Person mHost;
	
	public Invitation() {
		
		super();
		
		
		// A new invitation defaults to the current time, no invitees and guest-only visibility.
		mShowtime = Calendar.getInstance().getTime();
		mInvatees = new ArrayList<Person>();
		mPrivacy = ONLY_GUESTS_CAN_VIEW;
	}

	public Movie getMovie() {
		return mMovie;
	}

	
	public void setMovie(Movie movie){
		
		mMovie = movie;
	}

	
	
	public void requestHost(final RequestListener listener){
		
		if(listener == null)
			throw new InvalidParameterException("listener");
		
		final FacebookManager fbManager = Globals.getFacebookManager();
		
			
		fbManager.requestMe(new FacebookManager.RequestListener() {
			
			@Override
			public void onError(Exception e) {
				listener.onError(e);				
			}
			
			@Override
			public void onComplete() {
				
				// getMe is read after requestMe has stored the fetched Person, so the host is the
				// freshly loaded user.
				setHost(fbManager.getMe());
				listener.onComplete();
			}
		});
	}
	
	
	public Person getHost() {
		return mHost;
	}

	public void setHost(Person host) {
		
		mHost = host;
	}

	public Date getShowtime() {
		return mShowtime;
	}

	public void setShowtime(Date showtime) {
		
		mShowtime = showtime;
	}

	public int getPrivacy() {
		return mPrivacy;
	}

	public void setPrivacy(int privacy) {
		
		mPrivacy = privacy;
	}

	public List<Person> getInvatees() {
		return mInvatees;
	}

	/**
	 * Keeps the caller's list itself, and getInvatees hands back that same list, so changes on
	 * either side show up here.
	 */
	public void setInvatees(List<Person> invatees) {
		mInvatees = invatees;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public Theater getTheater() {
		return mTheater;
	}

	public void setTheater(Theater theater) {
		this.mTheater = theater;
	}
	
	public interface RequestListener {
		public void onComplete();

		public void onError(Exception e);

	}
	
	public void send(final RequestListener listener){
		
		if (listener == null)
			throw new InvalidParameterException("listener");
		
		PostEvent me = new PostEvent(this, new PostEvent.RequestListener() {
			
			@Override
			public void onError(Exception e) {
					
				listener.onError(e);
			}
			
			@Override
			public void onComplete(String response) {
				
				// mInvatees and mMessage are read when PostEvent completes, not when send is
				// called, so changes made in between are what get sent.
				AddInvitees addInvitees = new AddInvitees(response, mInvatees, mMessage, new AddInvitees.RequestListener() {
					
					@Override
					public void onError(Exception e) {
						
						listener.onError(e);
					}
					
					@Override
					public void onFacebookError(FacebookError error) {
						// Facebook errors from either step reach the caller's onError as a plain
						// Exception with the error's message; a failed PostEvent means AddInvitees
						// never runs.
						listener.onError(new Exception(error.getMessage()));
						
					}
					
					@Override
					public void onComplete() {
						
						listener.onComplete();
						
					}
				});
				addInvitees.execute();
				
			}
			
			@Override
			public void onFacebookError(FacebookError error) {
				listener.onError(new Exception(error.getMessage()));
				
			}
		});
		
		me.execute();

	}


}
