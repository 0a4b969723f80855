/*
 * Event carrying one flag, set when it is built, telling subscribers whether the finished
 * animation was an appearing one.
 */
package com.garrobex.mobile.moviefone.eventbus;

public class AnimationFinished {
    private boolean mIsAppearing;

    public AnimationFinished(boolean isAppearing){
        mIsAppearing = isAppearing;
    }

    public boolean isAppearing(){
        return mIsAppearing;
    }
}
