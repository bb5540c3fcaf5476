package com.prideto.connect.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast whose text is set before it is shown.
 */
public class CustomToast {
    private Context context;
    private String text = "";

    public CustomToast(Context context) {
        this.context = context;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void show() {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
