package com.garrobex.mobile.moviefone.font;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Custom {@link EditText} component with support for custom font..
 * <p/>
 */
public class FontEditText extends EditText {

    //region Constructors

    /**
     * Instantiates a new font edit text.
     *
     * @param context  the context
     * @param attrs    the attributes
     * @param defStyle the style
     */
    public FontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontHelper.setTypeface(context, attrs, this);
    }

    /**
     * Instantiates a new font edit text.
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.setTypeface(context, attrs, this);
    }

    /**
     * Without attributes no font is applied, so a view built this way keeps the default typeface.
     */
    public FontEditText(Context context) {
        super(context);
    }
    //endregion

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back hides the cursor and is dispatched to the view directly. Returning false leaves the
        // event unconsumed, so the input method still receives it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.setCursorVisible(false);
            this.dispatchKeyEvent(event);
        } else {
            // Any other key makes the cursor visible again and takes the normal pre-IME path.
            this.setCursorVisible(true);
            return super.onKeyPreIme(keyCode, event);
        }
        return false;
    }
}
