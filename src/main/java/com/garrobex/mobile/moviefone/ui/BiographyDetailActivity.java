/*
 * Shows a celebrity biography in full, taking the text from the intent extra that
 * CelebrityBioView's More button puts under this same key.
 */
package com.garrobex.mobile.moviefone.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;

public class BiographyDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biography_detail);
        
        //Retrieve the biography text from intent
        Bundle extra = getIntent().getExtras();
        // Without extras the view keeps its layout default. With extras but no such key, getString
        // returns null and the view shows no text.
        if(null != extra)
        {
            String biographyText = extra.getString("com.garrobex.mobile.moviefone.ui.CelebrityInfoActivity.biography");
          
            TextView biographyView = (TextView)findViewById(R.id.biographyDetail);
            biographyView.setText(biographyText);
        }
        
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
