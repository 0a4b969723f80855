package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.garrobex.mobile.moviefone.R;

/**
 * Splash shown over SimpleTabView once per process; it closes itself after SPLASH_TIME, uncovering
 * the tabs that load beneath it.
 */
public class SplashScreen extends Activity
{
	public static final long SPLASH_TIME = 2000;

	private Handler mHandler = new Handler();

	private Runnable mClose = new Runnable()
	{
		public void run()
		{
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		mHandler.postDelayed(mClose, SPLASH_TIME);
	}

	@Override
	protected void onDestroy()
	{
		mHandler.removeCallbacks(mClose);
		super.onDestroy();
	}
}
