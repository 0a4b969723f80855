/*
 * Stand-in for the Garvevo publisher SDK (an ad service that cannot be had here): the area that
 * closes an ad. It shows the close button drawable, or the empty one when the button is hidden.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.content.Context;
import android.widget.ImageView;

import com.garrobex.adtechhelper.R;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;

public class DefaultCloseArea extends ImageView {

    public DefaultCloseArea(Context context, BaseAdConfiguration configuration, boolean showButton) {
        super(context);
        setImageResource(showButton ? R.drawable.publisher_sdk_close_button_drawable : R.drawable.publisher_sdk_close_button_empty);
    }
}
