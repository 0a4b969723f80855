/*
 * Stand-in for the AdMarvel SDK's banner view (com.admarvel.android.ads.AdMarvelView): a plain
 * view; with no AdMarvel service there is no ad to show in it.
 */
package com.admarvel.android.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdMarvelView extends LinearLayout {

    public AdMarvelView(Context context) {
        super(context);
    }
}
