/*
 * Shows a web purchase page in a WebView. The page comes from the "fandangourl" intent extra,
 * passed through URIUtil.server. The WebView is configured with JavaScript on and zoom off, and
 * its client keeps every navigation inside this WebView until a URL containing "purchaseclose"
 * closes the screen. The back container also returns through onBackPressed.
 */
package com.garrobex.mobile.moviefone.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garrobex.mobile.core.uri.URIUtil;
import com.garrobex.mobile.moviefone.R;

public class FandangoActivity extends MoviefoneBaseActivity
{

	private RelativeLayout mBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fandango);

		mBackButton = (RelativeLayout) findViewById(R.id.back_to_moviefone_container);

		String mFandangoUrl = getIntent().getStringExtra("fandangourl");

		WebView webView = getWebView();
		webView.loadUrl(URIUtil.server(mFandangoUrl));

		mBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

	}
	
	/**
	 * Finds the layout's WebView and installs the client that intercepts navigation. It starts at
	 * scale 1 with a wide viewport, allows JavaScript and script-opened windows, uses 10 for both
	 * default font sizes, and does not save form data or passwords.
	 */
	private WebView getWebView()
    {
        WebView webView = (WebView) findViewById(R.id.webView1);
        webView.setWebViewClient(new FandangoWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setInitialScale(1);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDefaultFixedFontSize(10);
        webView.getSettings().setDefaultFontSize(10);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);

        return webView;
    }

    private class FandangoWebViewClient extends WebViewClient
    {
        public FandangoWebViewClient()
        {

        }

        /**
         * Returns true for every URL, telling the WebView this client handled it: ordinary URLs
         * are loaded into the same view, and the close URL is never loaded.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if (url.contains("purchaseclose")) {
                // Purchase flow is closed; leave this screen
                onBackPressed();
                
            } else {
                // call webs view's loadUrl method to load the new page.
                view.loadUrl(url);
            }
            return true;
        }
    }
   
}
