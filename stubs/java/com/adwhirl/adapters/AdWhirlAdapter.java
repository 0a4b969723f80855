/*
 * Stand-in for AdWhirl's adapter base (com.adwhirl.adapters.AdWhirlAdapter): an ad network adapter
 * that AdWhirl runs for a ration of its configuration.
 */
package com.adwhirl.adapters;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.obj.Ration;

import java.lang.ref.WeakReference;

public abstract class AdWhirlAdapter {

    protected final WeakReference<AdWhirlLayout> adWhirlLayoutReference;

    public AdWhirlAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
        this.adWhirlLayoutReference = new WeakReference<AdWhirlLayout>(adWhirlLayout);
    }

    public abstract void handle();

    public void close() {
    }

    public boolean isExpanded() {
        return false;
    }
}
