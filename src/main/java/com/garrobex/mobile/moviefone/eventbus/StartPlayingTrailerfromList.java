package com.garrobex.mobile.moviefone.eventbus;

/**
 * Class to represent starting playback of video with a click in the list.
 */

public class StartPlayingTrailerfromList {
    public String mPosition;

    public StartPlayingTrailerfromList(int position){
        // Position is stored as text, e.g. 2 becomes "2".
        mPosition = String.valueOf(position);
    }
}
