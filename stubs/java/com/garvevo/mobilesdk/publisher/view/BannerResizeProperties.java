/*
 * Stand-in for the Garvevo publisher SDK (an ad service that cannot be had here): the size an ad
 * asks its banner for.
 */
package com.garvevo.mobilesdk.publisher.view;

public class BannerResizeProperties {

    private final int width;
    private final int height;
    private final BannerResizeType resizeType;

    public BannerResizeProperties(int width, int height, BannerResizeType resizeType) {
        this.width = width;
        this.height = height;
        this.resizeType = resizeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public BannerResizeType getResizeType() {
        return resizeType;
    }
}
