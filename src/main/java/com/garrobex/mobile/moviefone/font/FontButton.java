package com.garrobex.mobile.moviefone.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Custom {@link Button} component with support for custom font..
 * <p/>
 */
public class FontButton extends Button {

    //region Constructors

    /**
     * Instantiates a new font button.
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super so the asset font replaces any typeface the style attributes already
        // set.
        FontHelper.setTypeface(context, attrs, this);
    }
    //endregion
}
