package com.garrobex.mobile.moviefone.eventbus;

/**
 * Class to represent starting playback of video with a click on the poster.
 */

public class StartPlayingTrailerfromPoster {
    // Just an event to notify the Main and MovieDetailScreen when the trailer is tapped from the poster in the detail screen.
}
