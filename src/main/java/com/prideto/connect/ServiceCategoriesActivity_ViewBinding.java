/*
 * Connects the five @BindView fields of ServiceCategoriesActivity to their views and later
 * releases them. Each lookup goes through findRequiredView or findRequiredViewAsType, so a missing
 * id, or a view of another class, fails binding with a message naming the field. unbind sets every
 * field to null so the activity no longer holds its views.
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

public class ServiceCategoriesActivity_ViewBinding implements Unbinder {
  private ServiceCategoriesActivity target;

  @UiThread
  public ServiceCategoriesActivity_ViewBinding(ServiceCategoriesActivity target) {
    // Without an explicit root, the search covers the activity's whole decor view, so the layout
    // must already be set, as onCreate does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServiceCategoriesActivity_ViewBinding(ServiceCategoriesActivity target, View source) {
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
    ServiceCategoriesActivity target = this.target;
    // Unbinding twice throws; this.target is cleared right after the check so that a second call
    // is caught.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swp_refresh = null;
    target.loading = null;
    target.toolbar = null;
    target.rightDrawer = null;
    target.rcv_group = null;
  }
}
