package com.prideto.connect.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * A EditText in the app's font.
 */
public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context) {
        super(context);
        setTypeface(FontCache.getFont(context, "fonts/cpac-modern.ttf"));
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.getFont(context, "fonts/cpac-modern.ttf"));
    }

    /**
     * Shows the message on the field and moves the focus there.
     */
    public void setError(Context context, String message) {
        setError(message);
        requestFocus();
    }
}
