/*
 * Stand-in for the Garvevo publisher SDK (an ad service that cannot be had here): how a resized
 * banner sits among the other views.
 */
package com.garvevo.mobilesdk.publisher.view;

public enum BannerResizeType {
    INLINE,
    OVERLAY
}
