/*
 * Stand-in for the Garvevo publisher SDK (an ad service that cannot be had here): the opening of
 * an ad's landing page.
 */
package com.garvevo.mobilesdk.publisher.view;

public interface OpenLandingPageListener {

    interface NonModalLandingPageHandlerCallback {
    }
}
