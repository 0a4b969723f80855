/*
 * Builds and sends a movie invitation through Facebook on one ListView. The list has three header
 * cells (movie, host, add guests), an InviteFriendsListAdapter row per invitee, then showtime,
 * privacy, message and send footers. The Invitation comes from the shared InvitationManager, so
 * whatever it holds when onResume calls restoreView is shown again, and onPause copies the message
 * and privacy back into it. onCreate signs in first when Facebook is disconnected, and only after
 * a login or an existing session does displayInviteList fetch the host. A successful send resets
 * the manager and finishes.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.core.metrics.MetricsApplication;
import com.garrobex.mobile.facebook.DialogError;
import com.garrobex.mobile.facebook.Facebook;
import com.garrobex.mobile.facebook.FacebookError;
import com.garrobex.mobile.imageloader.ImageLoader;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.data.Theater;
import com.garrobex.mobile.moviefone.models.FacebookManager;
import com.garrobex.mobile.moviefone.models.Invitation;
import com.garrobex.mobile.moviefone.models.InvitationManager;
import com.garrobex.mobile.moviefone.models.Person;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class InviteFriendsActivity extends BaseActivity {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int SEND_INVITATION_PROGRESS_DIALOG = 0;
	private static final int LOADING_PROGRESS_DIALOG = 1;
	private InviteFriendsListAdapter mAdapter;
	private EditText mMessage;
	private ListView mInviteList;
	private Spinner mPrivacySpinner;
	private TextView mShowtime;
	private LayoutInflater mInflater;
	private Invitation mInvitation;
	private InvitationManager mInvitationManager;
	private Button mSend;
	private Movie mMovie;
	private FacebookManager mFacebookManager;
	private MovieHeaderView mHeader;
	private ImageView mHostImage;
	private TextView mHostName;
	private ProgressBar mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.invite_friends_title);
		setContentView(R.layout.invite_friends);
		
		mFacebookManager = Globals.getFacebookManager();
		mInvitationManager = Globals.getInvitationManager();
		
		mInvitation = mInvitationManager.getInvitation();
		Bundle extras = getIntent().getExtras();
		// The adapter wraps the invitation's own invitee list, so removing a Person from that list
		// and calling notifyDataSetChanged removes its row.
		mAdapter = new InviteFriendsListAdapter(this, mInvitation.getInvatees());
		mInflater = getLayoutInflater();

		mInviteList = (ListView) findViewById(R.id.invite_list);
		mHeader = new MovieHeaderView(this);
		
		// Header and footer cells are added before setAdapter, which older Android ListView
		// versions require. The build methods also assign mSend, mMessage, mPrivacySpinner and
		// mShowtime, which restoreView uses from onResume.
		mInviteList.addHeaderView(mHeader);
		mInviteList.addHeaderView(buildFromCell());
		mInviteList.addHeaderView(buildAddGuestCell());
		mInviteList.addFooterView(buildShowtimeCell());
		mInviteList.addFooterView(buildPrivacyCell());
		mInviteList.addFooterView(buildMessageCell());
		mInviteList.addFooterView(buildSendCell());
		mInviteList.setAdapter(mAdapter);
		
		mInviteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the headers first: 0 is the movie header, 1 the host cell, 2 the
				// add-guest cell, and invitees start at 3. With two invitees, positions 3 and 4
				// remove that invitee, and 5 (invitationPosition 2, equal to the size) is the
				// showtime footer. Taps on the later footers do nothing here.
				if (position == 2) {
					onAddInviteesClick();
				}
				else {
					int invitationPosition = position - 3;
					if (invitationPosition < mInvitation.getInvatees().size() && invitationPosition >= 0) {
						Person friend = mInvitation.getInvatees().get(invitationPosition);
						mInvitation.getInvatees().remove(friend);
						// Send requires at least one invitee and a chosen theater, as in restoreView.
						mSend.setEnabled(mInvitation.getInvatees().size() > 0 && mInvitation.getTheater() != null);
						mAdapter.notifyDataSetChanged();
					}
					else if (invitationPosition == mInvitation.getInvatees().size()) {
						onShowtimeClick();
					}
				}
			}
		});

		if (extras != null) {
			// The movie id arrives under the same extra key that onShowtimeClick uses for
			// SelectShowtimeActivity. Without a matching movie the header stays unset, and
			// add-guest and showtime taps return early.
			String movieid = extras.getString("com.garrobex.mobile.moviefone.ui.MovieDetailView.movieId");
			mMovie = Globals.getMovieFoneManager().getMovieDetail(movieid);	
			if (mMovie != null) {
				mHeader.setFields(mMovie, true);
				mInvitation.setMovie(mMovie);
			}
		}
		
		// The invite list is fetched only with a Facebook session; otherwise LoginDialogListener
		// calls displayInviteList after a successful login.
		if (mFacebookManager.isDisconnected()) {
			signinToFacebook();
		}
		else {
			displayInviteList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends the current invitation and shows a progress dialog. Both outcomes remove the dialog
	 * and show a toast, but only success resets the shared invitation and closes the screen.
	 */
	protected void sendInvitation() {

		mInvitation.send(new Invitation.RequestListener() {
			
			@Override
			public void onError(Exception e) {
				removeDialog(SEND_INVITATION_PROGRESS_DIALOG);
				Toast toast = Toast.makeText(InviteFriendsActivity.this, Globals.getResourceString(R.string.invite_friends_error), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);				
				toast.show();				
			}
			
			@Override
			public void onComplete() {
				removeDialog(SEND_INVITATION_PROGRESS_DIALOG);
				Toast toast = Toast.makeText(InviteFriendsActivity.this, Globals.getResourceString(R.string.invite_friends_success), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				mInvitationManager.reset();
				finish();
			}
		});
		
		showDialog(SEND_INVITATION_PROGRESS_DIALOG);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first, so values set on the shared invitation while
		// this screen was away reach the views.
		restoreView();
		super.onResume();
	}

	private void restoreView() {
		if (mInvitation != null) {
			Theater theater = mInvitation.getTheater();
			// Send stays disabled until there is at least one invitee and a theater.
			mSend.setEnabled(mInvitation.getInvatees() != null && mInvitation.getInvatees().size() > 0 && theater != null);
			setupShowtimeView();
			setupPrivacy();
			setupMessage();
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setupMessage() {
		mMessage.setText(mInvitation.getMessage());
	}

	private void setupPrivacy() {
		// Privacy is stored as the spinner position in privacy_array, the same index read in the
		// send handler and in saveViewState.
		mPrivacySpinner.setSelection(mInvitation.getPrivacy());
	}

	/**
	 * Shows a loading dialog and the host cell's progress bar while the invitation requests its
	 * host. On success the list and host picture become visible and the host details are filled
	 * in. On failure the screen closes with a connect-error toast.
	 */
	private void displayInviteList() {
		
		showDialog(LOADING_PROGRESS_DIALOG);
		
		mInvitation.requestHost(new Invitation.RequestListener() {
			
			@Override
			public void onError(Exception e) {
				removeDialog(LOADING_PROGRESS_DIALOG);
				mProgress.setVisibility(View.GONE);
				InviteFriendsActivity.this.finish();
				Toast toast = Toast.makeText(InviteFriendsActivity.this, Globals.getResourceString(R.string.facebook_connect_error), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);				
				toast.show();				
			}
			
			@Override
			public void onComplete() {
				removeDialog(LOADING_PROGRESS_DIALOG);
				mInviteList.setVisibility(View.VISIBLE);
				mHostImage.setVisibility(View.VISIBLE);
				setupHostDetails();
				mAdapter.notifyDataSetChanged();
				mProgress.setVisibility(View.GONE);
			}
		});
		
		mProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the Facebook single sign-on started in signinToFacebook can
		// complete.
		mFacebookManager.onActivityResult(requestCode, resultCode, data);
	}

	private void signinToFacebook() {

		mFacebookManager.authorizeWithSingleSignOn(this, new LoginDialogListener());
	}

	/**
	 * Opens friend selection for the current movie and does nothing without one.
	 */
	private void startSelectFriendsActivity() {
		if (mMovie == null) {
			return;
		}
		Intent selectInvitees = new Intent(this, SelectFriendsActivity.class);
		selectInvitees.putExtra("movie_id", this.mMovie.mMovieId);
		startActivity(selectInvitees);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

			case SEND_INVITATION_PROGRESS_DIALOG:
				
				ProgressDialog pdialog = new ProgressDialog(this);
				dialog = pdialog;
				pdialog.setMessage(Globals.getResourceString(R.string.invite_friends_progress));
				pdialog.setIndeterminate(true);
				pdialog.setCancelable(true);
				
				break;
			
			case LOADING_PROGRESS_DIALOG:
				
				ProgressDialog pdialog2 = new ProgressDialog(this);
				dialog = pdialog2;
				pdialog2.setMessage(Globals.getResourceString(R.string.loading_please_wait));
				pdialog2.setIndeterminate(true);
				pdialog2.setCancelable(true);
				
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	private void onAddInviteesClick() {
		// With no invitees yet, the host's friends are requested first and selection opens only
		// when that completes; if the request fails, nothing opens.
		if (mInvitation.getInvatees() == null || mInvitation.getInvatees().size() == 0) {
			mInvitation.getHost().requestFriends(new Person.RequestListener() {

				@Override
				public void onError(Exception e) {
				}

				@Override
				public void onComplete() {
					startSelectFriendsActivity();
				}
			});
		}
		else {
			startSelectFriendsActivity();
		}
	}

	private void onShowtimeClick() {

		// Needs a movie and a network connection; offline it shows the no-network dialog instead
		// of opening showtime selection.
		if (mMovie == null) {
			return;
		}
		if(!Globals.isConnected()) {
			showDialog(NO_NETWORK_DIALOG);
		} else {
			MetricsApplication.pageview("PageView: Show movie showtime page");
			
			Intent getClosestShowtime = new Intent(this, SelectShowtimeActivity.class);
			getClosestShowtime.putExtra("com.garrobex.mobile.moviefone.ui.MovieDetailView.movieId", mMovie.mMovieId);
			startActivity(getClosestShowtime);
		}
	}

	private View buildSendCell() {
		View cell = mInflater.inflate(R.layout.invite_friends_send_view, null);
		mSend = (Button) cell.findViewById(R.id.send_button);
		mSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				MetricsApplication.event("Event: Invite Friends - Invite Friends: Send button tapped");
				
				// Privacy and message are copied from the views just before sending, since
				// otherwise they are saved only in onPause.
				mInvitation.setPrivacy(mPrivacySpinner.getSelectedItemPosition());
				mInvitation.setMessage(mMessage.getText().toString());
				
				sendInvitation();
			}
		});
		return cell;
	}

	private View buildMessageCell() {
		View cell = mInflater.inflate(R.layout.invite_friends_message_view, null);
		mMessage = (EditText) cell.findViewById(R.id.message);
		return cell;
	}

	private View buildPrivacyCell() {
		View cell = mInflater.inflate(R.layout.invite_friends_privacy_view, null);
		mPrivacySpinner = (Spinner) cell.findViewById(R.id.privacy_spinner);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.privacy_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		mPrivacySpinner.setAdapter(adapter);
		
		return cell;
	}

	private View buildShowtimeCell() {
		View cell = mInflater.inflate(R.layout.invite_friends_showtime_view, null);
		mShowtime = (TextView) cell.findViewById(R.id.showtime);
		return cell;
	}

	private void setupShowtimeView() {
		Theater theater = mInvitation.getTheater();
		if (theater != null) {

			// Formats as theater title, weekday and 12-hour time, for example "Cinema 8, Fri,
			// 07:30 PM". Without a theater the cell keeps its previous text.
			DateFormat dateFormat = new SimpleDateFormat("EEE, hh:mm a");
			String placeNTime = String.format("%s, %s", theater.mTitle, dateFormat.format(mInvitation.getShowtime()));
			
			mShowtime.setText(placeNTime);
		}

	}

	private View buildAddGuestCell() {
		View cell = mInflater.inflate(R.layout.invite_friends_guests_view, null);
		return cell;
	}

	private View buildFromCell() {
		View cell = mInflater.inflate(R.layout.invite_friends_from_view, null);
		mHostImage = (ImageView) cell.findViewById(R.id.host_picture);
		mHostName = (TextView) cell.findViewById(R.id.hostname);
		mProgress = (ProgressBar) cell.findViewById(R.id.host_progress);
		return cell;
	}

	private void setupHostDetails() {
		Person host = mInvitation.getHost();
		if (host != null) {
			String meURL = host.getSmallPictureURL();
			// The picture loads asynchronously, while the name is set right away.
			if (Utils.notNullAndNotEmpty(meURL)) {
				ImageLoader.load(meURL, new ImageLoader.Listener() {
					
					@Override
					public void onResult(Bitmap image) {
						mHostImage.setImageBitmap(image);						
					}
				});
			}
			mHostName.setText(host.getName());
		}
	}

	@Override
	protected void onPause() {
		// Saved here so the typed message and privacy choice survive while another screen is open,
		// and restoreView puts them back.
		saveViewState();
		super.onPause();
	}

	private void saveViewState() {
		if (mInvitation == null) {
			mInvitation = new Invitation();
		}
		mInvitation.setMessage(mMessage.getText().toString());
		mInvitation.setPrivacy(mPrivacySpinner.getSelectedItemPosition());
	}

	/**
	 * Receives the result of the Facebook login started from onCreate.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			// The token is saved before the host request so later requests use this session.
			mFacebookManager.saveAccessToken();
			displayInviteList();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			int errorCode = error.getErrorCode();
			String errorMessage = error.getMessage();
			// A code of 0 with the message "invalid_key" retries with mFacebookManager.authorize
			// instead of single sign-on, using a fresh listener. Any other Facebook error closes
			// the screen with an error toast.
			if (error != null && errorCode == 0 && errorMessage.equals("invalid_key")) {
				mFacebookManager.authorize(InviteFriendsActivity.this, new LoginDialogListener());
			}
			else {
				reportFacebookConnectError();
			}
		}

		private void reportFacebookConnectError() {
			InviteFriendsActivity.this.finish();
			Toast toast = Toast.makeText(InviteFriendsActivity.this, Globals.getResourceString(R.string.facebook_connect_error), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);				
			toast.show();				
		}
	
		@Override
		public void onError(DialogError error) {
			reportFacebookConnectError();
		}

		@Override
		public void onCancel() {
			// Cancelling the login closes the screen without a message.
			InviteFriendsActivity.this.finish();
		}
	}
}
