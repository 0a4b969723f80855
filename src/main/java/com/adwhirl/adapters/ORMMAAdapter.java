/*
 * Shows an ORMMA rich-media ad inside an AdWhirl layout. handle() builds an OrmmaView from the
 * layout's activity, gives it the layout's ORMMA listener, sizes the layout from the manager's
 * current ration, loads that ration's HTML and posts the view to the layout's handler for display.
 * close() and isExpanded() then work on that same view.
 */
package com.adwhirl.adapters;

import android.content.Context;
import android.util.Log;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.obj.Ration;
import com.garrobex.mobile.core.util.StringUtil;

import org.ormma.view.OrmmaView;

public class ORMMAAdapter extends AdWhirlAdapter {

  private OrmmaView adView;

  public ORMMAAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
    super(adWhirlLayout, ration);
  }

  @Override
  public void handle() {
    AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
    // The layout and the activity are both held by weak references, so if either has been cleared
    // nothing is created or posted.
    if (adWhirlLayout != null) {
      Context context = adWhirlLayout.activityReference.get();
      if (context != null) {
        OrmmaView.OrmmaViewListener listener = adWhirlLayout.mOrmmaEventListener.get();
        adView = new OrmmaView(context);
        adView.setListener(listener);
        Ration ration = adWhirlLayout.adWhirlManager.getRation();
        adWhirlLayout.setAdDimensions(ration.width, ration.height);

        String html = ration.html;
        // Null or empty HTML skips loading, but the view is still posted and the rollover still
        // reset.
        if (!StringUtil.isNullOrEmpty(html)) {
          adView.loadDataWithBaseURL(ration.baseURL, html, "UTF-8", null);
        }

        adWhirlLayout.adWhirlManager.resetRollover();
        adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, adView));
      }
    }
  }

  protected void log(String msg) {
    Log.d("AdWhirl SDK", "ORRMAAdapter " + msg);
  }

  @Override
  public void close() {
    adView.setListener(null);
    adView.shutdown();
  }
  
  @Override
  public boolean isExpanded() {
    return adView.isExpanded();
  }
}
