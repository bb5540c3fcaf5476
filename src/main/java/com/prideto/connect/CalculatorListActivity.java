/*
 * Shows the calculator menu screen and opens the shared calculator screen for the chosen element
 * type. onCreate binds the views, sets up the right drawer, adds a back arrow that closes the
 * screen and turns off pull-to-refresh. The options menu toggles the drawer. Each goto handler
 * starts CalculatorActivity with a different "tag" extra.
 */
package com.prideto.connect;

import android.app.Activity;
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

import com.prideto.connect.sys.Application;
import com.prideto.connect.ui.RightDrawer;

public class CalculatorListActivity extends AppCompatActivity {
    private Application app;
    private Activity activity;

    private int loadingCount;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swp_refresh;

    @BindView(R.id.loading)
    View loading;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.right_drawer)
    RightDrawer rightDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_list);
        // Binding has to follow setContentView, because it looks up the annotated views in the
        // layout that was just inflated.
        ButterKnife.bind(this);

        app = (Application)getApplication();
        activity = this;

        rightDrawer.setup();

        // The toolbar must be the action bar before getSupportActionBar can return it for the
        // title setting below.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Turning off the SwipeRefreshLayout stops the pull gesture from showing a refresh
        // spinner.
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
        // Only the menu button from menu_main is handled here; every other item falls through to
        // the default handling.
        if (item.getItemId() == R.id.action_menu) {
            rightDrawer.toggleOpen();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * The View parameter lets a layout wire this through an onClick attribute; the "tag" value is
     * the only difference between the three handlers.
     */
    public void gotoCalculatorFloorPage(View view) {
        Intent intent = new Intent(this, CalculatorActivity.class);
        intent.putExtra("tag", "floor");
        startActivity(intent);
    }

    public void gotoCalculatorPillarPage(View view) {
        Intent intent = new Intent(this, CalculatorActivity.class);
        intent.putExtra("tag", "pillar");
        startActivity(intent);
    }

    public void gotoCalculatorBeamPage(View view) {
        Intent intent = new Intent(this, CalculatorActivity.class);
        intent.putExtra("tag", "beam");
        startActivity(intent);
    }
}
