/*
 * Connects ProductsServicesActivity's four bound view fields (swipe refresh, loading overlay,
 * toolbar and right drawer) to views found by id, and clears them on unbind. The lookups name
 * their fields, so a missing or mistyped view fails with a message naming the field.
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

public class ProductsServicesActivity_ViewBinding implements Unbinder {
  private ProductsServicesActivity target;

  @UiThread
  public ProductsServicesActivity_ViewBinding(ProductsServicesActivity target) {
    // Uses the window's decor view as the root, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProductsServicesActivity_ViewBinding(ProductsServicesActivity target, View source) {
    this.target = target;

    target.swp_refresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swp_refresh'", SwipeRefreshLayout.class);
    target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rightDrawer = Utils.findRequiredViewAsType(source, R.id.right_drawer, "field 'rightDrawer'", RightDrawer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductsServicesActivity target = this.target;
    // target is nulled on the first unbind, so any second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swp_refresh = null;
    target.loading = null;
    target.toolbar = null;
    target.rightDrawer = null;
  }
}
