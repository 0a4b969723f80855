package com.garrobex.mobile.moviefone.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;

/**
 * Helper class that contains logic required for handling custom fonts.
 * <p/>
 */
public class FontHelper {

    /**
     * Contains paths to font files relative to the 'assets' directory.
     */
    public static final String[] FONTS = {
        "fonts/avenir_lt_35_light.ttf", //AvenirLT35Light

        "fonts/avenir_lt_35_light_oblique.ttf", //AvenirLT35LightOblique

        "fonts/avenir_lt_45_book.ttf", //AvenirLT45Book

        "fonts/avenir_lt_45_book_oblique.ttf", //AvenirLT45BookOblique

        "fonts/avenir_lt_55_oblique.ttf", //AvenirLT55Oblique

        "fonts/avenir_lt_55_roman.ttf", //AvenirLT55Roman

        "fonts/avenir_lt_65_medium.ttf", //AvenirLT65Medium

        "fonts/avenir_lt_65_medium_oblique.otf", //AvenirLT65MediumOblique

        "fonts/avenir_lt_85_heavy.ttf", //AvenirLT85Heavy

        "fonts/avenir_lt_85_heavy_oblique.ttf", //AvenirLT85HeavyOblique

        "fonts/avenir_lt_95_black.ttf", //AvenirLT95Black

        "fonts/avenir_lt_95_black_oblique.ttf",//AvenirLT95BlackOblique

        "fonts/helvetica_neue.ttf",//HelveticaNeue

        "fonts/helvetica_neue_bold.ttf",//HelveticaNeueBold

        "fonts/roboto_bold.ttf",//Roboto Bold

        "fonts/roboto_regular.ttf",//Roboto Regular

        "fonts/roboto_medium.ttf"//Roboto Medium

    };

    // region Methods

    /**
     * Sets typeface for a given TextView.
     *
     * @param context  the context
     * @param attrs    the attributes
     * @param textView the TextView
     */
    public static void setTypeface(Context context, AttributeSet attrs, TextView textView) {

        // Prevent execution of code below when in Designer mode
        if (!textView.isInEditMode()) {
            // Get type of custom font (if specified)
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
            // Default to Avenir LT 85 Heavy if there is no attribute in view.
            int fontType = attributes.getInt(0, 8);

            // Set appropriate custom font
            FontHelper.setTypeface(context, fontType, textView);
            // The TypedArray is recycled only after the font has been applied; it must not be read
            // after this.
            attributes.recycle();
        }
    }

    /**
     * Sets a typeface for a specific type of font.
     *
     * @param context  the context
     * @param fontType the required type of font
     * @param textView the text view
     */
    public static void setTypeface(Context context, int fontType, TextView textView) {
        // fontType is a position in FONTS, so the font attribute values and the default of 8
        // depend on the array order. Inserting an entry shifts every later index. A value outside
        // 0 to FONTS.length - 1 throws ArrayIndexOutOfBoundsException. A new Typeface is created
        // from the asset on every call.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), FONTS[fontType]);
        textView.setTypeface(typeface);
    }

    /**
     * Return Specific typeface for a particular Font.
     * This can be used to set on Button or edit-text.
     *
     * @param context  the context
     * @param fontName the font asset path
     * @return the type face for font
     */
    public static Typeface getTypeFaceForFont(Context context, String fontName) {
        // An unknown path falls back to index 0, the first entry in FONTS.
        return Typeface.createFromAsset(context.getAssets(), FONTS[getTypeFaceIntForFont(context,fontName)]);
    }

    /**
     * Gets the type face int for font.
     *
     * @param context  the context
     * @param fontName the font name
     * @return the type face int for font, or 0 if not found
     */
    public static int getTypeFaceIntForFont(Context context, String fontName) {
        // Exact string match on the full asset path, for example "fonts/roboto_bold.ttf" gives 14.
        // A bare font name never matches.
        for (int i = 0; i < FONTS.length; i++) {
            if (FONTS[i].equals(fontName)) {
                return i;
            }
        }
        // 0 is also the index of a real entry, so callers cannot tell "not found" from the first
        // font.
        return 0;
    }


    // endregion
}
