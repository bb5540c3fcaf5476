/*
 * Connects ServiceListActivity's view fields to the views of a layout and later clears them. The
 * constructors look up each required view by id, typed as its field expects; unbind nulls the
 * fields and may run only once.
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

public class ServiceListActivity_ViewBinding implements Unbinder {
  private ServiceListActivity target;

  @UiThread
  public ServiceListActivity_ViewBinding(ServiceListActivity target) {
    // With no source given, the search starts at the window's decor view, the root that holds the
    // activity's content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServiceListActivity_ViewBinding(ServiceListActivity target, View source) {
    this.target = target;

    // A required lookup fails, with the quoted field name in its error, when the id is not found
    // instead of leaving the field null.
    target.swp_refresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swp_refresh'", SwipeRefreshLayout.class);
    target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rightDrawer = Utils.findRequiredViewAsType(source, R.id.right_drawer, "field 'rightDrawer'", RightDrawer.class);
    target.rcv_service = Utils.findRequiredViewAsType(source, R.id.service_list, "field 'rcv_service'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServiceListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind hits the null check above and
    // throws.
    this.target = null;

    target.swp_refresh = null;
    target.loading = null;
    target.toolbar = null;
    target.rightDrawer = null;
    target.rcv_service = null;
  }
}
