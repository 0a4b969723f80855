/*
 * Wraps child views in a FrameLayout that posts a hide event on the shared bus when a touch goes
 * down and a show event when it goes up or is cancelled. Listeners elsewhere can thus hide a
 * button for the length of a gesture; the wrapper never consumes a touch itself.
 */
package com.garrobex.mobile.moviefone.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.HideChangeViewTheatersButton;
import com.garrobex.mobile.moviefone.eventbus.ShowChangeViewTheatersButton;

public class TouchableWrapper extends FrameLayout {

	
	public TouchableWrapper(Context context) {
		super(context);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {	
		// getAction() is compared unmasked, so multi-touch pointer actions post nothing; ACTION_CANCEL
		// posts the show event like ACTION_UP. Every event still reaches super.
		switch (event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:							
				// The wrapper is on the bus only for the span of the post and is unregistered
				// right after, so it holds no subscription between touches.
				BusProvider.getInstance().register(this);
				BusProvider.getInstance().post( new HideChangeViewTheatersButton() );
				
				BusProvider.getInstance().unregister(this);			
				break;
				
			case MotionEvent.ACTION_UP:			
			case MotionEvent.ACTION_CANCEL:
				BusProvider.getInstance().register(this);
				BusProvider.getInstance().post( new ShowChangeViewTheatersButton() );
				
				BusProvider.getInstance().unregister(this);
				
				break;
		}
			
		return super.dispatchTouchEvent(event);
	}

	
	
}
