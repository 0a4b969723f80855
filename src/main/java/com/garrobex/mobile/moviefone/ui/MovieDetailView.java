/*
 * Shows the details of one movie, picked by an id passed in the launching intent, and links out to
 * showtimes, the trailer, cast pages, friend invites and sharing. onCreate registers an event
 * listener, then createView builds the list's header and footer views and wires the buttons, and
 * setupView fills them from the cached movie. setupView must run after createView, because it
 * writes into the header views and buttons that createView creates. If the trailer is not cached
 * yet, setupView disables its button and requests it, and the listener re-enables the button when
 * a "getMovieTrailerData" event arrives. Sharing goes through a dialog that either posts to
 * Facebook, signing in first when needed, or builds an HTML email from a template.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.facebook.DialogError;
import com.garrobex.mobile.facebook.Facebook;
import com.garrobex.mobile.facebook.FacebookError;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.CelebrityData;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.data.Trailer;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.ConfigManager;
import com.garrobex.mobile.moviefone.models.EventListener;
import com.garrobex.mobile.moviefone.models.EventManager;
import com.garrobex.mobile.moviefone.models.FacebookManager;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Details screen whose scrolling content is one ExpandableListView: cast groups from
 * CastListAdapter, with the movie header, share panel and info view as headers and a critics
 * footnote as footer.
 */
public class MovieDetailView extends BaseActivity {
    /**
     * Extras key used both to read the movie id in onCreate and to pass the same id on to
     * NearShowtimesView and InviteFriendsActivity.
     */
    public static final String MOVIE_ID = "com.garrobex.mobile.moviefone.ui.MovieDetailView.movieId";

    /**
     * Always this activity; it is cast to Activity for the config manager and passed to
     * Utils.playVideo from inside the anonymous listeners.
     */
    private Context mContext;
    private MovieHeaderView mHeader;
    private MovieInfoView mInfoView;
    private ExpandableListView mMovieDetailList;
    private CastListAdapter mCastListAdapter;
    private Movie mMovie;
    private String mMovieId;
    private Button mInviteFriends;
    private Button mShareButton;
    private EventManager mEventManager;
    private Button mMovieShowtimes;
    private Button mMovieTrailer;
    private LayoutInflater mInflater;
    /**
     * Shown only when the movie has a critics rating image; set up in setupView.
     */
    private TextView mCriticsFootnote;

