/*
 * Connects CalculatorListActivity's four view fields to the views in its window and releases them
 * again. Each constructor looks up every view by id and throws if one is missing or has the wrong
 * type. unbind clears the fields and can run only once.
 */
package com.prideto.connect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prideto.connect.ui.RightDrawer;

public class CalculatorListActivity_ViewBinding implements Unbinder {
  private CalculatorListActivity target;

  @UiThread
  public CalculatorListActivity_ViewBinding(CalculatorListActivity target) {
    // With no explicit root, the activity's decor view is searched, and it holds the whole
    // inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CalculatorListActivity_ViewBinding(CalculatorListActivity target, View source) {
    this.target = target;

    target.swp_refresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swp_refresh'", SwipeRefreshLayout.class);
    target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rightDrawer = Utils.findRequiredViewAsType(source, R.id.right_drawer, "field 'rightDrawer'", RightDrawer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CalculatorListActivity target = this.target;
    // Clearing target first means a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swp_refresh = null;
    target.loading = null;
    target.toolbar = null;
    target.rightDrawer = null;
  }
}
