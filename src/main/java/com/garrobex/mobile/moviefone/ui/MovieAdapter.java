/*
 * Supplies the rows of a list view of movies, taking them from the shared MovieFoneManager. The
 * list type, which is 0, 1, 2 or 3, decides which manager list backs the adapter and whether rows
 * show showtimes or stars. getView turns entries whose id is "filler" into disabled header rows.
 * All other entries go into recycled movierow views whose cached child views live in a
 * MovieViewHolder tag. setupMovieView fills that tag, loading posters asynchronously. refreshList
 * reloads the backing list from the manager and notifies the view.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.imageloader.ImageLoader;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.data.Theater;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter of movies displayed
 *
 */
public class MovieAdapter extends BaseAdapter {

  private List<Movie> mMovies;
  private Activity mContext;
  /**
   * Picks the data source in the constructor and refreshList; a value of 2 also makes rows show
   * showtimes in place of stars.
   */
  private int mMovieListType;
  private LayoutInflater mInflater;
  private MovieFoneManager mMovieFoneManager;

  /**
   * Stored as each movie row's tag. mMovie records the movie currently bound to the row, so an
   * async poster callback can check the row still shows the same movie.
   */
  class MovieViewHolder {
    View mRow;
    ImageView mPoster;
    TextView mTitle;
    TextView mRunTime;
    LinearLayout mCriticsSayContainer;
    TextView mStars;
    TextView mShowTimes;
    Movie mMovie;
  }

  /**
   * theaterId is only read for type 2. Any type other than 0 to 3 leaves mMovies null, so getCount
   * returns 0.
   */
  public MovieAdapter(Activity context, int listType, String theaterId) {
    mContext = context;
    mMovieListType = listType;
    mMovieFoneManager = Globals.getMovieFoneManager();
    switch (mMovieListType) {
      case 0:
          mMovies = mMovieFoneManager.getMoviesInTheater();
          break;
      case 1:
          mMovies = mMovieFoneManager.getUpcomingMovies();
          break;
      case 2:
          // Type 2 shows the theater's own movie list. If neither the theater detail nor the
          // favorites map has theaterId, mMovies stays null.
          Theater theater = mMovieFoneManager.getTheaterDetail(theaterId);
          // fall back to the favourite theaters
          if (theater == null) {
            HashMap<String, Theater> hashTheater = mMovieFoneManager.getFavoriteTheaters();
            if (hashTheater != null && hashTheater. containsKey(theaterId)) {
               theater =  hashTheater.get(theaterId);
            }
          }
          if (theater != null) {
            mMovies = theater.mMovies;
          }
          break;
      case 3:
          mMovies = mMovieFoneManager.getSearchMovieResult();
          break;
      default:
          break;
    }
    mInflater = mContext.getLayoutInflater();

  }

  /**
   * mMovieListType keeps its default of 0 here. Rows therefore show stars, and refreshList would
   * replace the given list with getMoviesInTheater.
   */
  public MovieAdapter(Activity context, List<Movie> movies) {
    mContext = context;
    mContext = context;
    mMovies = movies;
    mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    mMovieFoneManager = Globals.getMovieFoneManager();
  }

  @Override
  public int getCount() {
     if (mMovies != null && !mMovies.isEmpty()) {
        return mMovies.size();
     }
     return 0;
  }

  @Override
  public Object getItem(int position) {
    // A position equal to the size gives null instead of an index exception.
    if (mMovies != null && mMovies.size() == position) {
      return null;
    }
    if (mMovies != null) {
      return mMovies.get(position);
    }
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // A null list or an out-of-range position yields a null view.
    if (mMovies == null) {
        return null;
    }

    if (mMovies.size() == 0 || mMovies.size() <= position) {
        return null;
    }

    View v = null;

    final Movie movie = mMovies.get(position);
    // Header rows are inflated fresh on every call and get no holder tag. They are disabled so
    // they cannot be clicked or selected.
    if (movie.mMovieId.equals("filler")) {
        v = mInflater.inflate(R.layout.listview_header_template, null);
        TextView headerText = (TextView) v.findViewById(R.id.listview_header_label);
        headerText.setText(movie.mTitle);
        TextView headerBar = (TextView) v.findViewById(R.id.listview_header_bar);
        headerBar.setVisibility(View.VISIBLE);
        v.setClickable(false);
        v.setEnabled(false);
      } else {

      v = convertView;
      // A recycled view is reused only if it carries a holder tag. A header view passed back as
      // convertView has none, so a new movierow is inflated.
      if ((v == null || v.getTag() == null) && !movie.mMovieId.equals("filler")) {
        v = mInflater.inflate(R.layout.movierow, null);
        MovieViewHolder tag = createViewHoler(v);
        v.setTag(tag);
      }
      if (movie != null) {
        setupMovieView(v, movie);
      }
    }
    return v;
  }

  /**
   * Runs once per inflated row, so findViewById is not repeated on each bind. The title is forced
   * to one line, cut with an ellipsis at the end and given 8 pixels of right padding.
   */
  public MovieViewHolder createViewHoler(View v) {
    MovieViewHolder tag = new MovieViewHolder();
    tag.mRow = v;
    tag.mPoster = (ImageView) v.findViewById(R.id.Poster);
    // Movie title is always displayed on a single line
    tag.mTitle = (TextView) v.findViewById(R.id.Title);
    tag.mTitle.setLines(1);
    tag.mTitle.setEllipsize(TextUtils.TruncateAt.END);
    tag.mTitle.setHorizontallyScrolling(true);
    tag.mTitle.setPadding(0, 0, 8, 0);
    tag.mRunTime = (TextView) v.findViewById(R.id.Runtimes);
    tag.mCriticsSayContainer = (LinearLayout) v.findViewById(R.id.criticsVerdict);
    tag.mStars = (TextView)v.findViewById(R.id.Stars);
    tag.mShowTimes = (TextView)v.findViewById(R.id.showTimes);
    return tag;
  }

