/*
 * Shows one poster image full screen. onCreate reads the image URL from the launching intent's
 * extras, shows the inherited progress dialog and asks ImageLoader for a bitmap sized to the
 * display's pixel width and height. The listener field removes that dialog when the load reports
 * back, then hands a non-null bitmap to the image view. Tapping the container closes the screen,
 * and onDestroy also removes the dialog so it does not outlive the activity if the load has not
 * returned.
 */
package com.garrobex.mobile.moviefone.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.imageloader.ImageLoader;
import com.garrobex.mobile.moviefone.R;

public class FullScreenPoster extends BaseActivity {

	public static final String POSTER_IMAGE_ID = "poster_image_id";
	public static final String POSTER_IMAGE_URL = "poster_image_url";

	private ImageView mPosterImageView;
	private FrameLayout mPosterImageContainer;
	private String mPosterImageUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fullscreen_poster);

		mPosterImageView = (ImageView) this.findViewById(R.id.PosterImageView);
		mPosterImageContainer = (FrameLayout) this.findViewById(R.id.PosterImageContainer);
		
		Bundle extras = getIntent().getExtras();
		// Without extras, a URL or the image view, nothing is loaded and no progress dialog
		// appears.
		if (extras != null && mPosterImageView != null) {
			mPosterImageUrl = extras.getString(POSTER_IMAGE_URL);
			if (!StringUtil.isNullOrEmpty(mPosterImageUrl)) {
				if (mPosterImageContainer != null) {
					mPosterImageContainer.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							finish();
							
						}
					});
				}
				showDialog(PROGRESS_DIALOG);
				
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);		
				ImageLoader.loadImageWithPixelSize(mPosterImageUrl, true, metrics.widthPixels, metrics.heightPixels, mPosterImageLoadedCallback);
			}
		}
	}

	/**
	 * Created with the instance, so it already exists when onCreate passes it to the loader.
	 */
	ImageLoader.Listener mPosterImageLoadedCallback = new ImageLoader.Listener() {
		@Override
		public void onResult(Bitmap thumb) {
			removeDialog(PROGRESS_DIALOG);
			
			if (mPosterImageContainer != null && thumb != null) {
				// Switches to FIT_CENTER only when the bitmap is larger than the container in
				// either dimension. A 1200x1800 bitmap in a 720x1280 container is scaled down to
				// fit, while a smaller bitmap keeps the layout's scale type.
				if (thumb.getWidth() > mPosterImageContainer.getWidth() || thumb.getHeight() > mPosterImageContainer.getHeight()) {
					mPosterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				mPosterImageView.setImageBitmap(thumb);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		removeDialog(PROGRESS_DIALOG);
		super.onDestroy();
	}
}
