/*
 * A Button whose typeface is the app's asset font, fetched through FontCache in both the code
 * constructor and the constructor used when inflating from XML.
 */
package com.prideto.connect.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A Button in the app's font.
 */
public class CustomButton extends AppCompatButton {
    public CustomButton(Context context) {
        super(context);
        setTypeface(FontCache.getFont(context, "fonts/cpac-modern.ttf"));
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.getFont(context, "fonts/cpac-modern.ttf"));
    }
}
