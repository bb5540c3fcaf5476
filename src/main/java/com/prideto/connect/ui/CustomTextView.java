/*
 * A TextView whose typeface is the app's asset font, fetched through FontCache in both the code
 * constructor and the constructor used when inflating from XML.
 */
package com.prideto.connect.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView in the app's font.
 */
public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context) {
        super(context);
        setTypeface(FontCache.getFont(context, "fonts/cpac-modern.ttf"));
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.getFont(context, "fonts/cpac-modern.ttf"));
    }
}
