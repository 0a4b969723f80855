/*
 * A movie-detail header that inflates a layout, finds a poster view among three optional ids, and
 * fills title, cast, rating line, poster and critics badge from a Movie through setFields. The
 * poster size chosen in init later sets the pixel size requested from ImageLoader in loadPoster.
 * Cast names become clickable spans that open CelebrityInfoActivity with the celebrity id as an
 * extra. When the movie has a URL, the like count is requested and written into its row once the
 * request completes.
 */
package com.garrobex.mobile.moviefone.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.imageloader.ImageLoader;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.CelebrityData;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.util.ArrayList;

public class MovieHeaderView extends RelativeLayout {
  /**
   * Intent extra key under which a clicked star's celebrity id is passed to CelebrityInfoActivity.
   */
  public static final String CELEBRITY_ID = "com.garrobex.mobile.moviefone.ui.MovieHeaderView.celebrityId";
  public static final String CELEBRITY_NAME = "com.garrobex.mobile.moviefone.ui.MovieHeaderView.celebrityName";

  /**
   * Values for mPosterThumbnailSizeState, set from whichever poster view id the inflated layout
   * contains.
   */
  private static final int REGULAR_POSTER = 0;
  private static final int LARGE_POSTER = 1;
  private static final int XLARGE_POSTER = 2;

  private static final String NAME_SEPARATOR = ", ";

  private TextView mTitle;
  private TextView mRunTime;
  private ImageView mPoster;
  private LinearLayout mCriticsSayLayout;
  private ImageView mCriticsSayImg;
  private TextView mStars;
  private LinearLayout mLikeCount;
  private TextView mLikeCountText;

  private Movie mMovie;
  private Context mContext;

  private int mPosterThumbnailSizeState;

  public MovieHeaderView(Context context) {
    super(context);
    init(context);
  }

  /**
   * Constructor used when the view is inflated from a layout file
   */
  public MovieHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * Must run before setFields, since every setter writes to views found here.
   */
  private void init(Context context) {
    mContext = context;
    mPosterThumbnailSizeState = REGULAR_POSTER;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    inflater.inflate(R.layout.moviedetail_header, this);
    mTitle = (TextView) findViewById(R.id.Title);
    mRunTime = (TextView) findViewById(R.id.Runtimes);
    mPoster = (ImageView) findViewById(R.id.Poster);
    // Layout variants can hold a different poster id, so each is tried in turn; the first one
    // found sets the size state, which stays REGULAR_POSTER when R.id.Poster exists.
    if (mPoster == null) {
      mPoster = (ImageView) findViewById(R.id.LargePoster);
      if (mPoster == null) {
        mPoster = (ImageView) findViewById(R.id.XLargePoster);
        mPosterThumbnailSizeState = XLARGE_POSTER;
      }
      else {
        mPosterThumbnailSizeState = LARGE_POSTER;
      }
    }

    mStars = (TextView) findViewById(R.id.Stars);

    mLikeCountText = (TextView) findViewById(R.id.likeCountText);
    mLikeCount = (LinearLayout) findViewById(R.id.likeCount);

    mCriticsSayImg = (ImageView) findViewById(R.id.criticsSayImg);
    mCriticsSayLayout = (LinearLayout) findViewById(R.id.criticsVerdict);
  }

  /**
   * Fields are shown only for a non-null movie; a null call changes nothing on screen.
   */
  public void setFields(Movie movie, boolean showReleaseDate) {
    if (movie != null) {
      mMovie = movie;
      setTitle(movie.mTitle);
      setStars(movie.mSelectedStars);

      // Tracks whether text was already appended, so ",  " goes only between parts; e.g. rating
      // "PG-13" plus a runtime gives "PG-13,  " followed by the runtime, while an empty rating
      // starts the line with the runtime.
      boolean isPrevDataFieldAvail = false;

      final StringBuilder sb = new StringBuilder("");

      if (!StringUtil.isNullOrEmpty(movie.mMpaaRating)) {
        sb.append(movie.mMpaaRating);
        isPrevDataFieldAvail = true;
      }
      final String runtime = Utils.formatTime(movie.mRunTime);
      if (!StringUtil.isNullOrEmpty(runtime)) {
        if (isPrevDataFieldAvail) {
          sb.append(",  ");
        }
        sb.append(runtime);
        isPrevDataFieldAvail = true;
      }

      // The release date is appended only when the caller asks for it and the movie has one.
      if (showReleaseDate && !StringUtil.isNullOrEmpty(mMovie.mOpeningDate)) {
        if (isPrevDataFieldAvail) {
          sb.append(",  ");
        }
        sb.append(Utils.formatOpeningDate(mMovie.mOpeningDate));
      }

      setRuntime(sb.toString());
      // The placeholder is set first so the previous poster is not left showing until ImageLoader
      // returns a bitmap.
      setDefaultPoster();
      loadPoster(movie.mPosterUrl);

      final int criticsRatingImageId = movie.getCriticsRatingImage();

      setCriticsSayImage(criticsRatingImageId);

      // The like-count request is skipped when the movie has no URL; errors are ignored, so the
      // like row keeps its current visibility.
      if (Utils.notNullAndNotEmpty(movie.mURL)) {
        movie.requestLikeCount(new Movie.RequestListener() {

          @Override
          public void onComplete() {
            if (mMovie.mLikeCount != null) {
              setLikeCount(mMovie.mLikeCount);
            }
          }

          @Override
          public void onError(Exception e) {
          }
        });
      }
    }
  }

