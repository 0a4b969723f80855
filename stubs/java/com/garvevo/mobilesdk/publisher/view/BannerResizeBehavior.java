/*
 * Stand-in for the Garvevo publisher SDK (an ad service that cannot be had here): how the app
 * wants a banner resize done.
 */
package com.garvevo.mobilesdk.publisher.view;

public class BannerResizeBehavior {

    private BannerResizeType resizeType;
    private final int animationDuration;

    public BannerResizeBehavior(BannerResizeType resizeType, int animationDuration) {
        this.resizeType = resizeType;
        this.animationDuration = animationDuration;
    }

    public void setResizeType(BannerResizeType resizeType) {
        this.resizeType = resizeType;
    }
}
