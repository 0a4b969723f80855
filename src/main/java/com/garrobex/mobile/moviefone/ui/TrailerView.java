package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.Constants;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.BitrateUrl;
import com.garrobex.mobile.moviefone.utils.BitrateComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Plays a trailer full screen. Of the renditions it is given (Utils.playVideo) it plays the one
 * that fits the trailer quality setting: the highest bitrate not above that quality's bitrate, or
 * the lowest one when all are above it. It closes when the trailer ends or cannot be played.
 */
public class TrailerView extends Activity
{
	public static final String TRAILER_BITRATE_URL_LIST = "com.garrobex.mobile.moviefone.ui.TrailerView.trailerBitrateUrlList";

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trailerview);
		mVideoView = (VideoView) findViewById(R.id.trailer_video);

		ArrayList<BitrateUrl> bitrateUrls = getIntent().getParcelableArrayListExtra(TRAILER_BITRATE_URL_LIST);
		BitrateUrl bitrateUrl = chooseBitrateUrl(bitrateUrls, Globals.getDefaultTrailerQuality());
		if (bitrateUrl == null)
		{
			finish();
			return;
		}

		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				finish();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				finish();
				return true;
			}
		});
		mVideoView.setVideoURI(Uri.parse(bitrateUrl.mUrl));
		mVideoView.start();
	}

	/**
	 * The rendition to play for a quality name (Globals' trailer quality), or null with none.
	 */
	public static BitrateUrl chooseBitrateUrl(ArrayList<BitrateUrl> bitrateUrls, String quality)
	{
		if (bitrateUrls == null || bitrateUrls.isEmpty())
			return null;

		ArrayList<BitrateUrl> sorted = new ArrayList<BitrateUrl>(bitrateUrls);
		Collections.sort(sorted, new BitrateComparator());

		int maxBitrate = Constants.MEDIUM_QUALITY_BITRATE;
		if (!StringUtil.isNullOrEmpty(quality))
		{
			if (quality.equals(Globals.getResourceString(R.string.low)))
				maxBitrate = Constants.LOW_QUALITY_BITRATE;
			else if (quality.equals(Globals.getResourceString(R.string.high)))
				maxBitrate = Constants.HIGH_QUALITY_BITRATE;
			else if (quality.startsWith(Globals.getResourceString(R.string.hd_prefix)))
				maxBitrate = Integer.MAX_VALUE;
		}

		BitrateUrl chosen = sorted.get(0);
		for (BitrateUrl bitrateUrl : sorted)
		{
			if (bitrateUrl.mBitrate <= maxBitrate)
				chosen = bitrateUrl;
		}
		return chosen;
	}
}
