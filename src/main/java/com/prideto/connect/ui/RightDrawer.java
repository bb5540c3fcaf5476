/*
 * Builds the side menu as a vertical stack of full-width buttons. setup() adds home, profile,
 * terms and logout items, and addItem wires each one to hide the drawer and then run its action.
 * toggleOpen() flips the drawer between shown and gone.
 */
package com.prideto.connect.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.prideto.connect.ProfileActivity;
import com.prideto.connect.R;
import com.prideto.connect.TermsAndConditionsActivity;
import com.prideto.connect.sys.Application;

/**
 * The side menu of a screen. setup() adds its items; toggleOpen() shows or hides it. Each item
 * closes the menu before it acts.
 */
public class RightDrawer extends LinearLayout {
    public RightDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup() {
        // The view must be created with an Activity context for this cast; each call adds the
        // items again, so calling setup twice doubles the menu.
        final Activity activity = (Activity) getContext();
        final Application app = (Application) activity.getApplication();

        addItem(R.string.drawer_home, () -> app.gotoHomePage(activity));
        addItem(R.string.drawer_profile, () -> activity.startActivity(new Intent(activity, ProfileActivity.class)));
        addItem(R.string.drawer_terms, () -> activity.startActivity(new Intent(activity, TermsAndConditionsActivity.class)));
        addItem(R.string.drawer_logout, () -> app.getUserManager().logout(activity));
    }

    private void addItem(int textId, final Runnable action) {
        CustomButton item = new CustomButton(getContext());
        item.setText(textId);
        item.setOnClickListener(v -> {
            // Hiding first means the drawer is already closed when the user comes back from the
            // screen the action opens.
            setVisibility(View.GONE);
            action.run();
        });
        addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void toggleOpen() {
        // Any state other than VISIBLE, including INVISIBLE, opens the drawer.
        setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
