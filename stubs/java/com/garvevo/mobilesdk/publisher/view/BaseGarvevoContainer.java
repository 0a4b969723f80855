/*
 * Stand-in for the Garvevo publisher SDK (an ad service that cannot be had here): the view group
 * that shows an ad. Asked to load, it answers on the UI thread as an ad server would: with a
 * configuration that names a placement (a mobile placement id or an alias) it shows a plain
 * placeholder; without one it has no ad to give.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;

public abstract class BaseGarvevoContainer extends FrameLayout {

    private static final int PLACEHOLDER_COLOR = Color.rgb(0x54, 0x6E, 0x7A);

    private BaseAdConfiguration adConfiguration;
    private boolean interceptTouch;
    private int touches;
    private boolean hardwareAccelerationEnabled = true;

    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            removeAllViews();
            if (namesPlacement(adConfiguration)) {
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(PLACEHOLDER_COLOR);
                placeholder.setLayerType(hardwareAccelerationEnabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
                // A banner's height (50 dp), so a banner that wraps its content leaves the screen
                // below it its room.
                addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT,
                        Math.round(50 * getResources().getDisplayMetrics().density)));
                onAdShown();
            } else {
                onNoAd(ErrorCause.NO_AD);
            }
        }
    };

    public BaseGarvevoContainer(Context context) {
        super(context);
    }

    public BaseGarvevoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseGarvevoContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseAdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    public void setAdConfiguration(BaseAdConfiguration adConfiguration) {
        this.adConfiguration = adConfiguration;
    }

    /** Requests an ad for the current configuration; the answer comes on the UI thread. */
    public void load() {
        removeCallbacks(answer);
        post(answer);
    }

    /** Drops a pending answer and the ad shown. */
    public void stop() {
        removeCallbacks(answer);
        removeAllViews();
    }

    /** While set, touches are kept from the ad. */
    public void interceptTouch(boolean intercept) {
        this.interceptTouch = intercept;
    }

    /** The touches that reached the ad. */
    public int getTouches() {
        return touches;
    }

    /** Whether the next ad is drawn with hardware acceleration. */
    public void setHardwareAccelearationEnabled(boolean enabled) {
        this.hardwareAccelerationEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !interceptTouch) {
            touches++;
        }
        return interceptTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return interceptTouch || super.onTouchEvent(event);
    }

    protected abstract void onAdShown();

    protected abstract void onNoAd(ErrorCause cause);

    /**
     * The configuration given in the layout: a mobile placement id, else an alias with its
     * network, and the domain; null when the layout names no placement.
     */
    protected static BaseAdConfiguration configurationFromAttributes(Context context, TypedArray attributes,
            int mpid, int alias, int networkId, int subnetworkId, int domain) {
        BaseAdConfiguration configuration = null;
        if (attributes.getInt(mpid, 0) != 0) {
            GenericAdConfiguration generic = new GenericAdConfiguration(context.getPackageName());
            generic.setMpID(String.valueOf(attributes.getInt(mpid, 0)));
            configuration = generic;
        } else if (attributes.getString(alias) != null) {
            GarvevoAdConfiguration garvevo = new GarvevoAdConfiguration(context.getPackageName());
            garvevo.setAlias(attributes.getString(alias));
            garvevo.setNetworkId(attributes.getInt(networkId, 0));
            garvevo.setSubnetworkId(attributes.getInt(subnetworkId, 0));
            configuration = garvevo;
        }
        if (configuration != null) {
            configuration.setDomain(attributes.getString(domain));
        }
        return configuration;
    }

    private static boolean namesPlacement(BaseAdConfiguration configuration) {
        return (configuration instanceof GenericAdConfiguration && ((GenericAdConfiguration) configuration).getMpID() != null)
                || (configuration instanceof GarvevoAdConfiguration && ((GarvevoAdConfiguration) configuration).getAlias() != null);
    }
}
