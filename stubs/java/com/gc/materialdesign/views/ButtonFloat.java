// Stand-in for the MaterialDesign library's floating button: a plain round button view.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ButtonFloat extends ImageButton {
    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