  /**
   * -1 means there is no rating image; the layout's visibility is then left as it was.
   */
  private void setCriticsSayImage(int resourceId) {
    if (resourceId != -1) {
      mCriticsSayImg.setBackgroundDrawable(getResources().getDrawable(resourceId));
      mCriticsSayLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A null list leaves the previous cast text in place.
   */
  private void setStars(ArrayList<CelebrityData> stars) {
    if (stars != null) {
      mStars.setText("");
      final SpannableStringBuilder ssb = new SpannableStringBuilder();
      for (int i = 0; i < stars.size(); i++) {
        final String name = stars.get(i).getName();
        final int start = ssb.length();
        ssb.append(name);
        final int end = ssb.length();
        final ClickableSpan clickSpan = new ClickableStar(stars.get(i));
        // Each span covers only its own name, so for stars A and B the text is "A, B" and the ", "
        // between them does not respond to clicks.
        ssb.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (i + 1 < stars.size()) {
          ssb.append(NAME_SEPARATOR);
        }
      }
      mStars.setText(ssb);
      final MovementMethod m = mStars.getMovementMethod();
      // ClickableSpan clicks are dispatched only through LinkMovementMethod, so it is installed
      // unless already present.
      if ((m == null) || !(m instanceof LinkMovementMethod)) {
        mStars.setMovementMethod(LinkMovementMethod.getInstance());
      }
    }
  }

  private class ClickableStar extends ClickableSpan {
    private CelebrityData mCelebrity;

    public ClickableStar(CelebrityData celebrity) {
      mCelebrity = celebrity;
    }

    @Override
    public void onClick(View widget) {
      MoviefoneApplication.pageview("PageView: Show celebrity info");
      final Intent celebrityInfo = new Intent(mContext, CelebrityInfoActivity.class);
      celebrityInfo.putExtra(CELEBRITY_ID, mCelebrity.getId());
      mContext.startActivity(celebrityInfo);
    }

    /**
     * Left empty without calling super, so names keep the normal text style instead of link color
     * and underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
    }
  }

  private void setTitle(String title) {
    mTitle.setText(title);
  }

  private void setRuntime(String runtime) {
    mRunTime.setText(runtime);
  }

  /**
   * A count of 0 or less leaves the row as it was; 1 uses the singular string, and e.g. 5 is
   * formatted into like_count_text.
   */
  private void setLikeCount(int count) {
    if (count > 0) {
      mLikeCount.setVisibility(View.VISIBLE);
      final String resString = getContext().getResources().getString(R.string.like_count_text);
      String text;
      if (count == 1) {
        text = getContext().getResources().getString(R.string.one_person_likes_this);
      }
      else {
        text = String.format(resString, count);
      }
      mLikeCountText.setText(text);
    }
  }

  private void loadPoster(String posterUrl) {
    // Requested pixel size by poster state: regular 81x122, large 124x184, extra large 185x270.
    int posterWidth = 81;
    int posterHeight = 122;

    if (mPosterThumbnailSizeState == LARGE_POSTER) {
      posterWidth = 124;
      posterHeight = 184;
    }
    else if (mPosterThumbnailSizeState == XLARGE_POSTER) {
      posterWidth = 185;
      posterHeight = 270;
    }
    ImageLoader.load(posterUrl, posterWidth, posterHeight, new ImageLoader.Listener() {

      @Override
      public void onResult(Bitmap image) {
        // A null bitmap keeps the placeholder set earlier.
        if (image != null) {
          mPoster.setImageBitmap(image);
        }
      }
    });
  }

  private void setDefaultPoster() {
    mPoster.setImageResource(R.drawable.posterplaceholder);
  }
}
