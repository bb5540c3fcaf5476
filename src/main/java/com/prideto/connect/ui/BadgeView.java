/*
 * Puts a rounded count label on top of an existing view. The constructor takes the target out of
 * its parent and puts it, with the label, into a new FrameLayout. That FrameLayout goes in at the
 * target's old index with its old layout params, so the surrounding layout is unchanged.
 * setBadgePosition moves the label by changing its gravity inside that FrameLayout, and show/hide
 * switch it between visible and gone.
 */
package com.prideto.connect.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count label over a target view. The target is wrapped in a FrameLayout that takes its
 * place, so the label can sit in one of its corners. Hidden until show().
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    private GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // Padding is 4 dp in pixels; at density 2 that is 8 px, giving 16 px left and right, 8 px
        // top and bottom, and a 32 px corner radius.
        int padding = Math.round(4 * getResources().getDisplayMetrics().density);
        setPadding(padding * 2, padding, padding * 2, padding);
        background.setCornerRadius(padding * 4);
        setBackground(background);
        setVisibility(View.GONE);

        // The target must already sit in a ViewGroup; a target without a parent fails here.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);

        FrameLayout container = new FrameLayout(context);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so the FrameLayout draws the label over it.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(container, index, params);
        setBadgePosition(POSITION_TOP_RIGHT);
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setBadgePosition(int position) {
        // The cast needs FrameLayout params, so this works only after the constructor has added
        // the label to its container.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        switch (position) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.TOP | Gravity.START;
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.BOTTOM | Gravity.START;
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.BOTTOM | Gravity.END;
                break;
            // Any value other than the three cases above, including POSITION_TOP_RIGHT, lands
            // top-right; START and END follow the layout direction.
            default:
                params.gravity = Gravity.TOP | Gravity.END;
                break;
        }
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
