/*
 * Confirmation screen with a toolbar but no back icon or drawer; its one action, goHome, hands
 * this activity to the application's gotoHomePage.
 */
package com.prideto.connect;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.sys.Application;

/**
 * Tells the user that the order was sent. Done goes back to the home screen.
 */
public class OrderSuccessActivity extends AppCompatActivity {
    private Application app;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
        ButterKnife.bind(this);

        // Cached for goHome; the cast throws ClassCastException unless the application object is
        // this custom class.
        app = (Application) getApplication();

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);
    }

    public void goHome(View view) {
        app.gotoHomePage(this);
    }
}
