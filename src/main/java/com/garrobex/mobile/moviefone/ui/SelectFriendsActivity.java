/*
 * Lets the user pick friends of the invitation's host and writes the picked set back into the
 * shared invitation. onCreate takes the current invitation from the global InvitationManager and
 * wires the filter field. Only when the movie id extra resolves to a movie does it build the
 * friends adapter from the host's friends, preloaded with any existing invitees. Tapping a row
 * toggles its check icon and the friend's membership in the adapter's selected set. The invite
 * button copies that set into the invitation and closes; filtering, toggling and inviting all go
 * through mFriendsAdapter, which stays null when no movie is found.
 */
package com.garrobex.mobile.moviefone.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.models.Invitation;
import com.garrobex.mobile.moviefone.models.InvitationManager;
import com.garrobex.mobile.moviefone.models.Person;

public class SelectFriendsActivity extends BaseActivity {
    private ListView               mFriendsList;
    private FacebookFriendsListAdapter        mFriendsAdapter;

    // UI Controls
    private EditText               mFilter;
    private Button                 mInvite;

    // DataSource
    private Movie                  mMovie;
    private InvitationManager      mInvitationManager;
    private Invitation             mInvitation;

    /**
     * Runs on every keystroke and hands the full current text to the adapter, not just the change;
     * it does nothing until the adapter exists.
     */
    private TextWatcher            mFilterTextChanger = new TextWatcher () {
                                                              @Override
                                                              public void onTextChanged (CharSequence s, int start, int before, int count) {
                                                                  if (s != null) {
                                                                      if (mFriendsAdapter != null) {
                                                                          mFriendsAdapter.filter(s.toString());
                                                                      }
                                                                  }
                                                              }

                                                              @Override
                                                              public void beforeTextChanged (CharSequence s, int start, int count, int after) {
                                                              }

                                                              @Override
                                                              public void afterTextChanged (Editable s) {
                                                              }
                                                          };

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The invitation comes from a global manager, so changes made here are visible to the
        // screen that opened this one once it finishes.
        mInvitationManager = Globals.getInvitationManager();
        mInvitation = mInvitationManager.getInvitation();
        setContentView(R.layout.account_list);

        mFriendsList = (ListView) findViewById(R.id.accountList);
        mFilter = (EditText) findViewById(R.id.filter_field);
        // The listener is attached before the adapter is built, so the adapter null check inside
        // it covers typing before the list is ready or when no movie was found.
        mFilter.addTextChangedListener(mFilterTextChanger);
        
        mInvite = (Button)findViewById(R.id.inviteFriends);
        mInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFriendsAdapter != null) {
                    // Clearing first makes this a replace, not a merge, so friends unchecked here
                    // leave the invitation; with no adapter the invitees are left as they were and
                    // the screen still closes.
                    mInvitation.getInvatees().clear();
                    mInvitation.getInvatees().addAll(mFriendsAdapter.getSelectedFriends());
                }
                finish();
            }});

        // movie info
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String movie_id = extras.getString("movie_id");
            mMovie = Globals.getMovieFoneManager().getMovieDetail(movie_id);

            if ((mMovie != null) && (mFriendsAdapter == null)) {
                mFriendsAdapter = new FacebookFriendsListAdapter(this, mInvitation.getHost().getFriends());
                
                // Seeding the selection with current invitees lets a reopened screen start from
                // the earlier picks.
                if(mInvitation.getInvatees() != null) {
                    mFriendsAdapter.getSelectedFriends().addAll(mInvitation.getInvatees());
                }
                
                mFriendsList.setAdapter(mFriendsAdapter);

                mFriendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                        // The check icon's visibility in the tapped row is the toggle state; the
                        // selected set itself is not consulted.
                        ImageView check = (ImageView)view.findViewById(R.id.host_add_invitee);
                        // The tapped position is used as an index into the adapter's getFriends
                        // list.
                        Person friend = mFriendsAdapter.getFriends().get(position);
                        
                        if(check.getVisibility() == View.GONE){
                            mFriendsAdapter.getSelectedFriends().add(friend);   
                            check.setVisibility(View.VISIBLE);
                        }
                        else {
                            mFriendsAdapter.getSelectedFriends().remove(friend);
                            check.setVisibility(View.GONE);
                        }
                    }
                });
            }

        }

    }

}
