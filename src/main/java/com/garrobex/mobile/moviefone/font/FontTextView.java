package com.garrobex.mobile.moviefone.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Custom {@link TextView} component with support for custom font.
 * <p/>
 */
public class FontTextView extends TextView {

    //region Constructors

    /**
     * Instantiates a new font text view made in code; it keeps the default font until a typeface
     * is set on it.
     *
     * @param context the context
     */
    public FontTextView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new font text view.
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.setTypeface(context, attrs, this);
    }
    //endregion
}
