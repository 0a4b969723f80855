package com.garrobex.mobile.moviefone.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.CelebrityData;
import com.garrobex.mobile.moviefone.data.CelebrityPhotoData;
import com.garrobex.mobile.moviefone.ui.gallery.GalleryView;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.text.MessageFormat;

/**
 * The Class CelebrityBioView represents celebrity biography information
 */
public class CelebrityBioView extends LinearLayout {

    /**
     * Sections are only ever made visible here, never hidden again, so a later call cannot remove
     * what an earlier one showed.
     */
    private Context mContext;
    private CelebrityData mCelebrityData;
    private CelebrityPhotoData mCelebrityPhotoData;
    
    private LinearLayout mBiographyContainer;
    private LinearLayout mBioTextContainer;
    private LinearLayout mDobContainer;
    private LinearLayout mPhotoContainer;
    
    private TextView mDateOfBirth;
    private TextView mBiography;
    
    private Button mMore;
    private TextView mPhotosLabel;
    
    
    /**
     * Instantiates a new celebrity bio view.
     *
     * @param context the context
     * @param attrs the attributes from XML
     */
    public CelebrityBioView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Instantiates a new celebrity bio view.
     *
     * @param context the context
     */
    public CelebrityBioView(Context context) {
        super(context);

        init(context);
    }

    /**
     * Inflates the layout and sets up the views.
     *
     * @param context the context
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.celebrity_biography, this);

        mContext = context;
        
        //Initialize all the Views
        mBiographyContainer = (LinearLayout)findViewById(R.id.bioContainer);
        mDobContainer = (LinearLayout)findViewById(R.id.dobContainer);
        mBioTextContainer = (LinearLayout)findViewById(R.id.bioTextContainer);
        mPhotoContainer = (LinearLayout)findViewById(R.id.photoContainer);
        
        mDateOfBirth = (TextView)findViewById(R.id.dateOfBirth);
        mBiography = (TextView)findViewById(R.id.bioDesc);
        
        mMore = (Button)findViewById(R.id.more);
        mMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent biographyDetail = new Intent(mContext, BiographyDetailActivity.class);
                // Assumes setBioData has run; mCelebrityData is null until then. The key must
                // match the one BiographyDetailActivity reads.
                biographyDetail.putExtra("com.garrobex.mobile.moviefone.ui.CelebrityInfoActivity.biography", mCelebrityData.getBio());
                mContext.startActivity(biographyDetail);
            }
        }); 
        
        mPhotosLabel = (TextView)findViewById(R.id.photosLabel);
        mPhotosLabel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent galleryIntent = new Intent(mContext, GalleryView.class);
                // Also relies on mCelebrityData being set by setBioData.
                galleryIntent.putExtra("gallery_id", mCelebrityData.getId());
                mContext.startActivity(galleryIntent);    
            }
        });
        
    }

    /**
     * Sets the bio data.
     *
     * @param data Celebrity data
     */
    public void setBioData(CelebrityData data){
        
        // null data is ignored; the previous data and views stay as they were.
        if(null != data)
        {
            mCelebrityData = data;
            
            //Populate Date of birth Field
            if(isDOBAvailable())
            {
                mBiographyContainer.setVisibility(View.VISIBLE);
                mDobContainer.setVisibility(View.VISIBLE);
                mDateOfBirth.setText(Utils.formatOpeningDate(mCelebrityData.getBirthDate()));
            }
            
            //Populate Biography Field
            if(isBioTextAvailable())
            {
                mBiographyContainer.setVisibility(View.VISIBLE);
                mBioTextContainer.setVisibility(View.VISIBLE);
                // "More" appears only together with the biography text it opens in full.
                mMore.setVisibility(View.VISIBLE);
                mBiography.setText(mCelebrityData.getBio());
            }
        }
        
    }
    
    /**
     * Sets the data for photo.
     *
     * @param data Celebrity photo data
     */
    public void setPhotoData(CelebrityPhotoData data)
    {
        // null data is ignored, keeping any photo link already shown.
        if(null != data)
        {
            mCelebrityPhotoData = data;
            
            //Populate Photos Link
            if(isPhotoAvailable())
            {
                mBiographyContainer.setVisibility(View.VISIBLE);
                mPhotoContainer.setVisibility(View.VISIBLE);
                // The count fills the format argument. MessageFormat groups large numbers, e.g.
                // 1200 shows as "1,200".
                mPhotosLabel.setText(MessageFormat.format(
                        mContext.getString(R.string.photos),mCelebrityPhotoData.getPhotos().size()));
            }
            
        }
    }
    
    /**
     * Checks if DOB is available
     * @return true if DOB is present, otherwise false
     */
    private boolean isDOBAvailable()
    {
        boolean result = false;
        
        if(null != mCelebrityData && !StringUtil.isNullOrEmpty(mCelebrityData.getBirthDate()))
        {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Is biography text is available
     * @return true if biography is available, otherwise false
     */
    private boolean isBioTextAvailable()
    {
        boolean result = false;
        
        if(null != mCelebrityData && !StringUtil.isNullOrEmpty(mCelebrityData.getBio()))
        {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Checks if photo is available
     * @return true if photo is available, otherwise false
     */
    private boolean isPhotoAvailable()
    {
        boolean result = false;
        
        // True only for a non-null, non-empty photo list, so "0 photos" is never shown.
        if(null != mCelebrityPhotoData && null!= mCelebrityPhotoData.getPhotos() &&
                mCelebrityPhotoData.getPhotos().size() > 0)
        {
            result = true;
        }
        
        return result;
    }
}