    /**
     * Ids for showDialog, turned into dialogs by onCreateDialog; any other id, such as
     * NO_NETWORK_DIALOG, falls through to the superclass.
     */
    private static final int DIALOG_SHARE_OPTIONS = 1;
    private static final int DIALOG_SUCCESSFUL_FB_POST = 2;
    private FacebookManager mFacebookManager;
    /**
     * Stays null until trailer data is in the manager's cache; the trailer click does nothing
     * while it is null.
     */
    private Trailer mTrailer;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_moviedetail);

        mContext = this;
        Bundle extra = getIntent().getExtras();

        mEventManager = Globals.getEventManager();
        // The listener is added before setupView issues the trailer request, so the completion
        // event can reach updateTrailerInfo.
        mEventManager.addEventListener(mMovieEventListener);

        mFacebookManager = Globals.getFacebookManager();
        mInflater = getLayoutInflater();

        // Without extras neither createView nor setupView runs, so the buttons get no listeners
        // and the list stays empty.
        if (extra != null) {
            mMovieId = extra.getString(MOVIE_ID);
            createView();
            setupView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addEventListener in onCreate, so the manager stops calling this activity once
        // it is destroyed.
        mEventManager.removeEventListener(mMovieEventListener);
    }

    private void createView() {
        mMovieShowtimes = (Button) findViewById(R.id.movieShowtime);
        mMovieTrailer = (Button) findViewById(R.id.movieTrailer);
        mMovieDetailList = (ExpandableListView) findViewById(R.id.movie_detail_list);

        // Headers and footer are added here, before setupView calls setAdapter. buildInviteHeader
        // must also run before the listeners on mInviteFriends and mShareButton below are set,
        // since it assigns those fields. The false argument keeps these views from being
        // selectable.
        mMovieDetailList.addHeaderView(buildHeader(), null, false);
        mMovieDetailList.addHeaderView(buildInviteHeader(), null, false);
        mMovieDetailList.addHeaderView(buildInfoViewHeader(), null, false);
        mMovieDetailList.addFooterView(buildCriticsFootnoteFooter(), null, false);

        mMovieDetailList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                // Show cast details
                CelebrityData celebrity = (CelebrityData) mCastListAdapter.getChild(
                        groupPosition, childPosition);
                // getChild may return null, and a celebrity with no id is ignored, so only rows
                // with a usable id open CelebrityInfoActivity.
                if (celebrity != null) {
                    String celebrityId = celebrity.getId();
                    if (!StringUtil.isNullOrEmpty(celebrityId)) {
                        MoviefoneApplication.pageview("PageView: Show celebrity info");

                        Intent celebrityInfo = new Intent(MovieDetailView.this, CelebrityInfoActivity.class);
                        celebrityInfo.putExtra("com.garrobex.mobile.moviefone.ui.MovieHeaderView.celebrityId", celebrityId);
                        startActivity(celebrityInfo);
                    }
                }

                return false;
            }

        });

        mMovieShowtimes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!Globals.isConnected()) {
                    // No connection dialog
                    showDialog(NO_NETWORK_DIALOG);
                } else {
                    // When the config manager shows its interstitial, the showtimes screen is not
                    // opened here; it is reached instead through onActivityResult, which opens it
                    // for request code 1.
                    boolean displayShowtimes = true;
                    ConfigManager configManger = Globals.getConfigManager();
                    if (configManger != null) {
                        if (configManger.displayFandangoInterstitial((Activity) mContext) == true) {
                            displayShowtimes = false;
                        }
                    }
                    if (displayShowtimes == true) {
                        displayNearShowtimes();
                    }
                }
            }
        });

        mMovieTrailer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!Globals.isConnected()) {
                    showDialog(NO_NETWORK_DIALOG);
                } else {
                    // The button is disabled while no trailer is known, but this check still
                    // guards a click made before updateTrailerInfo runs.
                    if (mTrailer != null) {
                        MoviefoneApplication.event("Event: Play trailer from movie detail");

                        Utils.playVideo(mContext, mTrailer);
                    }
                }
            }
        });

        mInviteFriends.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!Globals.isConnected()) {
                    showDialog(NO_NETWORK_DIALOG);
                } else {
                    // Clears the shared invitation manager before the invite screen opens for this
                    // movie id.
                    Globals.getInvitationManager().reset();

                    MoviefoneApplication.pageview("PageView: Show invite friends page");

                    Intent inviteFriens = new Intent(MovieDetailView.this, InviteFriendsActivity.class);
                    inviteFriens.putExtra(MOVIE_ID, mMovieId);
                    startActivity(inviteFriens);
                }
            }
        });

        mShareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MoviefoneApplication.event("Event: Share movie detail");
                // Builds, on first use, the two-item share menu in onCreateDialog.
                showDialog(DIALOG_SHARE_OPTIONS);
            }
        });
    }

    private void displayNearShowtimes() {
        MoviefoneApplication.pageview("PageView: Show movie showtime page");

        Intent getClosestShowtime = new Intent(this, NearShowtimesView.class);
        getClosestShowtime.putExtra(MOVIE_ID, mMovieId);
        startActivity(getClosestShowtime);
    }

    private View buildHeader() {
        mHeader = new MovieHeaderView(this);
        return mHeader;
    }

    private View buildCriticsFootnoteFooter() {
        View footer = mInflater.inflate(R.layout.footnote_panel, null);
        mCriticsFootnote = (TextView) footer.findViewById(R.id.criticsSayFootnote);
        return footer;
    }

    private View buildInfoViewHeader() {
        mInfoView = new MovieInfoView(this);
        return mInfoView;
    }

    private View buildInviteHeader() {
        View header = mInflater.inflate(R.layout.facebook_panel, null);
        mInviteFriends = (Button) header.findViewById(R.id.invite_friends);
        mShareButton = (Button) header.findViewById(R.id.share);
        return header;
    }

    private void setupView() {
        // Reads the movie from the manager's cache. If it is null, nothing below runs and the
        // screen shows only empty headers.
        mMovie = Globals.getMovieFoneManager().getMovieDetail(mMovieId);
        if (mMovie != null) {
            mCastListAdapter = new CastListAdapter(this, mMovie);
            mMovieDetailList.setAdapter(mCastListAdapter);

            int count = mCastListAdapter.getGroupCount();
            // Every group is expanded up front, so the cast lists are visible without tapping.
            for (int i = 0; i < count; i++) {
                mMovieDetailList.expandGroup(i);
            }

            mHeader.setFields(mMovie, false);
            mInfoView.setFields(mMovie);

            // A critics rating image of -1 means the movie has none, and the footnote is hidden.
            if (mMovie.getCriticsRatingImage() != -1) {
                mCriticsFootnote.setVisibility(View.VISIBLE);
            } else {
                mCriticsFootnote.setVisibility(View.GONE);
            }

            if (StringUtil.isNullOrEmpty(mMovie.mAllShowTimes)) {
                mMovieShowtimes.setVisibility(View.GONE);
            }

            // This final setVisibility call decides the showtimes button's state from
            // hasShowtimes().
            mMovieShowtimes.setVisibility(mMovie.hasShowtimes() ? View.VISIBLE : View.GONE);

            // The Trailer button
            mTrailer = Globals.getMovieFoneManager().getMovieTrailer(mMovie.mMovieId);
            // With no cached trailer, the button stays disabled until the "getMovieTrailerData"
            // event makes updateTrailerInfo find one.
            if (mTrailer == null) {
                mMovieTrailer.setEnabled(false);
                // Request movie trailer data from the webservice if not already available
                Globals.getMovieFoneManager().requestMovieTrailer(mMovie.mMovieId, this);
            }
        }
    }

    private void updateTrailerInfo() {
        // Re-reads the cache after the request completes; if it is still null, the button stays
        // disabled.
        mTrailer = Globals.getMovieFoneManager().getMovieTrailer(mMovieId);
        if (mTrailer != null) {
            mMovieTrailer.setEnabled(true);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Android calls this once per id and reuses the dialog on later showDialog calls with that
        // id.
        switch (id) {
            case DIALOG_SHARE_OPTIONS:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.share)
                        .setItems(R.array.select_share_options,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Item indexes follow the order of
                                        // R.array.select_share_options: 0 posts to Facebook, 1
                                        // sends an email. Any other index does nothing.
                                        switch (which) {
                                            case 0: // facebook
                                                postMovieDetailToFacebook();
                                                break;
                                            case 1:// email
                                                emailMovieDetail();
                                                break;
                                        }
                                    }
                                }).create();
                break;
            case DIALOG_SUCCESSFUL_FB_POST:
                Resources resources = getResources();
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.facebook_posting)
                        .setMessage(R.string.successful_post_to_fb)
                        .setPositiveButton(resources.getString(R.string.ok), null).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private void postMovieDetailToFacebook() {
        if (!Globals.isConnected()) {
            showDialog(NO_NETWORK_DIALOG);
        } else {
            MoviefoneApplication.event("Event: Post movie detail to Facebook");
            // When disconnected, the post happens only after sign-in, from
            // LoginDialogListener.onComplete.
            if (mFacebookManager.isDisconnected()) {
                signinToFacebook();
            } else {
                postToFacebook();
            }
        }
    }

    private void emailMovieDetail() {
        // The movie is looked up again from the cache, so the email reflects the manager's current
        // data for mMovieId.
        Movie movie = Globals.getMovieFoneManager().getMovieDetail(mMovieId);
        if (movie != null) {
            MoviefoneApplication.event("Event: Email movie detail");
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            String title = getResources().getString(R.string.check_out_this_movie) + " " + movie.mTitle;
            i.putExtra(Intent.EXTRA_SUBJECT, title);

            String emailBodyTemplate = readEmailTemplateFile();
            // When the asset can't be read, or is empty, an inline template is used. It has eleven
            // %s slots filled in order: title, rating/runtime, release date, cast, critics,
            // Facebook, synopsis, the URL twice (link target and text), the "sent from" text and
            // the app description. A replacement asset needs at least that many slots in the same
            // order, or String.format throws.
            if (StringUtil.isNullOrEmpty(emailBodyTemplate)) {
                emailBodyTemplate = "<B>%s  </B>%s<p>%s<p>%s<p>%s<p>%s<p>%s<p><a href=\"%s\">%s</a><p><p><B>%s Moviefone %s</B><p>";
            }
            String ratingRuntime = getRatingRuntime(movie);
            String releaseDateLine = getReleaseDateLine(movie);
            String castLine = getCastLine(movie);
            String criticsSayLine = getCriticsSayLine(movie);
            String facebookLine = getFacebookLine(movie);
            String synopsisLine = getSynopsisLine(movie);
            String url = getUrl(movie);
            // Sections with no data come back as empty strings, so their <p> separators stay and
            // just leave blank paragraphs.
            String bodyText = String.format(emailBodyTemplate, movie.mTitle, ratingRuntime,
                    releaseDateLine, castLine, criticsSayLine, facebookLine, synopsisLine, url,
                    url, getResources().getString(R.string.sent_from),
                    getResources().getString(R.string.applicationDescription));

            i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(bodyText));
            // With the message/rfc822 type, mainly email apps offer to handle the intent.
            i.setType("message/rfc822");
            try {
                startActivity(i);
            } catch (Exception e) {
                Utils.showToast(this, getResources().getString(R.string.no_email_app));
            }
        }
    }

    /**
     * Builds the parenthesized part after the title. Rating "PG-13" and runtime "120" give
     * "(PG-13, 120 min.)", a runtime alone gives "(120 min.)", and neither gives "".
     */
    private String getRatingRuntime(Movie movie) {
        StringBuilder ratingRuntime = new StringBuilder("");
        if (movie != null) {
            if (!StringUtil.isNullOrEmpty(movie.mMpaaRating) || !StringUtil.isNullOrEmpty(movie.mRunTime)) {
                boolean prevDataFieldAvail = false;
                ratingRuntime.append("(");
                if (!StringUtil.isNullOrEmpty(movie.mMpaaRating)) {
                    ratingRuntime.append(movie.mMpaaRating);
                    prevDataFieldAvail = true;
                }
                if (!StringUtil.isNullOrEmpty(movie.mRunTime)) {
                    // The comma goes in only when the rating was written first, so a missing
                    // rating leaves no leading ", ".
                    if (prevDataFieldAvail) {
                        ratingRuntime.append(", ");
                    }
                    ratingRuntime.append(movie.mRunTime);
                    ratingRuntime.append(" min.");
                }
                ratingRuntime.append(")");
            }
        }

        return ratingRuntime.toString();
    }

    private String getReleaseDateLine(Movie movie) {
        StringBuilder result = new StringBuilder("");
        if (movie != null) {
            // An empty or null formatted date leaves the whole line empty; otherwise it reads bold
            // "label:  " followed by the date.
            String releaseDate = Utils.formatOpeningDate(movie.mOpeningDate);
            if (!StringUtil.isNullOrEmpty(releaseDate)) {
                result.append("<B>");
                result.append(getResources().getString(R.string.release_date));
                result.append(":  ");
                result.append("</B>");
                result.append(releaseDate);
            }
        }
        return result.toString();
    }

    private String getCastLine(Movie movie) {
        StringBuilder result = new StringBuilder("");
        if (movie != null) {
            // Same pattern as the release date line: bold cast label plus getCastsStr(), or ""
            // when there is no cast text.
            String castsStr = movie.getCastsStr();
            if (!StringUtil.isNullOrEmpty(castsStr)) {
                result.append("<B>");
                result.append(getResources().getString(R.string.cast));
                result.append(":  ");
                result.append("</B>");
                result.append(castsStr);
            }
        }
        return result.toString();
    }

    private String getCriticsSayLine(Movie movie) {
        StringBuilder result = new StringBuilder("");
        if (movie != null) {
            // Bold "critics say" label plus getCriticsRatingString(), or "" when that string is
            // empty.
            String criticsRatingStr = movie.getCriticsRatingString();
            if (!StringUtil.isNullOrEmpty(criticsRatingStr)) {
                result.append("<B>");
                result.append(getResources().getString(R.string.critics_say));
                result.append(":  ");
                result.append("</B>");
                result.append(criticsRatingStr);
            }
        }
        return result.toString();
    }

    private String getFacebookLine(Movie movie) {
        StringBuilder result = new StringBuilder("");
        // mLikeCount is compared to null before it is unboxed, so an unknown count gives an empty
        // line instead of a NullPointerException.
        if (movie != null && movie.mLikeCount != null && movie.mLikeCount > 0) {
            result.append("<B>");
            result.append("Facebook");
            result.append(":  ");
            result.append("</B>");
            String infoTxt;
            // A count of exactly one uses its own string; any other positive count, say 5, is
            // formatted into like_count_text.
            if (movie.mLikeCount == 1) {
                infoTxt = getResources().getString(R.string.one_person_likes_this);
            } else {
                infoTxt = String.format(getResources().getString(R.string.like_count_text),
                        movie.mLikeCount);
            }
            result.append(infoTxt);
        }
        return result.toString();
    }

    private String getSynopsisLine(Movie movie) {
        StringBuilder result = new StringBuilder("");
        if (movie != null) {
            // The synopsis is added as-is after a bold label; the template is parsed as HTML, so
            // any markup in the synopsis is interpreted too.
            if (!StringUtil.isNullOrEmpty(movie.mSynopsis)) {
                result.append("<B>");
                result.append(getResources().getString(R.string.synopsis));
                result.append(":  ");
                result.append("</B>");
                result.append(movie.mSynopsis);
            }
        }
        return result.toString();
    }

    private String getUrl(Movie movie) {
        StringBuilder result = new StringBuilder("");
        if (movie != null) {
            // Returns "" when there is no URL, so both the link's href and its text come out
            // empty.
            if (!StringUtil.isNullOrEmpty(movie.mURL)) {
                result.append(movie.mURL);
            }
        }
        return result.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 opens the showtimes screen; every other result goes to the Facebook
        // manager so its sign-in flow can finish.
        if (requestCode == 1) {
            displayNearShowtimes();
        } else {
            mFacebookManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles the result of sign-in. On success it saves the token and goes on to the post the
     * user asked for.
     */
    private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            mFacebookManager.saveAccessToken();
            postToFacebook();
        }

        public void onFacebookError(FacebookError error) {
            // An "invalid_key" error with code 0 retries through authorize, not single sign-on,
            // with a new listener. Other Facebook errors, dialog errors and cancels are dropped
            // silently.
            if (error != null && error.getErrorCode() == 0 && error.getMessage().equals("invalid_key")) {
                mFacebookManager.authorize(MovieDetailView.this, new LoginDialogListener());
            }
        }

        public void onError(DialogError error) {
        }

        public void onCancel() {
        }
    }

    private void signinToFacebook() {
        // Tries single sign-on first; the outcome comes back through onActivityResult and then
        // LoginDialogListener.
        mFacebookManager.authorizeWithSingleSignOn(MovieDetailView.this, new LoginDialogListener());
    }

    private void postToFacebook() {
        // Builds the post from the cached movie; with no cached movie, nothing is posted.
        Movie movie = Globals.getMovieFoneManager().getMovieDetail(mMovieId);
        if (movie != null) {
            mFacebookManager.postToFacebook(this, movie, new Facebook.DialogListener() {
                public void onComplete(Bundle values) {
                    // Success is shown only when the result carries a non-empty "post_id". Errors
                    // and cancels show nothing to the user.
                    if (values != null) {
                        String postId = values.getString("post_id");
                        if (!StringUtil.isNullOrEmpty(postId)) {
                            if (postId.length() > 0) {
                                showDialog(DIALOG_SUCCESSFUL_FB_POST);
                            }
                        }
                    }
                }

                public void onFacebookError(FacebookError e) {
                }

                public void onError(DialogError e) {
                }

                public void onCancel() {
                }
            });
        }
    }

    /**
     * Shared with the global EventManager between onCreate and onDestroy, and called for every
     * event it dispatches.
     */
    private EventListener<MovieFoneEvent> mMovieEventListener = new EventListener<MovieFoneEvent>() {
        @Override
        public boolean onEvent(MovieFoneEvent event) {
            if (event.getType().equalsIgnoreCase("No Trailers found")) {
            }

            final String trailerEvent = "getMovieTrailerData";
            // Only the exact, case-sensitive "getMovieTrailerData" type updates the trailer
            // button; all other events are ignored here.
            if (event.getType().equals(trailerEvent)) {
                updateTrailerInfo();
            }
            return false;
        }
    };

    /**
     * Returns the whole asset as one string, or null when it can't be opened, which makes
     * emailMovieDetail use its inline template.
     */
    private String readEmailTemplateFile() {
        String xml = null;
        try {
            InputStream instream = getAssets().open("mf_email_template.html");

            // if the file is available for reading then
            if (instream != null) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);

                StringBuilder text = new StringBuilder();

                // Lines are appended with no separators, so the line breaks of the asset are
                // dropped. A read error ends the loop and keeps what was read so far.
                while (true) {
                    try {
                        String newLine = buffreader.readLine();
                        if (newLine == null) {
                            break;
                        }
                        text.append(newLine);
                    } catch (IOException e) {
                        break;
                    }
                }

                try {
                    instream.close();
                } catch (IOException e) {
                }

                xml = text.toString();
            }
        } catch (IOException ex) {
        }

        return xml;
    }
}
