/*
 * Binds a theater's movie list into RecyclerView rows. Each row shows the title, rating, runtime,
 * critic score, the showtimes still ahead of now, and the format taken from the first showtime.
 * onBindViewHolder builds the showtime grid by hand, filters each showtime through
 * isAfterPresentTime, formats it with convertToTwelveHourFormat, and wires the row's click
 * handlers. Tapping a showtime opens a ticketing page through openFandangoSite when online
 * ticketing applies, tapping the title reports the movie id to the listener, and the share button
 * opens a chooser built by getShareIntent. The selected date in mDate is shared by the time filter
 * and the URL building, and today's date is used when it is null.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.FandangoActivity;
import com.garrobex.mobile.moviefone.font.FontHelper;
import com.garrobex.mobile.moviefone.font.FontTextView;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.Showtime;
import com.garrobex.mobile.moviefone.models.Theater;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class TheaterDetailShowTimesAdapter extends RecyclerView.Adapter<TheaterDetailShowTimesAdapter.ViewHolder> {
    private Context mContext;
    private List<Movie> mMovies;
    private String mTheaterName;
    private String mTheaterAddress;
    /**
     * Together with the movie's two ticketing ids, this decides whether showtime cells are styled
     * as tappable and whether a tap opens the ticketing page.
     */
    private boolean mIsTicketingOnline;
    private long mCurrentTimestamp;
    private Theater mTheater;
    /**
     * The typeface, background and colors are resolved once in the constructor so every bind
     * reuses them instead of looking up resources per cell.
     */
    private Typeface mTypeFace;
    private Drawable mShowTimeBackground;
    private int mBlackColor;
    private int mWhiteColor;
    private OnMovieTitleClickedListener mOnMovieTitleClickedListener;
    private String mGooglePlayUrl;
    /**
     * The yyyy-MM-dd date the showtimes belong to, or null for today; openFandangoSite overwrites
     * a null with today's date.
     */
    private String mDate;
    /**
     * Cleared at each bind, but the share handler captures the local copy built in
     * onBindViewHolder, which shadows this field.
     */
    private String mShowTimeToShare;

    /**
     * Stops a second title tap from firing the listener; once set, title taps are ignored until
     * code outside this class sets it back to false.
     */
    public boolean mIsViewClicked = false;

    public interface OnMovieTitleClickedListener {
        void onMovieTitleClicked(String movieId);
    }

    /**
     * Holds a row's views, looked up once per inflated layout so that binds skip findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMovieTitle;
        TextView tvClassification;
        TextView tvMovieMinutes;
        TableLayout tlShowTimesContainer;
        ImageView mShareButton;
        RelativeLayout rlNoShowtimes;
        TextView tvRating;
        ImageView ivMetaCriticLogo;
        TextView tvCritics;
        TextView tvMovieFormat;
        ImageView ivMovieFormat;

        public ViewHolder(View view) {
            super(view);
            tvMovieTitle = (TextView)view.findViewById(R.id.tv_movie_title_theater_item);
            tvClassification = (TextView)view.findViewById(R.id.tv_movie_classification);
            tvMovieMinutes = (TextView)view.findViewById(R.id.tv_movie_minutes);
            tlShowTimesContainer = (TableLayout)view.findViewById(R.id.tl_show_times_container);
            mShareButton = (ImageView) view.findViewById(R.id.showtime_share_theaterdetail);
            rlNoShowtimes = (RelativeLayout) view.findViewById(R.id.rl_no_showtimes);
            tvRating = (TextView) view.findViewById(R.id.movie_rating_number_showtime);
            ivMetaCriticLogo = (ImageView) view.findViewById(R.id.iv_critic_logo_showtime);
            tvCritics = (TextView) view.findViewById(R.id.movie_number_reviews);
            tvMovieFormat = (TextView) view.findViewById(R.id.tv_movie_format);
            ivMovieFormat = (ImageView) view.findViewById(R.id.iv_movie_format);
        }
    }

    /**
     * Keeps the inputs and resolves the Play URL, typeface, showtime background and the two colors
     * used for every cell, so the context must carry those resources.
     */
    public TheaterDetailShowTimesAdapter(Context context, List<Movie> movies, String theaterName, String theaterAdress, boolean isTicketingOnline, Theater theater, OnMovieTitleClickedListener onMovieTitleClickedListener, String date)
    {
        mContext = context;
        mMovies = movies;
        mTheaterName = theaterName;
        mTheaterAddress = theaterAdress;
        mIsTicketingOnline = isTicketingOnline;
        mCurrentTimestamp = System.currentTimeMillis()/1000;
        mTheater = theater;
        mDate = date;
        mOnMovieTitleClickedListener = onMovieTitleClickedListener;
        mGooglePlayUrl = context.getResources().getString(R.string.google_playurl);
        mTypeFace = FontHelper.getTypeFaceForFont(mContext, "av95_black");

        mShowTimeBackground = mContext.getResources().getDrawable(R.drawable.showtimes_borders);
        mBlackColor = mContext.getResources().getColor(R.color.black);
        mWhiteColor = mContext.getResources().getColor(R.color.white);
    }

    @Override
    public TheaterDetailShowTimesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's own params apply.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_showtime_theater, parent, false);

        TheaterDetailShowTimesAdapter.ViewHolder viewHolder = new TheaterDetailShowTimesAdapter.ViewHolder(view);

        return viewHolder;
    }

    /**
     * Rebuilds every part of the row, because a recycled holder may still carry views, text and
     * visibility from the movie it showed before.
     */
    @Override
    public void onBindViewHolder(TheaterDetailShowTimesAdapter.ViewHolder holder, final int position) {
        String movieTitleString = "";
        // A missing title, or any failure reading it, leaves the empty string instead of aborting
        // the bind.
        try { movieTitleString = mMovies.get(position).getTitle(); } catch (Exception ex) {}
        final String movieTitle = movieTitleString;

        final String movieUrl;
        String movieUrlString = "";
        // If the URL path cannot be read, the whole URL stays empty rather than being only the
        // site prefix.
        try{ movieUrlString = "http://moviefone.com/" + mMovies.get(position).getUrls().getMain(); } catch (Exception ex) {}
        movieUrl = movieUrlString;

        // Cell width, height and margin in pixels, applied to each showtime view built below.
        int widthShowtime = mContext.getResources().getDimensionPixelSize(R.dimen.showtime_cell_width);
        int heightShowtime = mContext.getResources().getDimensionPixelSize(R.dimen.showtime_cell_height);
        int marginRight = mContext.getResources().getDimensionPixelSize(R.dimen.margin_showtime_right);

        mShowTimeToShare = "";

        final String movieId = mMovies.get(position).getId();
        String classification = mMovies.get(position).getMpaaRating();
        String runtimeMinutes = String.valueOf(mMovies.get(position).getRunTimeMinutes()) + mContext.getString(R.string.min);
        // String.valueOf on a null value would give "null" plus the suffix, so a missing runtime
        // is replaced with an empty string.
        if (mMovies.get(position).getRunTimeMinutes() == null)
            runtimeMinutes = "";
        List<Showtime> showtimes = mMovies.get(position).getShowtimes();
        String movieFormat = "";

        // With no critic rating, the score, count and logo are hidden; both branches set
        // visibility because the holder is reused.
        if(mMovies.get(position).getCriticRating() == null)
        {
            holder.tvRating.setVisibility(View.GONE);
            holder.tvCritics.setVisibility(View.GONE);
            holder.ivMetaCriticLogo.setVisibility(View.GONE);
        }else
        {
            holder.tvRating.setVisibility(View.VISIBLE);
            holder.tvCritics.setVisibility(View.VISIBLE);
            holder.ivMetaCriticLogo.setVisibility(View.VISIBLE);
            holder.tvRating.setText(mMovies.get(position).getCriticRating().getScore());
            // The score must be an integer string for parseInt. Example: 75 gives green, 50 gives
            // yellow and 39 gives red; 61 and 40 are the lower bounds of green and yellow.
            int rating = Integer.parseInt(mMovies.get(position).getCriticRating().getScore());
            if(rating >= 61)
            {
                holder.tvRating.setBackgroundColor(mContext.getResources().getColor(R.color.list_green));
            } else if (rating >= 40)
            {
                holder.tvRating.setBackgroundColor(mContext.getResources().getColor(R.color.list_yellow));
            } else
            {
                holder.tvRating.setBackgroundColor(mContext.getResources().getColor(R.color.list_red));
            }
            String critics = mMovies.get(position).getCriticRating().getReviewCount() + " " + mContext.getResources().getString(R.string.critics);
            holder.tvCritics.setText(critics);
        }

        // The format is cleared here and set again only when future showtimes exist, so a recycled
        // row never shows an older movie's format.
        holder.ivMovieFormat.setVisibility(View.GONE);
        holder.tvMovieFormat.setText(movieFormat);

        holder.tvMovieTitle.setText(movieTitle);
        holder.tvMovieTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsViewClicked) {
                    mIsViewClicked = true;
                    mOnMovieTitleClickedListener.onMovieTitleClicked(movieId);
                }
            }
        });
        holder.tvClassification.setText(classification);
        holder.tvMovieMinutes.setText(runtimeMinutes);

        // upcoming showtimes are laid out three per table row
        holder.tlShowTimesContainer.removeAllViews();
        // counter counts the cells in the current table row, while generalCounter counts all
        // future showtimes and later decides whether the no-showtimes panel appears.
        FontTextView tvShowTime = null;
        int counter = 0;
        TableRow trow = null;
        String showTimesString = "";
        int generalCounter= 0;
        for(int i = 0; i<showtimes.size(); i++) {
            // A new row starts at the first cell and again after each row is flushed at three
            // cells.
            if (counter == 0)
                trow = new TableRow(mContext);

            showtimes.get(i).getTimestamp().intValue();

            // Without a selected date, each showtime is dated today, giving a date followed by a
            // time such as "19:30" for the filter to parse.
            String date = mDate;
            if (date == null)
                date = getTodayDate();
            String dateAndHour = date + " " + showtimes.get(i).getTime();
            String timeZone = mTheater.getTimezone();

            // Past showtimes are skipped entirely, so they add no cell and no share text, and they
            // do not advance counter.
            boolean toAddShowTime = isAfterPresentTime(dateAndHour, timeZone);
            if (toAddShowTime) {
                generalCounter++;
                tvShowTime = new FontTextView(mContext);
                tvShowTime.setTypeface(mTypeFace, Typeface.BOLD);
                tvShowTime.setText(convertToTwelveHourFormat(showtimes.get(i).getTime()));

                // Builds text such as "|7:30p|9:45p"; the leading bar is stripped after the loop.
                showTimesString += "|" + convertToTwelveHourFormat(showtimes.get(i).getTime());

                tvShowTime.setTextSize(16);

                // if it's possible to reserve the tickets
                if ( (mMovies.get(position).getFanMovieId() != null) && mIsTicketingOnline && (mMovies.get(position).getTmsId() != null) )
                {
                    // Tappable cells get the border background and white text, and the others get
                    // plain black text with no background.
                    tvShowTime.setBackground(mShowTimeBackground);
                    tvShowTime.setTextColor(mWhiteColor);
                    tvShowTime.setTypeface(null, Typeface.BOLD);
                }else {
                    tvShowTime.setBackground(null);
                    tvShowTime.setTextColor(mBlackColor);
                    tvShowTime.setTypeface(null, Typeface.NORMAL);
                }

                // The id is the index in the full showtimes list, not the cell position, so
                // openFandangoSite finds the same showtime even after past ones were skipped.
                tvShowTime.setId(i);

                trow.addView(tvShowTime);

                // After addView, the TableRow has given the cell TableRow.LayoutParams, a subclass
                // of LinearLayout.LayoutParams, so this cast holds and the size and margins take
                // effect.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tvShowTime.getLayoutParams();
                params.setMargins(0, marginRight, marginRight, 0);
                params.width = widthShowtime;
                params.height = heightShowtime;
                tvShowTime.setLayoutParams(params);
                tvShowTime.setGravity(Gravity.CENTER);

                counter++;

                // A row is added to the table at three cells or at the last list index. Example:
                // five future showtimes make one row of three and one of two.
                if (counter == 3)
                {
                    counter = 0;
                    holder.tlShowTimesContainer.addView(trow);
                } else {
                    if (i == (showtimes.size()-1) ) {
                        counter = 0;
                        holder.tlShowTimesContainer.addView(trow);
                    }
                }
            }

            // The tap handler checks the ticketing condition again at click time and passes the
            // view's id as the showtime index.
            if (tvShowTime != null)
            {
                tvShowTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v != null) {
                            // if it's possible to reserve the tickets
                            if ( (mMovies.get(position).getFanMovieId() != null) && mIsTicketingOnline && (mMovies.get(position).getTmsId() != null) ) {
                                openFandangoSite(mMovies.get(position), v.getId());
                            }
                        }
                    }
                });
            }
        }

        // Adds a partial row that is still open because the last showtimes in the list were
        // already past.
        if (counter != 0)
            holder.tlShowTimesContainer.addView(trow);

        // Example: "|7:30p|9:45p" becomes "7:30p|9:45p". With no future showtimes, substring(1) on
        // the empty string throws and the share text stays empty.
        String mShowTimeToShareString = "";
        try{
            mShowTimeToShareString = showTimesString.substring(1);
        } catch (Exception e)
        {
            // do nothing
        }

        final String mShowTimeToShare =mShowTimeToShareString;

        holder.mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareIntent(movieTitle, mTheaterName, mTheaterAddress, mShowTimeToShare, movieUrl);
            }
        });

        // With no future showtimes, the row shows the no-showtimes panel and hides the share and
        // format views.
        if(generalCounter == 0)
        {
            holder.rlNoShowtimes.setVisibility(View.VISIBLE);
            holder.ivMovieFormat.setVisibility(View.GONE);
            holder.tvMovieFormat.setVisibility(View.GONE);
            holder.mShareButton.setVisibility(View.GONE);
        } else {
            holder.mShareButton.setVisibility(View.VISIBLE);
            holder.rlNoShowtimes.setVisibility(View.GONE);
            holder.ivMovieFormat.setVisibility(View.VISIBLE);
            holder.tvMovieFormat.setVisibility(View.VISIBLE);
            String amenity = "";
            boolean addTofilter = false;
            boolean isrealdimax = false;
            List<String> filteredTheaterType = new ArrayList<String>();
            // The format comes from the first showtime's amenities. Example: "RealD 3D", "Closed
            // caption" and "Stadium" show the RealD logo and the text "Closed caption - Stadium".
            for (int i = 0; i < showtimes.get(0).getAmenities().size(); i++)
            {
                addTofilter = true;
                amenity = showtimes.get(0).getAmenities().get(i);
                if (amenity.toLowerCase().contains("real")) {
                    holder.ivMovieFormat.setVisibility(View.VISIBLE);
                    holder.ivMovieFormat.setImageResource(R.drawable.mf_android_showtime_format_logo_reald);
                    addTofilter = false;
                    isrealdimax = true;
                }
                // This test runs after the "real" test, so an amenity matching both ends with the
                // IMAX logo.
                if (amenity.toLowerCase().contains("imax")) {
                    holder.ivMovieFormat.setVisibility(View.VISIBLE);
                    holder.ivMovieFormat.setImageResource(R.drawable.mf_android_showtime_format_logo_imax3d);
                    addTofilter = false;
                    isrealdimax = true;
                }
                if(addTofilter)
                    filteredTheaterType.add(amenity);
            }

            // The logo stays visible only if some amenity matched, which overrides the VISIBLE set
            // when this branch began.
            if (isrealdimax)
                holder.ivMovieFormat.setVisibility(View.VISIBLE);
            else
                holder.ivMovieFormat.setVisibility(View.GONE);

            String formatText = TextUtils.join(" - ", filteredTheaterType);

            holder.tvMovieFormat.setText(formatText);
        }

    }

    @Override
    public int getItemCount() {
        // One row per movie, including movies whose showtimes are all past.
        return mMovies.size();
    }

    /**
     * Acts only when the movie has a ticket URI. It joins the theater id, movie id, date and the
     * chosen showtime's 24-hour time with "+", then passes the URL to the activity in the
     * "fandangourl" extra.
     */
    private void openFandangoSite(Movie movie, int showtimePosition)
    {
        if (movie.getTicketURI() != null) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            String date = dateFormat.format(calendar.getTime());

            // Today's date is stored in the field, so later binds and taps on this adapter keep
            // using it.
            if (mDate == null)
                mDate = date;

            String url = mContext.getString(R.string.fandango_base_url) +
                    "&t=" + mTheater.getFandangoTmsTheaterId() + "&m=" + movie.getFanMovieId() + "&d=" + mDate +
                    "+" + movie.getShowtimes().get(showtimePosition).getTime();

            Intent intent = new Intent(mContext, FandangoActivity.class);
            intent.putExtra("fandangourl", url);
            mContext.startActivity(intent);
        }
    }

    // API time is in 24 hours, so it is converted to 12 hour
    // format, then PM and AM are replaced with p and a
    public String convertToTwelveHourFormat(String time) {
        // formattedTime starts as the input so an unparseable time is returned unchanged. Example:
        // "19:30" becomes "7:30PM" and then "7:30p"; "09:05" becomes "9:05a".
        String formattedTime = time;

        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            final Date dateObj = sdf.parse(time);
            formattedTime = new SimpleDateFormat("h:mma").format(dateObj);

            formattedTime = formattedTime.replace("PM", "p");
            formattedTime = formattedTime.replace("AM", "a");
        } catch (final ParseException e) {
            // just return with original value
        }
        return formattedTime;
    }

    /**
     * Builds a share chooser whose main target is the email intent and adds one labeled entry per
     * plain-text handler, each with the content suited to that app.
     */
    private void getShareIntent(String movieTitle, String theaterName, String theaterAddress, String showTimeToShare, String movieUrl)
    {
        mContext.getResources();

        Intent emailIntent = getImageIntent(movieTitle, theaterName, theaterAddress, showTimeToShare);

        PackageManager pm = mContext.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // The chooser's main intent is the email one, which carries a subject.
        Intent openInChooser = Intent.createChooser(emailIntent, "share via");

        // Lists every app that handles a plain-text ACTION_SEND, so that each can be given content
        // of its own.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // An email package is not added to the list; it becomes the package of the email
            // intent instead.
            if(packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            }else if(packageName.contains("twitter") || packageName.contains("facebook") ||
                    packageName.contains("mms") || packageName.contains("android.gm") ||
                    !packageName.isEmpty()){
                // Any non-empty package name passes the condition above, so all remaining handlers
                // reach this branch.
                Intent shareIntent = new Intent();
                shareIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Twitter and Facebook receive only the movie URL. Mms and unmatched apps get the
                // full text without a subject. Gmail gets a copy of the email intent, subject
                // included.
                if(packageName.contains("twitter")) {

                    shareIntent.putExtra(Intent.EXTRA_TEXT, movieUrl);
                } else if(packageName.contains("facebook")) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, movieUrl);
                } else if(packageName.contains("mms")) {
                    shareIntent = getSmSIntent(movieTitle, theaterName, theaterAddress, showTimeToShare);
                    shareIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                } else if(packageName.contains("android.gm")) {
                    shareIntent = new Intent(emailIntent);
                    shareIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                } else {
                    shareIntent = getSmSIntent(movieTitle, theaterName, theaterAddress, showTimeToShare);
                    shareIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                }
                // The label and icon come from the resolved app, so each extra entry looks like a
                // normal chooser target.
                intentList.add(new LabeledIntent(shareIntent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

        // The extra entries are shown alongside the chooser's own targets.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        mContext.startActivity(openInChooser);
    }

    /**
     * Same body as getSmSIntent plus a subject line; used as the chooser's main intent and copied
     * for packages matched as mail.
     */
    public Intent getImageIntent(String movieTitle, String theaterName, String theaterAddress, String showTimeToShare)
    {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Here are the showtimes for " + movieTitle + " at " + theaterName + " : \n "
                + showTimeToShare + " \n " + theaterAddress + "\n Get the Moviefone app! \n" + mGooglePlayUrl;
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, movieTitle + " showtimes from Moviefone");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

        return sharingIntent;
    }

    /**
     * The text-only variant, used for messaging and unmatched apps, which get no subject.
     */
    public Intent getSmSIntent(String movieTitle, String theaterName, String theaterAddress, String showTimeToShare)
    {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Here are the showtimes for " + movieTitle + " at " + theaterName + " : \n "
                + showTimeToShare + " \n " + theaterAddress + "\n Get the Moviefone app! \n" + mGooglePlayUrl;
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

        return sharingIntent;
    }

    /**
     * Returns false for null inputs or an unparseable showtime. The showtime string has the form
     * "yyyy-MM-dd HH:mm" and is read as wall-clock time in the theater's zone, found by its
     * abbreviation.
     */
    private boolean isAfterPresentTime(String showtime, String timezone)
    {
        boolean after = false;
        if ( (showtime == null) || (timezone == null) ) {
        } else {
            // Maps the theater's zone abbreviation to a fixed GMT offset; an abbreviation that is
            // not listed yields null.
            HashMap<String, String> mapTimeZones = new HashMap<String, String>();
            mapTimeZones.put("PDT", "GMT-07:00");
            mapTimeZones.put("PST", "GMT-08:00");
            mapTimeZones.put("CT", "GMT-05:00");
            mapTimeZones.put("CDT", "GMT-05:00");
            mapTimeZones.put("HST", "GMT-10:00");
            mapTimeZones.put("AKDT", "GMT-08:00");
            mapTimeZones.put("MDT", "GMT-06:00");
            mapTimeZones.put("MST", "GMT-07:00");
            mapTimeZones.put("EDT", "GMT-04:00");
            mapTimeZones.put("EST", "GMT-05:00");

            Date parsedShowtime = null;

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // A failed zone lookup is swallowed, leaving the formatter on the device's
                    // default zone. Example: "19:30" with "EDT" is read at GMT-04:00.
                    try {
                        sdf.setTimeZone(TimeZone.getTimeZone(mapTimeZones.get(timezone)));
                    } catch (Exception ex) {
                    }
                    parsedShowtime = sdf.parse(showtime);
                } catch (ParseException pe) {
                }

                if (parsedShowtime != null) {
                    String zoneId = mapTimeZones.get(timezone);
                    // Calendar.after compares instants in milliseconds, so the zone chosen here
                    // does not change the result.
                    TimeZone zone = (zoneId != null) ? TimeZone.getTimeZone(zoneId) : TimeZone.getDefault();
                    Calendar calendarShowtime = Calendar.getInstance(zone);
                    calendarShowtime.setTime(parsedShowtime);

                    Calendar calendarPresentTime = Calendar.getInstance(zone);

                    after = calendarShowtime.after(calendarPresentTime);
                }
        }
        return after;
    }

    /**
     * Reads the default SMS app's package from secure settings, resolves its launch activity, and
     * returns that activity's package name.
     */
    public String getSmsPackageName() {
        // select your default app for sms
        final String defApp = Settings.Secure.getString(mContext.getContentResolver(), "sms_default_application");
        PackageManager pm = mContext.getApplicationContext().getPackageManager();

        Intent iIntent = pm.getLaunchIntentForPackage(defApp);
        // get info about intent and default app
        ResolveInfo mInfo = pm.resolveActivity(iIntent, 0);
        return mInfo.activityInfo.packageName;
    }

    /**
     * Today's date in the device's default zone, in the same yyyy-MM-dd form that
     * isAfterPresentTime parses.
     */
    private String getTodayDate()
    {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        String date = dateFormat.format(calendar.getTime());

        return date;
    }
}
