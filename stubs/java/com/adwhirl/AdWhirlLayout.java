/*
 * Stand-in for the AdWhirl layout (com.adwhirl.AdWhirlLayout) of the core ad library: the view an
 * ad unit is shown in. fetchAd() asks the AdWhirl service, which is not here: no ration comes, so
 * no adapter runs and the layout stays empty (no ad). An adapter's view is shown through
 * ViewAdRunnable, as AdWhirl does.
 */
package com.adwhirl;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.adwhirl.obj.Ration;
import com.garrobex.mobile.core.ads.AdController;
import com.garrobex.mobile.core.ads.AdView;

import org.ormma.view.OrmmaView;

import java.lang.ref.WeakReference;

public class AdWhirlLayout extends FrameLayout {

    public WeakReference<Context> activityReference;
    public WeakReference<OrmmaView.OrmmaViewListener> mOrmmaEventListener;
    public AdWhirlManager adWhirlManager;
    public final Handler handler = new Handler();
    public Ration nextRation;

    private int adHeight;

    public AdWhirlLayout(Context context, String adUnitId, AdController controller, AdView adView) {
        super(context);
        activityReference = new WeakReference<Context>(context);
        mOrmmaEventListener = new WeakReference<OrmmaView.OrmmaViewListener>(adView);
        adWhirlManager = new AdWhirlManager();
    }

    public void setDensity(float density) {
    }

    public void setRequestedPortraitDimensions(int width, int height) {
    }

    /** Asks for the next ration of the ad unit; with none, nothing is shown. */
    public void fetchAd() {
        nextRation = adWhirlManager.getRation();
    }

    public void setAdDimensions(int width, int height) {
        adHeight = height;
    }

    public int getAdHeight() {
        return adHeight;
    }

    /** An ad expands only through its own SDK, which none does here. */
    public boolean isExpanded() {
        return false;
    }

    public void resetAdapter() {
        removeAllViews();
        nextRation = null;
    }

    /** Shows an adapter's ad view in the layout. */
    public static class ViewAdRunnable implements Runnable {
        private final WeakReference<AdWhirlLayout> layout;
        private final View view;

        public ViewAdRunnable(AdWhirlLayout layout, View view) {
            this.layout = new WeakReference<AdWhirlLayout>(layout);
            this.view = view;
        }

        @Override
        public void run() {
            AdWhirlLayout adWhirlLayout = layout.get();
            if (adWhirlLayout != null) {
                adWhirlLayout.removeAllViews();
                adWhirlLayout.addView(view);
            }
        }
    }
}
