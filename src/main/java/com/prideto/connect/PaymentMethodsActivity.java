/*
 * Inflates the payment methods layout and wires the chrome shared with the other drawer screens:
 * the toolbar acts as the action bar without a title, its back icon finishes the activity, and the
 * action_menu item toggles the right drawer.
 */
package com.prideto.connect;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.ui.RightDrawer;

/**
 * Shows the accepted payment methods, a fixed text from the resources.
 */
public class PaymentMethodsActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.right_drawer)
    RightDrawer rightDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_methods);
        ButterKnife.bind(this);

        // The drawer is set up in onCreate, before the options menu is created, so any toggleOpen
        // call from the menu comes after setup.
        rightDrawer.setup();

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {
            // Returning true marks the item as consumed; other items go to the superclass.
            rightDrawer.toggleOpen();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }
}