  private void setupMovieView(final View v, Movie movie) {
    if (movie == null) {
        return;
    }
    MovieViewHolder tag = (MovieViewHolder) v.getTag();
    tag.mMovie = movie;
      if (tag.mMovie.mMovieId.equalsIgnoreCase("filler")) {
         tag.mTitle.setText(movie.mTitle);
      } else {
        final String posterUrl = movie.mPosterUrl;
        // The placeholder is set first so a recycled row doesn't keep the previous movie's poster
        // while the new one loads.
        tag.mPoster.setImageResource(R.drawable.posterplaceholdersmall);
        if (!StringUtil.isNullOrEmpty(posterUrl)) {
          ImageLoader.load(posterUrl, 81, 122, new ImageLoader.Listener() {
                @Override
                public void onResult(Bitmap image) {
                  // The row may be rebound to another movie before the load finishes. The bitmap
                  // is applied only if posterUrl still equals the URL of the movie the tag now
                  // holds.
                  MovieViewHolder h = (MovieViewHolder) v.getTag();
                  String url = h.mMovie.mPosterUrl;
                  if (posterUrl.equals(url)) {
                    h.mPoster.setImageBitmap(image);
                  }
                }
              });
        }
        tag.mTitle.setText(movie.mTitle);
        // Separators go only between fields that are present. With rating R, no runtime and date
        // D, the text is "R,  D"; with only a runtime, it is the runtime alone.
        boolean prevDataFieldAvail = false;
        StringBuilder sb = new StringBuilder();

        if (!StringUtil.isNullOrEmpty(movie.mMpaaRating)) {
          sb.append(movie.mMpaaRating);
          prevDataFieldAvail = true;
        }
        String runtime = Utils.formatTime(movie.mRunTime);
        if (!StringUtil.isNullOrEmpty(runtime)) {
          if (prevDataFieldAvail) {
            sb.append(",  ");
          }
          sb.append(runtime);
          prevDataFieldAvail = true;
        }

        String openingDate = Utils.formatOpeningDate(movie.mOpeningDate);
        if (!StringUtil.isNullOrEmpty(openingDate)) {
          if (prevDataFieldAvail) {
            sb.append(",  ");
          }
          sb.append(openingDate);
        }
        String ratingRuntimeDate = sb.toString();
        ratingRuntimeDate = ratingRuntimeDate.trim();
        tag.mRunTime.setText(ratingRuntimeDate);

        // The critics container is reset to invisible on every bind and shown only when the rating
        // isn't -1.
        tag.mCriticsSayContainer.setVisibility(View.INVISIBLE);
        if (movie.getCriticsRating() != -1) {
          TextView tv = (TextView)tag.mCriticsSayContainer.findViewById(R.id.criticsSayValue);
          Utils.AddCriticsSay(tv, movie.getCriticsRating());
          tag.mCriticsSayContainer .setVisibility(View.VISIBLE);
        }
        // A null mAllShowTimes is passed to formatShowTime as an empty string.
        if (mMovieListType == 2) {
          String s = "";
          if (movie.mAllShowTimes != null) {
            s = movie.mAllShowTimes;
          }
          tag.mShowTimes.setText(Utils.formatShowTime(s));
          tag.mShowTimes.setVisibility(View.VISIBLE); 
          // Stars  are not displayed for Movie Focus
          tag.mStars.setVisibility(View.GONE);    
        } else {
          // Stars are displayed for all movie lists except movie focus
          if (movie.mSelectedStars != null && !movie.mSelectedStars.isEmpty()) {    
            // An empty or null mSelectedStars clears the text so a recycled row keeps no old cast.
            tag.mStars.setText(tag.mMovie.getCastsStr());
          }else{
            tag.mStars.setText("");
          }
          tag.mStars.setVisibility(View.VISIBLE); 
          // ShowTime are not displayed for other movie lists except  movie focus
          tag.mShowTimes.setVisibility(View.GONE);
        }
      }
  }

  /**
   * Types 0 and 3 first clear the list, which notifies with an empty list, then reload. Type 1
   * reloads without clearing. For type 2 or any other value the current list is kept and only a
   * notification is sent.
   */
  public void refreshList() {
    switch (mMovieListType) {
    case 0:
        clearList();
        mMovies = mMovieFoneManager.getMoviesInTheater();
        break;

    case 1:
        mMovies = mMovieFoneManager.getUpcomingMovies();
        break;

    case 3:
        clearList();
        mMovies = mMovieFoneManager.getSearchMovieResult();
        break;
    }
    notifyDataSetChanged();
  }

  /**
   * A null list makes getCount return 0 and getView return null.
   */
  public void clearList() {
    mMovies = null;
    notifyDataSetChanged();
  }

  public int getMovieListType() {
    return mMovieListType;
  }

  /**
   * Only the flag changes. The list is not reloaded until refreshList, and rows switch between
   * showtimes and stars as they are next bound.
   */
  public void setMovieListType(int type) {
    mMovieListType = type;
  }
}
