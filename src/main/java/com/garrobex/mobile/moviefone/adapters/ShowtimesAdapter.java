/*
 * Binds each theater in the list to a card that shows its name, rounded distance, ticketing
 * status, a favourite heart backed by a local theaters data source, and a table of its showtimes
 * that are still in the future, grouped by movie. getView rebinds every recycled row and passes
 * the theater's movies to layoutShows. layoutShows filters times through isAfterPresentTime, lays
 * them out three to a row, and wires the ticketing cells to the analytics listener and the
 * ticketing activity. Each movie's share icon goes through getShareIntent, which builds a chooser
 * from the texts made by getImageIntent and getSmSIntent. The constructor appends a placeholder
 * theater named by the view-more string, and getView hides the card for that placeholder.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.FandangoActivity;
import com.garrobex.mobile.moviefone.eventbus.ShareClickedFromShowtimes;
import com.garrobex.mobile.moviefone.eventbus.ShowTimeClicked;
import com.garrobex.mobile.moviefone.models.Address;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.Showtime;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ShowtimesAdapter extends ArrayAdapter<Theater> {

    /**
     * Passed into every ShowTimeClicked and ShareClickedFromShowtimes event, so the listener can
     * tell which screen the tap came from.
     */
    private String mFromTabForAnalytics;
    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<Theater> mDataset = new ArrayList<>();
    /**
     * Pixel height from a dimension resource, cast to int once here and used as the fixed height
     * of every showtime cell.
     */
    private int showtimeCellHeight;
    /**
     * 12dp converted to pixels once. It is used as the left margin of the header and no-showtimes
     * rows and as the top padding of the divider rows. For example, at density 2.0 it is 24 px.
     */
    private int mMargin;
    private int mMarginforTheatertype;
    private String mMovieName;
    private String mMovieUrl;
    /**
     * Loaded once from assets so that cells do not reload fonts on each bind. The book face styles
     * cells without ticketing, the black face styles cells with ticketing, and the medium face
     * styles the amenity header.
     */
    private Typeface mFontshowtime, mFontshowtimeAvailable, mFontTheaterType;
    private String mMovieShowtimesString;
    /**
     * The default messaging package, resolved at construction. getShareIntent matches share
     * targets against it.
     */
    private String mSMSPackageName;
    /**
     * Store link read from a string resource and appended to every share body.
     */
    private String mGooglePlayUrl;

    /**
     * Analytics callbacks, each fired from a click listener in this adapter. The methods are
     * called directly on each tap, so the constructor argument is expected to be non-null.
     */
    public interface OnAnalyticsEventTrigerredListener {
        void onShowTimeClicked(ShowTimeClicked showtimeEvent);

        void onShareButtonClicked(ShareClickedFromShowtimes shareEvent);

        void onFavButtonClicked();
    }

    private OnAnalyticsEventTrigerredListener mOnAnalyticsEventTrigerredListener;

    /**
     * Field order matters here: mContext is assigned before getSmsPackageName runs, because that
     * method reads it.
     */
    public ShowtimesAdapter(Context context,OnAnalyticsEventTrigerredListener onAnalyticsEventTrigerredListener, String movieName, String movieUrl, String fromScreenForAnalyticsKey) {
        super(context, R.layout.theaterlistitem);
        inflater = LayoutInflater.from(context);
        mContext = context;
        mOnAnalyticsEventTrigerredListener=onAnalyticsEventTrigerredListener;
        showtimeCellHeight = (int) context.getResources().getDimension(R.dimen.showtime_cell_height);
        mFromTabForAnalytics =fromScreenForAnalyticsKey;
        mFontshowtime = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_lt_45_book.ttf");
        mFontshowtimeAvailable = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_lt_95_black.ttf");
        mFontTheaterType = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_lt_65_medium.ttf");
        mMovieName = movieName;
        mMovieUrl = movieUrl;
        mGooglePlayUrl = context.getResources().getString(R.string.google_playurl);

        mMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        mMarginforTheatertype = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        // Must follow the mContext assignment, since getSmsPackageName reads mContext to look up
        // the secure setting.
        mSMSPackageName=getSmsPackageName();

        // Placeholder theater with only a name set. getView compares item names against this same
        // string resource to hide its card, and because it is added here it comes before theaters
        // appended later with add.
        Theater viewMoreTheater = new Theater();
        viewMoreTheater.setName(mContext.getResources().getString(R.string.viewmoretheaters));
        add(viewMoreTheater);
    }

    /**
     * Rebinds every part of a possibly recycled row on each call: the favourite icon and its tag,
     * the distance, the ticketing text and the showtime table. Leaving any of these out would
     * carry state over from another theater.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = view;
        if (v == null) {
            v = inflater.inflate(R.layout.theaterlistitem, null);
        }
        final LinearLayout mContainer = (LinearLayout) v.findViewById(R.id.showtimestheateritem_container);

        TextView mTheaterName = (TextView) v.findViewById(R.id.showtimestheateritem_theatername);
        final TextView mBuyTicketsTextView = (TextView) v.findViewById(R.id.showtimestheateritem_ticketsavailability);
        final ImageView buyTicketsIcon = (ImageView) v.findViewById(R.id.buy_tickets_icon);
        final ImageView shareIcon = (ImageView) v.findViewById(R.id.showtime_share);
        final TextView viewMore = (TextView) v.findViewById(R.id.viewmorebutton);
        final CardView cardView = (CardView) v.findViewById(R.id.card_view);
        final TextView milesView = (TextView) v.findViewById(R.id.theater_distance_showtimes);
        final RelativeLayout parentOfFavButton = (RelativeLayout) v.findViewById(R.id.parentoffavbutton);
        final ImageView mFavButton = (ImageView) v.findViewById(R.id.movfav_button);

        final Theater theater = getItem(position);

        // Favourite state is read synchronously during the bind. Any exception from the data
        // source leaves isFav false, so the icon then shows as not selected.
        boolean isFav=false;
        try{
            MyTheatersDataSource theatersDataSource = new MyTheatersDataSource(mContext);
            theatersDataSource.open();
            isFav=(theatersDataSource.getTheaterById(theater.getId()));
            theatersDataSource.close();
        }catch (Exception e){}

        final boolean isFav_Theater = isFav;
        if (isFav_Theater){
            mFavButton.setImageResource(R.drawable.mf_android_phone_theaters_icon_heart_on);
        }else{
            mFavButton.setImageResource(R.drawable.mf_android_phone_home_theaters_icon_unslected);
        }

        // The tag holds the current favourite state. The click handler reads and flips it, so
        // repeated taps toggle without querying the data source again, and each bind resets it for
        // the recycled view.
        mFavButton.setTag(isFav_Theater);
        // Posted so that it runs after layout, because getHitRect only returns real bounds once
        // the button has been laid out.
        parentOfFavButton.post(new Runnable() {
            @Override
            public void run() {

                final Rect delegateArea = new Rect();
                mFavButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try{
                                // A true tag means the theater is currently a favourite, so this
                                // tap removes it. The icon changes at once, and the delete runs on
                                // a new background thread so the database work stays off the UI
                                // thread.
                                if((Boolean) mFavButton.getTag()){
                                    mFavButton.setImageResource(R.drawable.mf_android_phone_home_theaters_icon_unslected);
                                    mFavButton.setTag(false);
                                    Thread t= new Thread() {
                                        @Override
                                        public void run() {
                                            try{
                                                // Each thread opens its own data source, so it
                                                // does not share a connection with getView.
                                                MyTheatersDataSource theatersDataSource = new MyTheatersDataSource(mContext);
                                                theatersDataSource.open();
                                                theatersDataSource.deleteMyTheaterById(theater.getId());
                                                theatersDataSource.close();}catch (Exception e){}
                                        }
                                    };
                                    t.start();
                                }else{
                                    // Not yet a favourite, so the whole Theater object is saved on
                                    // a separate thread, matching the delete path above.
                                    mFavButton.setImageResource(R.drawable.mf_android_phone_theaters_icon_heart_on);
                                    mFavButton.setTag(true);
                                    Thread t= new Thread() {
                                        @Override
                                        public void run() {
                                            try{
                                                MyTheatersDataSource theatersDataSource = new MyTheatersDataSource(mContext);
                                                theatersDataSource.open();
                                                theatersDataSource.saveMyTheater(theater);
                                                theatersDataSource.close();}catch (Exception e){}
                                        }
                                    };
                                    t.start();
                                }
                            // Fires after either branch. Any exception raised inside the click is
                            // swallowed by the surrounding catch.
                            mOnAnalyticsEventTrigerredListener.onFavButtonClicked();
                        }catch (Exception ex){}

                    }
                });

                // Enlarge the touch area of the favourite button
                mFavButton.getHitRect(delegateArea);
                // Grows the hit rectangle by 100 raw pixels to the right and bottom. For example,
                // bounds (10,10,58,58) become (10,10,158,158), in the parent's coordinates.
                delegateArea.right+=100;
                delegateArea.bottom+=100;
                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, mFavButton);
                // getParent returns a ViewParent that is not always a View, so it is checked
                // before the cast that installs the delegate.
                if (View.class.isInstance(mFavButton.getParent())) {
                    ((View) mFavButton.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });



           try{
            // getRoundedMiles gives, for example, "3.1" for "3.14159", which is shown as "3.1 mi".
            String miles= getRoundedMiles(theater.getMiles());
            // getRoundedMiles returns "" for a missing or unparseable distance. In that case the
            // text is cleared.
            if(!miles.isEmpty()){
                milesView.setText(miles + " mi");
            } else {
                milesView.setText("");
            }
           }catch (Exception e){
               milesView.setText("");
           }


        // The same online-ticketing flag is passed to layoutShows, where it decides whether cells
        // are styled red and made clickable.
        if (theater.getOnlineTicketing()) {
            mBuyTicketsTextView.setText("Buy Tickets + Pick Up At Theater");
            buyTicketsIcon.setVisibility(View.VISIBLE);
        } else {
            mBuyTicketsTextView.setText("Tickets not available via Moviefone app");
            buyTicketsIcon.setVisibility(View.GONE);
        }
        String theaterName = theater.getName();
        mTheaterName.setText(theaterName);
        mTheaterName.setOnClickListener(null);

        // Only the placeholder row hides its whole card. Both branches set viewMore to GONE, so
        // this code never shows that button.
        if (theaterName.equalsIgnoreCase(mContext.getResources().getString(R.string.viewmoretheaters))) {
            cardView.setVisibility(View.GONE);
            viewMore.setVisibility(View.GONE);
        } else {
            cardView.setVisibility(View.VISIBLE);
            viewMore.setVisibility(View.GONE);
        }


         // If getAddress returns null, the getStreet call throws and the string stays empty.
         String theaterAddressString="";
        try {
            Address theaterAddress=theater.getAddress();
            theaterAddressString= theaterAddress.getStreet()+" , "+theaterAddress.getCity()+" , "+theaterAddress.getState()+" , "+theaterAddress.getPostalCode();
        }catch(Exception e){}

        // layoutShows clears and rebuilds the container, so each bind draws the table fresh for
        // this theater.
        layoutShows(theater.getOnlineTicketing(), (String) theater.getFandangoTmsTheaterId(), theater.getMovies(), mContext, mContainer, shareIcon, theater.getName(),theaterAddressString,theater.getTimezone());

        return v;
    }

    /**
     * Turns "HH:mm" into a short 12-hour form. "19:30" becomes "7:30PM" and then "7:30p", and
     * "09:05" becomes "9:05a". On a ParseException the input is returned unchanged.
     */
    public String convertToTwelveHourFormat(String showTime) {

        String newTwelveHourFormat = showTime;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date dateObj = sdf.parse(showTime);
            newTwelveHourFormat = new SimpleDateFormat("h:mma").format(dateObj);
            newTwelveHourFormat = newTwelveHourFormat.replace("PM", "p");
            newTwelveHourFormat = newTwelveHourFormat.replace("AM", "a");
        } catch (final ParseException e) {
        }

        return newTwelveHourFormat;
    }

    /**
     * Returns true when "yyyy-MM-dd HH:mm", read in the theater's zone, is later than now.
     * Each abbreviation maps to its own fixed offset. Example: "2016-05-01 19:30" with "EDT" is
     * read at GMT-04:00, which
     * is 23:30 UTC.
     */
    private boolean isAfterPresentTime(String showtimeTime,String timezone) {

        // Rebuilt on every call. Keys are exact, case-sensitive abbreviations.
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


        Date time1 = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {

                // The inner catch keeps a failure in the zone lookup from skipping the parse
                // below.
                sdf.setTimeZone(TimeZone.getTimeZone(mapTimeZones.get(timezone)));

            } catch (Exception e) {

            }
            // A parse failure leaves time1 null, which returns false, so a malformed date hides
            // that showtime.
            time1 = sdf.parse(showtimeTime);
        } catch (final ParseException e) {
        }

        if (time1 == null) {
            return false;
        }

        // Calendar.after compares instants, so the result depends only on the zone the parser used
        // above. The zone chosen for the calendars does not change it.
        TimeZone showtimeZone = mapTimeZones.containsKey(timezone) ? TimeZone.getTimeZone(mapTimeZones.get(timezone)) : TimeZone.getDefault();
        Calendar calendarShowtime = Calendar.getInstance(showtimeZone);
        calendarShowtime.setTime(time1);

        Calendar calendarPresentTime = Calendar.getInstance(showtimeZone);

        return calendarShowtime.after(calendarPresentTime);
    }

    /**
     * Builds a three-column TableLayout for one theater. For each movie that has a future showtime
     * it adds a divider, an amenity header row and rows of three time cells, and it wires that
     * movie's share icon. The finished table is then added to the container.
     */
    private void layoutShows(boolean isTicketingAvailable, String tmsTheaterId, List<Movie> mListMovies, Context ctx, LinearLayout mContainer, ImageView shareIcon, String theaterName,String theaterAddress,String timezone) {

        // The container may come from a recycled row, so old tables are removed before building a
        // new one.
        mContainer.removeAllViews();

        TableLayout tableShowtime = new TableLayout(ctx);
        tableShowtime.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT));

        tableShowtime.setStretchAllColumns(true);
        tableShowtime.setWeightSum(3);

        // Counts movies already drawn, so that only the first movie has no divider above it.
        int movieCount = 0;

        ArrayList<Movie> finalMovieList=new ArrayList<>();

        // The first pass only decides which movies have at least one future time. The times are
        // filtered again in the second pass below.
        for (Movie m : mListMovies) {

            List<Showtime> listofShowTimesFiltered=new ArrayList<>();
            for (Showtime s : m.getShowtimes()) {
                if(s.getTime()==null || s.getTime().isEmpty()) {
                    //do nothing
                }else{
                    // Date plus time gives the "yyyy-MM-dd HH:mm" form that isAfterPresentTime
                    // parses, for example "2016-05-01 19:30".
                    String showtimeTime=s.getDate()+" "+s.getTime();
                        if (isAfterPresentTime(showtimeTime,timezone))
                            listofShowTimesFiltered.add(s);
                }
            }

            if (!listofShowTimesFiltered.isEmpty()) {
                finalMovieList.add(m);
            }

        }

        // When no movie is left, a single no-showtimes row is shown and the table is added here.
        // The else branch adds the table only after its loop.
        if(finalMovieList.isEmpty()) {
                TableRow trNoShowtimes = new TableRow(ctx);
                trNoShowtimes.setGravity(Gravity.CENTER);

                TableRow.LayoutParams trNoShowtimesLayoutParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT, 1.0f);
                trNoShowtimesLayoutParams.setMargins(mMargin, 0, 0, 0);
                // Top padding is 20dp converted to pixels (60 px at density 3.0), while the bottom
                // padding of 10 is raw pixels.
                trNoShowtimes.setPadding(0, (int) getPxFromDp(20), 0, 10);
                trNoShowtimes.setLayoutParams(trNoShowtimesLayoutParams);

                tableShowtime.addView(trNoShowtimes);

                FrameLayout containerForNoShowtimes = new FrameLayout(ctx);
                TableRow.LayoutParams layoutparams_containerForNoShowtimes = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT);
                layoutparams_containerForNoShowtimes.span = 3;
                View noShowtimesView = inflater.inflate(R.layout.showtimelist_noshowtimes, null);
                containerForNoShowtimes.addView(noShowtimesView);
                trNoShowtimes.addView(containerForNoShowtimes);

                mContainer.addView(tableShowtime);

            }else{


        for (Movie m : finalMovieList) {

                String showtimeStringForSharing = "";
                TableRow trtheaterRowForDivider = new TableRow(ctx);
                trtheaterRowForDivider.setGravity(Gravity.CENTER);

                TableRow.LayoutParams layoutparams_dividerViewRow = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT,
                        1.0f);

                trtheaterRowForDivider.setLayoutParams(layoutparams_dividerViewRow);
                trtheaterRowForDivider.setPadding(0, mMargin, 0, 0);

                tableShowtime.addView(trtheaterRowForDivider);

                View dividerView = new View(ctx);
                TableRow.LayoutParams layoutparams_dividerView = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        1);
                // The one-pixel line spans all three columns.
                layoutparams_dividerView.span = 3;

                layoutparams_dividerView.setMargins(0, 10, 0, 5);
                dividerView.setBackgroundColor(mContext.getResources().getColor(R.color.divider_color));
                dividerView.setLayoutParams(layoutparams_dividerView);

                trtheaterRowForDivider.addView(dividerView);

                if (movieCount == 0) {
                    dividerView.setVisibility(View.GONE);
                    trtheaterRowForDivider.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                    trtheaterRowForDivider.setVisibility(View.VISIBLE);
                }

                movieCount++;

                // A showtime can pass between the two filtering passes, so this list can still
                // come out empty and reach the no-showtimes row below.
                List<Showtime> listofShowTimes = new ArrayList<>();
                for (Showtime s : m.getShowtimes()) {
                    if(s.getTime()==null || s.getTime().isEmpty()) {

                    }else{
                        String showtimeTime=s.getDate()+" "+s.getTime();
                        if (isAfterPresentTime(showtimeTime,timezone))
                        listofShowTimes.add(s);
                    }
                }

                if (listofShowTimes.isEmpty()) {
                    TableRow trNoShowtimes = new TableRow(ctx);
                    trNoShowtimes.setGravity(Gravity.CENTER);

                    TableRow.LayoutParams trNoShowtimesLayoutParams = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.MATCH_PARENT, 1.0f);
                    trNoShowtimesLayoutParams.setMargins(mMargin, 0, 0, 0);
                    trNoShowtimes.setPadding(0, (int) getPxFromDp(20), 0, 10);
                    trNoShowtimes.setLayoutParams(trNoShowtimesLayoutParams);

                    tableShowtime.addView(trNoShowtimes);

                    FrameLayout containerForNoShowtimes = new FrameLayout(ctx);
                    TableRow.LayoutParams layoutparams_containerForNoShowtimes = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.MATCH_PARENT);
                    layoutparams_containerForNoShowtimes.span = 3;
                    View noShowtimesView = inflater.inflate(R.layout.showtimelist_noshowtimes, null);
                    containerForNoShowtimes.addView(noShowtimesView);
                    trNoShowtimes.addView(containerForNoShowtimes);

                }

                TableRow trtheaterName = new TableRow(ctx);

                trtheaterName.setGravity(Gravity.CENTER);

                TableRow.LayoutParams theaterTypeLayoutParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT, 1.0f);
                theaterTypeLayoutParams.setMargins(mMargin, 0, 0, 0);
                trtheaterName.setPadding(0, (int) getPxFromDp(20), 0, 10);
                trtheaterName.setLayoutParams(theaterTypeLayoutParams);

                tableShowtime.addView(trtheaterName);

                FrameLayout containerForTheaterType = new FrameLayout(ctx);
                TableRow.LayoutParams layoutparams_containerForTheaterType = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT);
                layoutparams_containerForTheaterType.span = 3;
                containerForTheaterType.setLayoutParams(layoutparams_containerForTheaterType);


                View theaterTypeLayout = inflater.inflate(R.layout.showtimelisttheatertype, null);

                TextView theaterNameTextView = (TextView) theaterTypeLayout.findViewById(R.id.theatertype);
                ImageView trtheaterTypeIcon = (ImageView) theaterTypeLayout.findViewById(R.id.ttypelogo);

                ImageView theaterNameSharingImage = (ImageView) theaterTypeLayout.findViewById(R.id.theatertypesharingimage);

                containerForTheaterType.addView(theaterTypeLayout);
                trtheaterName.addView(containerForTheaterType);


                String theaterTypeString = "";
                try {

                    // The amenities of the movie's first showtime, taken from the unfiltered list,
                    // label the whole group. An empty showtime list throws here and is caught, so
                    // the header falls back to the default text.
                    List<String> theaterType = m.getShowtimes().get(0).getAmenities();

                    List<String> filteredTheaterType = new ArrayList<>();
                    // Removals go to this copy, so the loop over the original list is not
                    // disturbed.
                    filteredTheaterType.addAll(theaterType);

                    boolean realdImaxPresent = false;

                    for (String tType : theaterType) {
                        // The match is on a lowercased substring, and "real" is tested before
                        // "imax". If several amenities match, the logo from the last match stays.
                        if (tType.toLowerCase().contains("real")) {
                            trtheaterTypeIcon.setImageResource(R.drawable.mf_android_showtime_format_logo_reald);
                            trtheaterTypeIcon.setVisibility(View.VISIBLE);
                            filteredTheaterType.remove(tType);
                            realdImaxPresent = true;
                        } else if (tType.toLowerCase().contains("imax")) {
                            trtheaterTypeIcon.setImageResource(R.drawable.mf_android_showtime_format_logo_imax3d);
                            trtheaterTypeIcon.setVisibility(View.VISIBLE);
                            filteredTheaterType.remove(tType);
                            realdImaxPresent = true;
                        }

                        // After the loop this holds the remaining amenities. For example, ["RealD
                        // 3D","Stadium","Closed Caption"] shows the RealD logo and the text
                        // "Stadium-Closed Caption". If only logo amenities were present, the text
                        // is empty and falls back to the default below.
                        theaterTypeString = TextUtils.join("-", filteredTheaterType);
                    }

                    if (realdImaxPresent) {
                        trtheaterTypeIcon.setVisibility(View.VISIBLE);
                    } else {
                        trtheaterTypeIcon.setVisibility(View.GONE);
                    }

                } catch (Exception e) {

                }
                if (theaterTypeString.isEmpty()) {
                    theaterTypeString = "Standard Movie Times";
                }

                theaterNameTextView.setText(theaterTypeString);
                theaterNameTextView.setTypeface(mFontTheaterType);

                // Pad the list with empty showtimes so every row holds three cells
                switch (listofShowTimes.size() % 3) {
                    case 0:
                        // do nothing
                        break;
                    // For example, 4 times give 4 % 3 = 1, so two blanks are added to make 6
                    // cells, or two full rows. 5 times give 2, so one blank is added.
                    case 1:
                        Showtime showtime1 = new Showtime();
                        Showtime showtime2 = new Showtime();
                        listofShowTimes.add(showtime1);
                        listofShowTimes.add(showtime2);
                        break;
                    case 2:
                        Showtime showtime = new Showtime();
                        listofShowTimes.add(showtime);
                        break;
                    default:
                        break;
                }

                TableRow tr = null;
                m.getTicketURI();
                // Converted once per movie, outside the cell loop, because every cell's click URL
                // uses it.
                String fandangoMovId = String.valueOf(m.getFanMovieId());

                int counter = 0;

                for (Showtime s : listofShowTimes) {

                    // Starts a new row at counters 0, 3, 6 and so on. Since counter starts at 0,
                    // tr is always set before the first addView.
                    if (counter % 3 == 0) {
                        tr = new TableRow(ctx);
                        tr.setGravity(Gravity.CENTER);
                        tr.setLayoutParams(new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.MATCH_PARENT, 1.0f));
                        tableShowtime.addView(tr);
                    }

                    counter++;

                    TextView showtimeTextView = new TextView(ctx);

                    TableRow.LayoutParams elemLayoutparams = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT, showtimeCellHeight);

                    // These margins are raw pixels, not dp.
                    elemLayoutparams.setMargins(10, 5, 10, 5);


                    showtimeTextView.setLayoutParams(elemLayoutparams);

                    try {
                        // Padding showtimes skip all styling, so only real times get the red
                        // ticketing look or the transparent black look.
                        if(s.getTime()==null || s.getTime().isEmpty()){
                            //do nothing
                        }else {
                            if (isTicketingAvailable) {
                                showtimeTextView.setBackground(ctx.getResources().getDrawable(R.drawable.showtime_background_red));
                                showtimeTextView.setTextColor(Color.WHITE);
                                showtimeTextView.setTypeface(mFontshowtimeAvailable);
                            } else {
                                showtimeTextView.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
                                showtimeTextView.setTextColor(ctx.getResources().getColor(R.color.black));
                                showtimeTextView.setTypeface(mFontshowtime);

                            }

                        }

                        showtimeTextView.setText(convertToTwelveHourFormat(s.getTime()));
                        // Builds the text used for sharing. For example, times "19:30" and "21:45"
                        // give " |7:30p |9:45p".
                        showtimeStringForSharing=showtimeStringForSharing+" |"+convertToTwelveHourFormat(s.getTime());
                        if (isTicketingAvailable) {


                                // Only cells with ticketing get a listener. It logs the tap and
                                // then opens the ticketing activity with a URL built from the
                                // theater id, movie id, date and time.
                                showtimeTextView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                       mOnAnalyticsEventTrigerredListener.onShowTimeClicked(new ShowTimeClicked(mFromTabForAnalytics, theaterName, s.getTime()));
                                       String fandangoUr="https://mobile.fandango.com/link.jsp?a=12553&t="+tmsTheaterId+"&m="+fandangoMovId+"&d="+s.getDate()+"+"+s.getTime();
                                       Intent intent = new Intent(ctx, FandangoActivity.class);
                                       intent.putExtra("fandangourl", fandangoUr);
                                       ctx.startActivity(intent);

                                    }
                                });
                        }

                        showtimeTextView.setGravity(Gravity.CENTER);

                    } catch (Exception e) {
                    }

                    // Runs even if the try block above threw, so every row still gets its three
                    // cells.
                    tr.addView(showtimeTextView);
                }

                // Each share icon captures only this movie's time string, so sharing from one
                // amenity header never includes another movie's times.
                final String finalTheaterName = theaterName;
                //sharing call
                final String finalShowtimeStringForSharing = showtimeStringForSharing;
                theaterNameSharingImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnAnalyticsEventTrigerredListener.onShareButtonClicked(new ShareClickedFromShowtimes(mFromTabForAnalytics));
                        getShareIntent(finalTheaterName, finalShowtimeStringForSharing,theaterAddress);
                    }
                });


        }
            // Added once, after all movie groups are built.
            mContainer.addView(tableShowtime);
        }
    }

    /**
     * Builds a chooser whose main intent is the one with subject from getImageIntent, then adds
     * one labeled, component-bound entry for each ACTION_SEND text/plain activity found on the
     * device, with the text chosen by package name.
     */
    private void getShareIntent(String theaterName, String showtimeSharingString,String theaterAddress ) {

        Context context=mContext;
        context.getResources();
         Intent emailIntent = getImageIntent(theaterName,showtimeSharingString,theaterAddress);

        PackageManager pm = context.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent, "share via");

        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage each share target in a LabeledIntent with the matching text
            ResolveInfo ri = resInfo.get(i);
            // Each branch below tests this package name by substring, and the first match wins.
            String packageName = ri.activityInfo.packageName;


            // Email packages get no labeled entry. Instead the main email intent is pinned to that
            // package.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            }else {

                if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm") || !packageName.isEmpty()) {
                    // Every entry gets an explicit component, so the labeled choice launches
                    // exactly that activity.
                    Intent intent = new Intent();

                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The first two substring matches send only the movie URL. Later branches send
                    // the full showtimes body, and only the "android.gm" branch keeps the subject
                    // line.
                    if (packageName.contains("twitter")) {
                        intent.putExtra(Intent.EXTRA_TEXT, mMovieUrl);
                    } else if (packageName.contains("facebook")) {
                        intent.putExtra(Intent.EXTRA_TEXT, mMovieUrl);
                    } else if (packageName.contains("mms")) {
                        // getSmSIntent returns a new Intent, so the component has to be set again
                        // on it.
                        intent = getSmSIntent(theaterName,showtimeSharingString,theaterAddress);
                        intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    } else if (packageName.contains("android.gm")) {
                        intent = new Intent(emailIntent);
                        intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    } else if (packageName.contains(mSMSPackageName)) {
                        intent = getSmSIntent(theaterName,showtimeSharingString,theaterAddress);
                        intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    } else {

                        intent = getSmSIntent(theaterName,showtimeSharingString,theaterAddress);

                        intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    }
                    // The package name, label and icon come from the matched ResolveInfo, so each
                    // entry in the chooser looks like the app itself.
                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                }

            }

        }


        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        mContext.startActivity(openInChooser);
    }

    /**
     * Builds a plain-text send intent with a subject and the full showtimes body. No image is
     * attached.
     */
    public Intent getImageIntent(String theaterName,String showtimeSharingString,String theaterAddress) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        // Example body: "Here are the showtimes for <movie> at <theater> : ", then a newline, "
        // |7:30p |9:45p", then the address, a blank line and the store link.
        String shareBody = "Here are the showtimes for " +mMovieName+" at "+theaterName+" : \n"+showtimeSharingString+ " \n" +
                theaterAddress + "\n\n Get the Moviefone app!\n"+mGooglePlayUrl;

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mMovieName+" showtimes from moviefone");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        return sharingIntent;
    }

    /**
     * Reads the "sms_default_application" secure setting. If it is null the result is "". If the
     * package has no launch intent, the raw setting value is returned. Otherwise the package of
     * the resolved launch activity is returned.
     */
    public String getSmsPackageName(){
        String defApp = Settings.Secure.getString(mContext.getContentResolver(), "sms_default_application");
        if (defApp == null) {
            return "";
        }
        PackageManager pm = mContext.getApplicationContext().getPackageManager();
        Intent iIntent = pm.getLaunchIntentForPackage(defApp);
        if (iIntent == null) {
            return defApp;
        }
        ResolveInfo mInfo = pm.resolveActivity(iIntent, 0);
        return mInfo == null ? defApp : mInfo.activityInfo.packageName;
    }

    /**
     * "2.45" gives 2.5 and "12" gives "12.0". BigDecimal.valueOf goes through Double.toString, so
     * 2.45 is rounded as written rather than as its binary value. Null or non-numeric input
     * returns "".
     */
    private String getRoundedMiles(String miles){

        String milesRoundedString="";
        try {
            Double milesDouble = Double.parseDouble(miles);
            Double roundedMiles = BigDecimal.valueOf(milesDouble).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            milesRoundedString=roundedMiles.toString();

        }catch (Exception e){

        }
    return milesRoundedString;
    }

    /**
     * Same body as getImageIntent but without a subject, for targets that take only text.
     */
    public Intent getSmSIntent(String theaterName,String showtimeSharingString,String theaterAddress) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareBody = "Here are the showtimes for " +mMovieName+" at "+theaterName+" : \n"+showtimeSharingString+ " \n" +
                theaterAddress + "\n\n Get the Moviefone app!\n"+mGooglePlayUrl;
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        return sharingIntent;
    }


    /**
     * Returns a float, and callers truncate it with a cast. For example, 20dp at density 3.0 gives
     * 60.0 px.
     */
    private float getPxFromDp(float dp) {

        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics()
        );
        return px;
    }
}
