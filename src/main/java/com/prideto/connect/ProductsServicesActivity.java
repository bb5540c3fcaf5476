/*
 * Two buttons route to the product or the service category screens through gotoProductsPage and
 * gotoServicesPage, each starting a plain activity with no extras. The toolbar, back icon and
 * drawer menu behave as on the other drawer screens. The refresh and loading views are bound, but
 * this class starts no load.
 */
package com.prideto.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.ui.RightDrawer;

/**
 * Menu screen that opens either the product categories or the service categories.
 */
public class ProductsServicesActivity extends AppCompatActivity {
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swp_refresh;

    /**
     * Never shown or hidden by this class; it keeps whatever visibility the layout gives it.
     */
    @BindView(R.id.loading)
    View loading;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.right_drawer)
    RightDrawer rightDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_services);
        ButterKnife.bind(this);

        // Setup runs before the action bar is installed; the menu item that toggles the drawer
        // appears only once onCreateOptionsMenu inflates menu_main.
        rightDrawer.setup();

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Nothing on this screen loads, so pull-to-refresh is off; the view stays bound.
        swp_refresh.setEnabled(false);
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
            rightDrawer.toggleOpen();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    public void gotoProductsPage(View view) {
        // No launch flags are set, so each tap starts a new category screen instance.
        Intent intent = new Intent(this, ProductCategoriesActivity.class);
        startActivity(intent);
    }

    public void gotoServicesPage(View view) {
        Intent intent = new Intent(this, ServiceCategoriesActivity.class);
        startActivity(intent);
    }
}
