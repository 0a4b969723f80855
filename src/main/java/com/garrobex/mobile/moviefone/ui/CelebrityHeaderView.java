package com.garrobex.mobile.moviefone.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.imageloader.ImageLoader;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.CelebrityData;

/**
 * The Class CelebrityHeaderView represents custom celebrity header.
 */
public class CelebrityHeaderView extends LinearLayout {

    /** The mPoster. */
    private ImageView mPoster;

    /** The mName. */
    private TextView mName;

    /** The shouldShow large poster thumbnail */
    private boolean mShowLargePosterThumbnail;

    /**
     * Instantiates a new celebrity header view.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attributes from XML
     */
    public CelebrityHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Instantiates a new celebrity header view.
     * 
     * @param context
     *            the context
     */
    public CelebrityHeaderView(Context context) {
        super(context);

        init(context);
    }

    /**
     * Inflates the layout and looks up the views; uses the large poster when the layout has no small one.
     * 
     * @param context
     *            the context
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.celebrity_header, this);

        mShowLargePosterThumbnail = false;

        mPoster = (ImageView)findViewById(R.id.poster);
        // Layout variants without the small poster fall back to the large one and switch to the
        // large decode size.
        if(mPoster == null) {
            mPoster = (ImageView)findViewById(R.id.LargePoster);
            mShowLargePosterThumbnail = true;
        }

        mName = (TextView)findViewById(R.id.name);
    }

    /**
     * Sets the fields.
     * 
     * @param movie
     *            the celebrity data
     */
    public void setFields(CelebrityData movie) {

        if(movie != null) {

            // The placeholder goes up first, so an earlier celebrity's image does not linger while
            // the new one loads.
            setDefaultPoster();

            loadPoster(movie.getImageUrl());

            // An empty name leaves the previously shown name in place.
            if(movie != null && !StringUtil.isNullOrEmpty(movie.getName())) {
                mName.setText(movie.getName());
            }
        }

    }

    private void setDefaultPoster() {
        mPoster.setImageResource(R.drawable.celebrity_placeholder);
    }

    private void loadPoster(final String posterUrl) {

        // Decode sizes depend on the poster kind: 124 and 184 for the large one, 81 and 122 for
        // the small.
        ImageLoader.load(posterUrl, mShowLargePosterThumbnail ? 124 : 81, mShowLargePosterThumbnail ? 184 : 122, new ImageLoader.Listener() {
            public void onResult(Bitmap b) {
                // A null bitmap keeps the placeholder.
                if(b != null) {
                    mPoster.setImageBitmap(b);
                }
            }
        });

    }
}
