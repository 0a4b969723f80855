/*
 * Lists showtimes near the user. Each PlayingNearMe entry holds theater, movie and showtime
 * positions that onBindViewHolder resolves against the shared Theaters model to get distance,
 * titles and time. The mFrom mode picks layouts: from home every row is plain, while in the other
 * modes the first row and the last entry of mMoviesSorted use rounded top and bottom layouts with
 * extra margins. Taps open theater details, report the movie id through
 * OnMovieTitleClickedListener, or start FandangoActivity with a ticketing URL when the movie and
 * theater allow online tickets. The row count comes from the constructor rather than from the list
 * size.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.FandangoActivity;
import com.garrobex.mobile.moviefone.activities.TheaterDetailActivity;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.PlayingNearMe;
import com.garrobex.mobile.moviefone.models.Showtime;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.models.Theaters;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlayingNearMeAdapter extends RecyclerView.Adapter<PlayingNearMeAdapter.ViewHolder> {

    /**
     * Caller modes passed as from; this class gives FROM_HOME its own handling and treats any
     * other value like FROM_SEARCH and FROM_PLAYING_NEAR_ME.
     */
    public static final int FROM_HOME = 0;
    public static final int FROM_PLAYING_NEAR_ME = 1;
    public static final int FROM_SEARCH = 2;
    private static final int VIEW_NORMAL = 0;
    private static final int VIEW_HEADER = 1;
    private static final int VIEW_FOOTER = 2;

    /**
     * Rows shown, as passed in. The footer test uses mMoviesSorted.size()-1, so when mCount is
     * smaller no row gets the footer layout.
     */
    private int mCount;
    private int mFrom;
    private int mMargin;
    /**
     * Set on the first movie-title tap so later taps send no further callbacks; nothing in this
     * class sets it back to false.
     */
    public boolean mIsViewClicked = false;

    private Context mContext;
    private Theaters mTheaters;
    private List<PlayingNearMe> mMoviesSorted;
    private OnMovieTitleClickedListener mOnMovieTitleClickedListener;

    public PlayingNearMeAdapter(Context context, Theaters theaters, List<PlayingNearMe> moviesSorted, int count, OnMovieTitleClickedListener onMovieTitleClickedListener, int from){
        this.mContext = context;
        this.mTheaters = theaters;
        this.mMoviesSorted = moviesSorted;
        this.mCount = count;
        this.mOnMovieTitleClickedListener = onMovieTitleClickedListener;
        this.mFrom = from;
        mMargin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_search_theaters_list);
    }

    @Override
    public int getItemViewType(int position) {

        int viewType = VIEW_NORMAL;

        // Position 0 is tested before the footer, so a one-entry list gets only the header layout.
        if ((mFrom == FROM_SEARCH || mFrom == FROM_PLAYING_NEAR_ME)){
            if(position == 0){
                viewType = VIEW_HEADER;
            } else if(position == mMoviesSorted.size()-1){
                viewType = VIEW_FOOTER;
            }
        }

        return viewType;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {


        TextView tvDistance, tvMovieName,tvShowtime, tvTheaterName;
        LinearLayout llPlayingContainer, llShowTimeContainer;

        public ViewHolder(View view) {
            super(view);
            tvDistance = (TextView) view.findViewById(R.id.tv_distance_playing_near);
            tvMovieName = (TextView) view.findViewById(R.id.tv_movie_name_playing_near);
            tvShowtime = (TextView) view.findViewById(R.id.tv_showtime_playing_near);
            llShowTimeContainer = (LinearLayout) view.findViewById(R.id.ll_showtime_container);
            tvTheaterName = (TextView) view.findViewById(R.id.tv_theater_name_playing_near);
            llPlayingContainer = (LinearLayout) view.findViewById(R.id.ll_playing_near_container);
        }
    }

    @Override
    public PlayingNearMeAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view;

        // Home mode uses the plain row whatever the viewType. In other modes, any type that is
        // neither header nor normal gets the rounded-bottom layout.
        if(mFrom != FROM_HOME ){
            if(viewType == VIEW_HEADER){
                view = LayoutInflater.from(mContext).inflate(R.layout.item_playing_near_rounded_top, viewGroup, false);
            } else if(viewType == VIEW_NORMAL){
                view = LayoutInflater.from(mContext).inflate(R.layout.item_playing_near_me, viewGroup, false);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_playing_near_rounded_bottom, viewGroup, false);
            }
        } else {
             view = LayoutInflater.from(mContext).inflate(R.layout.item_playing_near_me, viewGroup, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Any exception while resolving indices or reading the model is swallowed, so the holder
        // keeps the text and listeners from its earlier bind.
        try {
            // These positions index into mTheaters, the movie list and the showtime list in turn.
            final int showtimeposition = mMoviesSorted.get(position).getShowtimePosition();
            final int theaterPosition = mMoviesSorted.get(position).getTheaterPosition();
            final int moviePosition = mMoviesSorted.get(position).getMoviePosition();
            final Movie movie = mTheaters.getTheaters().get(theaterPosition).getMovies().get(moviePosition);
            String distance = mTheaters.getTheaters().get(theaterPosition).getMiles();
            String theaterName = mTheaters.getTheaters().get(theaterPosition).getName();
            String movieName = movie.getTitle();
            String address = mTheaters.getTheaters().get(theaterPosition).getAddress().getStreet();
            String city = mTheaters.getTheaters().get(theaterPosition).getAddress().getCity();
            String state = mTheaters.getTheaters().get(theaterPosition).getAddress().getState();
            String zipcode = mTheaters.getTheaters().get(theaterPosition).getAddress().getPostalCode();
            boolean onlineTiekets = mTheaters.getTheaters().get(theaterPosition).getOnlineTicketing();
            String showtime = movie.getShowtimes().get(showtimeposition).getTime();

            viewHolder.tvDistance.setText(getRoundedMiles(distance));
            viewHolder.tvMovieName.setText(movieName);
            viewHolder.tvShowtime.setText(convertToTwelveHourFormat(showtime));
            viewHolder.tvTheaterName.setText(theaterName);

            // The showtime is highlighted (bordered, white, bold) only when the Fandango and TMS
            // ids both exist and the theater sells online; the same test gates the showtime tap
            // below. Both branches set every style so a recycled holder drops the other look.
            if(movie.getFanMovieId() != null && mTheaters.getTheaters().get(theaterPosition).getOnlineTicketing() && movie.getTmsId() != null){
                viewHolder.llShowTimeContainer.setBackgroundResource(R.drawable.showtimes_borders);
                viewHolder.tvShowtime.setTextColor(mContext.getResources().getColor(R.color.white));
                viewHolder.tvShowtime.setTypeface(null, Typeface.BOLD);
            } else {
                viewHolder.llShowTimeContainer.setBackground(null);
                viewHolder.tvShowtime.setTextColor(mContext.getResources().getColor(R.color.black));
                viewHolder.tvShowtime.setTypeface(null, Typeface.NORMAL);
            }

            if(mFrom == FROM_HOME){
                viewHolder.llPlayingContainer.setBackground(null);
            }else {
                // Margins are set on every bind, zero for middle rows, because recycled holders
                // keep the params from the position they last showed.
                if(position == 0){
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.llPlayingContainer.getLayoutParams();
                    params.setMargins(0,mMargin, 0,0);
                } else if(position == mMoviesSorted.size()-1){
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.llPlayingContainer.getLayoutParams();
                    params.setMargins(0,0, 0,mMargin);
                } else {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.llPlayingContainer.getLayoutParams();
                    params.setMargins(0,0, 0,0);
                }

            }


            // The distance and the theater name both open the same theater detail screen.
            viewHolder.tvDistance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTheaterDetail(theaterPosition);
                }
            });
            viewHolder.tvTheaterName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTheaterDetail(theaterPosition);
                }
            });
            viewHolder.tvMovieName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After the first tap, the guard drops every later title tap on any row of
                    // this adapter.
                    if(!mIsViewClicked) {
                        mIsViewClicked = true;
                        mOnMovieTitleClickedListener.onMovieTitleClicked(movie.getId());
                    }
                }
            });

            viewHolder.llShowTimeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The URL adds the theater id, movie id and today's date in yyyy-MM-dd joined
                    // by "+" to the raw showtime, as in "&d=<today>+19:30". Today is taken from
                    // the device clock and time zone.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar cal = Calendar.getInstance();
                    String date = df.format(cal.getTime());
                    String fandangourl = mContext.getString(R.string.fandango_base_url) + "&t=" + mTheaters.getTheaters().get(theaterPosition).getFandangoTmsTheaterId() + "&m=" + movie.getFanMovieId()
                            + "&d=" + date + "+" + movie.getShowtimes().get(showtimeposition).getTime();

                    if (movie.getFanMovieId() != null && mTheaters.getTheaters().get(theaterPosition).getOnlineTicketing() && movie.getTmsId() != null) {

                        Log.d("URL", fandangourl);
                        Intent intent = new Intent(mContext, FandangoActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run when mContext is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("fandangourl", fandangourl);
                        mContext.startActivity(intent);
                    }
                }
            });
        } catch (Exception ex){

        }

    }

    public interface OnMovieTitleClickedListener {
        void onMovieTitleClicked(String movieId);
    }

    @Override
    public int getItemCount() {

        return mCount;
    }

    /**
     * Opens the theater only when a network is connected or connecting. Before parceling, it
     * empties that theater's movie list in the shared model and restores it once the intent has
     * been sent, since other rows of this adapter index into that list.
     */
    private void openTheaterDetail(int theaterPosition) {

        // A null active network counts as offline and leads to the check_network toast.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        if(activeNetwork != null){
            isConnected =  activeNetwork.isConnectedOrConnecting();
        }
        if (isConnected) {
            List<Movie> movies = mTheaters.getTheaters().get(theaterPosition).getMovies();
            mTheaters.getTheaters().get(theaterPosition).setMovies(new ArrayList<Movie>());
            Intent intent = new Intent(mContext, TheaterDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("theater", (Parcelable) mTheaters.getTheaters().get(theaterPosition) );
            // The finally block puts the movie list back even if startActivity throws.
            try {
                mContext.startActivity(intent);
            } finally {
                mTheaters.getTheaters().get(theaterPosition).setMovies(movies);
            }
        }else {
            Toast.makeText(mContext, mContext.getString(R.string.check_network), Toast.LENGTH_LONG).show();
        }



    }

    /**
     * Parses 24-hour "HH:mm" into "h:mm" with a or p, so "19:05" gives "7:05p" and "09:30" gives
     * "9:30a". Trailing text such as seconds is ignored by parse, and unparsable input comes back
     * unchanged. The AM/PM markers follow the default locale, so the replacement only applies
     * where they read AM and PM.
     */
    public String convertToTwelveHourFormat(String timein) {
        SimpleDateFormat sdf = null;
        String time = timein;
        try {
            sdf = new SimpleDateFormat("HH:mm");
            Date dateObj = sdf.parse(timein);
            time = new SimpleDateFormat("h:mma").format(dateObj);
            time = time.replace("PM", "p");
            time = time.replace("AM", "a");

        } catch (final ParseException e) {

        }
        return time;

    }

    /**
     * Rounds the miles string half-up to one decimal through BigDecimal, so "2.35" gives "2.4" and
     * "3" gives "3.0". A null or non-numeric string gives an empty string.
     */
    private String getRoundedMiles(String time) {

        String milesRoundedString = "";
        try {
            Double d = Double.parseDouble(time);
            BigDecimal milesBD = BigDecimal.valueOf(d);
            Double milesRounded = milesBD.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            milesRoundedString = milesRounded.toString();
        } catch (Exception ex) {

        }
        return milesRoundedString;
    }
}
