/*
 * Fills ProductCategoriesActivity's five view fields with views found by id, and unbind sets them
 * back to null. The one-argument constructor searches the activity window's decor view. Each
 * lookup fails with an exception naming the quoted field when the id is missing or the view has
 * the wrong type.
 */
package com.prideto.connect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prideto.connect.ui.RightDrawer;

public class ProductCategoriesActivity_ViewBinding implements Unbinder {
  private ProductCategoriesActivity target;

  @UiThread
  public ProductCategoriesActivity_ViewBinding(ProductCategoriesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProductCategoriesActivity_ViewBinding(ProductCategoriesActivity target, View source) {
    this.target = target;

    target.swp_refresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swp_refresh'", SwipeRefreshLayout.class);
    target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rightDrawer = Utils.findRequiredViewAsType(source, R.id.right_drawer, "field 'rightDrawer'", RightDrawer.class);
    target.rcv_group = Utils.findRequiredViewAsType(source, R.id.category_list, "field 'rcv_group'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductCategoriesActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swp_refresh = null;
    target.loading = null;
    target.toolbar = null;
    target.rightDrawer = null;
    target.rcv_group = null;
  }
}
