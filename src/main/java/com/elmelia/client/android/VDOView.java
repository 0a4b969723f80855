/*
 * Displays banner ads in a RelativeLayout. A Timer thread calls requestAd, which gets an ad record
 * from AdFetcher, loads its image from disk through a static bitmap cache and posts the view swap
 * to the handler. Until the first ad appears the timer polls every second. After that it is
 * rebuilt to fire after the ad's remaining time and then at VDOUtils.getRefreshInterval(). Window
 * visibility, focus and detach callbacks stop the timer through pauseAds, which charges the
 * display time against the ad's remainingTime, and they restart it when the window returns.
 */
package com.elmelia.client.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VDOView extends RelativeLayout {
    private Context context;
    private Timer refreshTimer;
    /**
     * Created on the constructing thread, so Runnables posted from the timer thread in requestAd
     * run on that thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * True from enableAds until the first ad is posted. While it is set, the timer polls every
     * 1000 ms and each empty result counts as one.
     */
    private boolean firstAdPending;
    private Bitmap adBitmap;
    /**
     * Counts empty fetches toward the 120 threshold in requestAd. Before the first ad it adds one
     * per request; afterwards it adds the refresh interval in seconds. It is reset to zero
     * whenever an ad is fetched or the threshold fires.
     */
    private int emptyRequestCount = 0;
    private AdModel.AdInfo currentAd = null;
    private ImageView currentImageView;

    /**
     * Start of the current display span. pauseAds subtracts the span from the ad's remainingTime,
     * and the resume paths reset it to the current time so hidden periods are not charged.
     */
    private long adShownTime;
    private long adHiddenTime;

    private boolean adsEnabled = false;

    private int screenWidth;

    /**
     * shouldRefresh attribute in the xml file
     */
    private boolean refreshEnabled = true;

    /**
     * animationStyle attribute in the xml file
     * 0 for none 1 for 3d rotation
     */
    private int animationStyle = 0;
    
    /**
     * Static, so one cache is shared by every VDOView in the process; loadBitmap creates it on
     * first use.
     */
    private static BitmapLruCache<String, Bitmap> bitmapCache;

    public VDOView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The view stays invisible until VDO reports initialization; a later
        // setVisibility(VISIBLE) goes through enableAds, which checks again.
        if(!VDO.isInitialized(getContext().getApplicationContext()))
        {
            setVisibility(INVISIBLE);
        }
                
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (attrs != null) {
            // Custom attributes are read from the app's own resource namespace. When attrs are
            // present animationStyle defaults to 1, while constructors without attrs keep the
            // field default of 0.
            String schema = "http://schemas.android.com/apk/res/" + this.context.getPackageName();
            refreshEnabled = attrs.getAttributeBooleanValue(schema, "shouldRefresh", true);
            animationStyle = attrs.getAttributeUnsignedIntValue(schema, "animationStyle", 1);
        }
        VDOUtils.Log.debug(this, "VDOView contructor");
        enableAds();
    }

    public VDOView(Context context) {
        this(context, null, 0);
    }

    public VDOView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VDOView(Context context, boolean refreshEnabled, int animationStyle) {
        // enableAds has already run inside this(...) with the defaults, so these two fields only
        // take effect afterwards. The first-ad timer is unaffected, because firstAdPending alone
        // lets scheduleAdRequest proceed.
        this(context, null, 0);
        this.refreshEnabled = refreshEnabled;
        this.animationStyle = animationStyle;
    }

    /**
     * Runs at most once per view, guarded by adsEnabled, and returns true only on the call that
     * enabled ads. The order matters: the view is made visible and firstAdPending is set before
     * scheduleAdRequest, because that method aborts when the view is hidden or when neither
     * refresh nor a pending first ad allows a timer.
     */
    private boolean enableAds() {
        synchronized (this) {
            boolean result = false;

            if (VDO.isInitialized(context.getApplicationContext()) && !adsEnabled) {
                VDOUtils.Log.debug(this, "ENABLING ADS");
                VDOUtils.initialize(context.getApplicationContext());

                AdSessionStarter.start(context, VDO.getApiKey(context.getApplicationContext()));
                // Calls super directly because the overridden setVisibility would re-enter
                // enableAds.
                super.setVisibility(VISIBLE);
                firstAdPending = true;

                setFocusable(true);
                setClickable(true);
                // One-second initial delay and period for the first-ad polling phase.
                scheduleAdRequest(1000, 1000);
                adsEnabled = true;
                result = true;
            }

            return result;
        }
    }

    /**
     * Runs on the timer thread. It bails out when the view is hidden. When the window is hidden or
     * unfocused it also drops the timer, and the window callbacks restart polling later. A fetched
     * ad is shown by posting the view work to the handler, while the first-ad and empty-result
     * bookkeeping happens here under the view's monitor.
     */
    final void requestAd() {

        VDOUtils.Log.debug(this, "Visibility in request Ad = " + getVisibility());
        if (getVisibility() != VISIBLE) {
            VDOUtils.Log.warn(this, "Banner Ad View is not visible so aborting the ad request");
        } else if (getWindowVisibility() != VISIBLE || !hasWindowFocus()) {
            VDOUtils.Log.warn(this, "Window is not visible so aborting");
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } else {
            synchronized (this) {
                currentAd = AdFetcher.fetchAd(context);
                if (currentAd != null) {
                    adBitmap = loadBitmap(currentAd.imagePath);
                    // An unreadable image leaves firstAdPending and emptyRequestCount untouched,
                    // so the next tick simply tries again.
                    if (adBitmap == null) {
                        return;
                    }
                    VDOUtils.Log.debug(this, "lastAd = " + currentAd.toString());
                    VDOUtils.Log.debug(this, "IMAGE INFO: Width = " + adBitmap.getWidth() + "\t Height = " + adBitmap.getHeight());
                    
                    final ImageView imageView = new ImageView(context);
                    final VDOView view = this;
                    // Copied into finals so the posted Runnable uses this ad even if a later tick
                    // replaces currentAd.
                    final Bitmap bitmap = adBitmap;
                    final AdModel.AdInfo shownAd = currentAd;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Uses the same 320:48 shape as onMeasure: a measured width of 480
                                // on a 720-pixel screen gives 480 x 72.
                                android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
                                        Math.min(view.getMeasuredWidth(), screenWidth),
                                        Math.min(view.getMeasuredWidth(), screenWidth) * 48 / 320);
                                imageView.setLayoutParams(layoutParams);
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                imageView.setImageBitmap(bitmap);
                                imageView.setId(1);
                                
                                adShownTime = System.currentTimeMillis();

                                addView(imageView);
                                
                                // Any style other than 1 swaps at once: the previous image is
                                // removed and the new one becomes current. Style 1 keeps the old
                                // image until ImageFlipper finishes.
                                if(animationStyle != 1)
                                {
                                	if(currentImageView != null)
                                	{
                                		removeView(currentImageView);
                                	}
                                	currentImageView = imageView;
                                }
                                else
                                {
                                	// The new image stays hidden while the view turns from 0 to
                                	// -90 degrees about its centre, with depth 0.4 times its
                                	// width. At the end, ImageFlipper reveals the image on the
                                	// second half-turn.
                                	imageView.setVisibility(GONE);
                                	final float centerX = view.getWidth() / 2.0f;
                                	final float centerY = view.getHeight() / 2.0f;
                                	float depthZ = -0.4F * (float)view.getWidth();
                                	final Rotate3dAnimation rotation =  new Rotate3dAnimation(0.0f, -90.0f, centerX, centerY, depthZ, true);
                                	rotation.setDuration(700);
                                	rotation.setFillAfter(true);
                                	rotation.setInterpolator(new AccelerateInterpolator());
                                	rotation.setAnimationListener(new Animation.AnimationListener(){
                                    		
        									public void onAnimationStart(Animation animation) {
        									}
        									
        									public void onAnimationRepeat(Animation animation) {
        										// unused
        									}
        									
        									public void onAnimationEnd(Animation animation) {
        										// Queued on the view's message queue, so the second
        										// half-turn starts after this callback returns.
        										view.post(new ImageFlipper(imageView));
        									}
        								});
                                	
                                	startAnimation(rotation);
                                }
                                
                                // Reported only after the image is attached and the animation
                                // started; an exception anywhere in the block skips the report and
                                // is only logged.
                                AdFetcher.report(shownAd, VDOUtils.TrackingEvent.tvi);
                                VDO.adShown(44294);
                            } catch (Exception e) {
                                VDOUtils.Log.debug(this, "SIGHHHHHHHHHHHHHHHH!!!!");
                            }

                        }
                    });

                    // Switches from one-second polling to the normal cadence. The old timer is
                    // cancelled and nulled because scheduleAdRequest does nothing while a timer
                    // exists, and cancelling from inside the timer's own task lets this run
                    // finish. With refresh disabled, firstAdPending is already false here, so no
                    // new timer is created and the view keeps this single ad.
                    if (firstAdPending) {
                        firstAdPending = false;
                        if (refreshTimer != null) {
                            refreshTimer.cancel();
                        }
                        refreshTimer = null;
                        VDOUtils.Log.debug(this, "THis was the first AD:");
                        scheduleAdRequest(currentAd.remainingTime, VDOUtils.getRefreshInterval());
                    }
                    emptyRequestCount = 0;
                } else {
                    // Before the first ad each empty poll adds 1, so the report fires on the 121st
                    // consecutive empty result, about two minutes at one request per second.
                    if (firstAdPending) {
                        emptyRequestCount++;
                        if (emptyRequestCount > 120) {
                            VDO.noAdsAvailable(44294, 1);
                            emptyRequestCount = 0;
                        }
                    } else {
                        // After the first ad the counter advances in seconds. With a 30000 ms
                        // interval it reads 30, 60, 90, 120 and then 150, so the fifth empty
                        // result passes 120, reports and resets.
                        emptyRequestCount += VDOUtils.getRefreshInterval() / 1000;
                        if (emptyRequestCount > 120) {
                            VDO.noAdsAvailable(44294, VDOUtils.getRefreshInterval());
                            emptyRequestCount = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a timer only when none exists, so a caller that needs a different schedule must
     * cancel and null refreshTimer first; otherwise the call does nothing. It requires the view to
     * be visible, VDO to be initialized, and either refresh enabled or the first ad still pending.
     * A negative initialDelay, which remainingTime can become after pauseAds, is clamped to 0 so
     * the request fires at once.
     */
    private void scheduleAdRequest(final long initialDelay, final long period) {
                
        VDOUtils.Log.debug(this, "Visibility in request timer = " + getVisibility());
        if (getVisibility() != VISIBLE) {
            VDOUtils.Log.debug(this, "View is not visible so ignoring the ad request timer setup");
        } else if (!VDO.isInitialized(context.getApplicationContext())) {
            VDOUtils.Log.warn(this, "VDO is not initialized so aborting the timer setup");
        } else if (refreshEnabled || firstAdPending) {
            VDOUtils.Log.debug(this, "Invalidating the view");
            synchronized (this) {
                VDOUtils.Log.debug(this, "Setting up Timer:" + initialDelay + "\t" + period);
                if (refreshTimer == null) {
                    refreshTimer = new Timer();
                    refreshTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            VDOUtils.Log.debug(this, "Requesting new AD");
                            requestAd();
                        }
                    }, (initialDelay > 0) ? (initialDelay) : 0, period);
                }
            }
        } else {
            VDOUtils.Log.warn(this, "Refreshing is disabled");
        }

    }

    /**
     * Enabling refresh picks the delay from state: 1000 ms while the first ad is pending, the
     * current ad's remaining time if one is held, and otherwise a full interval. It has no effect
     * if a timer already runs. Disabling cancels the timer only after the first ad, so first-ad
     * polling continues.
     */
    public void rotateBanners(boolean shouldRefresh) {
        refreshEnabled = shouldRefresh;

        if (refreshEnabled) {
            if (firstAdPending) {
                scheduleAdRequest(1000, VDOUtils.getRefreshInterval());
            } else if (currentAd != null) {
                scheduleAdRequest(currentAd.remainingTime, VDOUtils.getRefreshInterval());
            } else {
                scheduleAdRequest(VDOUtils.getRefreshInterval(), VDOUtils.getRefreshInterval());
            }
        } else {
            if (!firstAdPending) {
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
            }
        }
    }

    public void setAnimationStyle(int style) {
        animationStyle = style;
    }

    /**
     * Becoming visible first tries to enable ads, so a view hidden at construction starts its ad
     * cycle here once VDO is initialized.
     */
    public void setVisibility(int vis) {
        if (vis == VISIBLE) {
            enableAds();
        }
        VDOUtils.Log.debug(this, "SUPER SETTING VISIBILITY =" + vis);
        super.setVisibility(vis);
    }

    /**
     * Width is capped at the screen width and height follows the 320:48 ratio: a 1080-pixel
     * measured width on a 720-pixel screen gives 720 x 108.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = this.getMeasuredWidth();
        setMeasuredDimension(Math.min(measuredWidth, screenWidth), Math.min(measuredWidth, screenWidth) * 48 / 320);
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        VDOUtils.Log.debug(this, "onFocusChanged");
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the centre and enter keys open the ad, and only while the view holds focus.
        if (hasFocus()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                VDOUtils.Log.debug(this, "Key " + keyCode + " has been clicked... so bye bye kansas!!!");
                openAdLink();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Any completed touch anywhere on the view opens the current ad's link.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            openAdLink();
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes below 160 x 24, half the 320 x 48 banner, hide the view with GONE. Growing back
        // from GONE goes through the overridden setVisibility and so re-enables ads.
        if (w < 160 || h < 24) {
            if (getVisibility() == VISIBLE) {
                setVisibility(GONE);
            }
        } else {
            if (getVisibility() == GONE) {
                setVisibility(VISIBLE);
            }
        }
    }

    protected void onWindowVisibilityChanged(int visibility) {
        // A hidden window pauses without discarding the ad, keeping its remainingTime for the
        // resume. A visible window restarts only when no timer is running.
        if (visibility == GONE) {
            pauseAds(false);
        } else if (visibility == VISIBLE && refreshTimer == null) {
            // Starts a new display span so the hidden period is not subtracted from remainingTime.
            adShownTime = System.currentTimeMillis();
            if (!adsEnabled) {
                enableAds();
            } else if (!firstAdPending) {
                if (currentAd != null) {
                    scheduleAdRequest(currentAd.remainingTime, VDOUtils.getRefreshInterval());
                } else {
                    scheduleAdRequest(VDOUtils.getRefreshInterval(), VDOUtils.getRefreshInterval());
                }

            } else {
                scheduleAdRequest(1000, 1000);
            }
        }
        super.onWindowVisibilityChanged(visibility);
    };

    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    /**
     * Gaining focus enables ads, or restarts a missing timer: one-second polling while the first
     * ad is pending, or the remaining time of a held ad. Losing focus pauses without discarding
     * the ad.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        VDOUtils.Log.debug(this, "Windows Focus has been changed to " + hasWindowFocus);
        if (hasWindowFocus) {
            if (!adsEnabled) {
                enableAds();
            } else if (refreshTimer == null) {
                adShownTime = System.currentTimeMillis();
                if (firstAdPending) {
                    scheduleAdRequest(1000, 1000);
                } else if (currentAd != null) {
                    scheduleAdRequest(currentAd.remainingTime, VDOUtils.getRefreshInterval());
                }
            }
        } else {
            pauseAds(false);
        }
        super.onWindowFocusChanged(hasWindowFocus);
    };

    /**
     * Reports the click event for the current ad and opens its link with an ACTION_VIEW intent; it
     * does nothing when no ad is held.
     */
    private void openAdLink() {

        if (currentAd != null) {
            AdFetcher.report(currentAd, VDOUtils.TrackingEvent.tcl);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(currentAd.linkUrl));
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        VDOUtils.Log.debug(this, "onDetachedFromWindows");
        pauseAds(true);
        super.onDetachedFromWindow();

    }

    /**
     * Cancels and drops the timer, then charges the time since adShownTime against the held ad.
     * For example, a remainingTime of 20000 after 5000 ms on screen becomes 15000.
     */
    private synchronized void pauseAds(boolean discardCurrentAd) {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (currentAd != null) {
            adHiddenTime = System.currentTimeMillis();
            currentAd.remainingTime -= (adHiddenTime - adShownTime);
            adShownTime = adHiddenTime;
            if (discardCurrentAd) {
                AdFetcher.release(currentAd);
                currentAd = null;
            }
        }
    }

    /**
     * Looks the path up in the shared cache. On a miss with a non-null path, it decodes the file
     * opened by VDOUtils.openStream and stores the result. Any Throwable while reading is logged
     * and yields null, which makes requestAd skip this tick. The stream is closed in finally
     * whenever it was opened.
     */
    private Bitmap loadBitmap(String imagePath) {
        if (bitmapCache == null) {
            bitmapCache = new BitmapLruCache<String, Bitmap>(10);
        }
        Bitmap result = bitmapCache.get(imagePath);
        if ((result == null) && (imagePath != null)) {
            VDOUtils.Log.debug(this, "Unable to find the Image in the cache so reading it from the disk");
            FileInputStream inStream = null;
            try {
                inStream = VDOUtils.openStream(context, imagePath);
                result = BitmapFactory.decodeStream(inStream);
                bitmapCache.put(imagePath, result);
            } catch (Throwable thr) {
                VDOUtils.Log.warn(this, "Problem getting image:  " + imagePath);
                thr.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
            }
        }
        return result;
    }

    /**
     * Second half of the 3D flip, queued when the first half-turn ends. It hides the previous
     * image, shows the new one and turns it from 90 to 0 degrees while slowing down. Only when
     * that animation ends is the old image removed and currentImageView updated, so
     * currentImageView still points at the old image during the turn.
     */
    final class ImageFlipper implements Runnable {
    	
        private ImageView newImage;
        private ImageView oldImage;

        public ImageFlipper(ImageView newImage) {
            this.newImage = newImage;
        }

        public void run() {
            // Read when the flip runs, not when it was queued, so it is the image current at that
            // moment.
            oldImage = currentImageView;
            
            if(oldImage != null)
            {
            	oldImage.setVisibility(GONE);
            }
            
            newImage.setVisibility(VISIBLE);
            
            final float centerX = VDOView.this.getWidth() / 2.0f;
            final float centerY = VDOView.this.getHeight() / 2.0f;
            float depthZ = -0.4F * (float)VDOView.this.getWidth();
            final Rotate3dAnimation rotation =  new Rotate3dAnimation(90.0f, 0.0f, centerX, centerY, depthZ, false);
            rotation.setDuration(700);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            rotation.setAnimationListener(new Animation.AnimationListener(){
            		
					public void onAnimationStart(Animation animation) {
					}
					
					public void onAnimationRepeat(Animation animation) {
					}
					
					public void onAnimationEnd(Animation animation) {
						if(oldImage != null)
						{
	                		outerView().removeView(oldImage);
	                	}
						outerView().currentImageView = newImage;
					}
				});
            startAnimation(rotation);
        }

        private VDOView outerView() {
            return VDOView.this;
        }

    }
}
