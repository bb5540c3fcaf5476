/*
 * Binds the order form's views into the matching fields of OrderActivity and later releases them.
 * The constructor finds each view by id under a root view and stores it in the activity field
 * named in its message. unbind sets those same fields back to null. A binding serves one activity,
 * and its views can be released only once, because the cleared target is what marks the binding as
 * spent.
 */
package com.prideto.connect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prideto.connect.ui.CustomButton;
import com.prideto.connect.ui.CustomEditText;
import com.prideto.connect.ui.RightDrawer;

public class OrderActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. It is null once unbind has run, which is how a second
   * unbind call is detected.
   */
  private OrderActivity target;

  @UiThread
  public OrderActivity_ViewBinding(OrderActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set; otherwise every required lookup below fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderActivity_ViewBinding(OrderActivity target, View source) {
    this.target = target;

    // Each required lookup throws an IllegalStateException that names the quoted field if the id
    // is absent under source. The AsType variants also cast the found view to the given class, so
    // a layout widget of another type fails here instead of later.
    target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rightDrawer = Utils.findRequiredViewAsType(source, R.id.right_drawer, "field 'rightDrawer'", RightDrawer.class);
    target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", CustomButton.class);
    target.edt_customerName = Utils.findRequiredViewAsType(source, R.id.customer_name, "field 'edt_customerName'", CustomEditText.class);
    target.edt_customerPhone = Utils.findRequiredViewAsType(source, R.id.customer_phone, "field 'edt_customerPhone'", CustomEditText.class);
    target.edt_customerAddress = Utils.findRequiredViewAsType(source, R.id.customer_address, "field 'edt_customerAddress'", CustomEditText.class);
    target.edt_customerEmail = Utils.findRequiredViewAsType(source, R.id.customer_email, "field 'edt_customerEmail'", CustomEditText.class);
    target.edt_customerSiteAddress = Utils.findRequiredViewAsType(source, R.id.customer_site_address, "field 'edt_customerSiteAddress'", CustomEditText.class);
    target.edt_customerSiteLatitude = Utils.findRequiredViewAsType(source, R.id.customer_site_latitude, "field 'edt_customerSiteLatitude'", CustomEditText.class);
    target.edt_customerSiteLongitude = Utils.findRequiredViewAsType(source, R.id.customer_site_longitude, "field 'edt_customerSiteLongitude'", CustomEditText.class);
    // The form has two checkbox groups, three product boxes and ten structure-item boxes, each
    // bound one by one with numeric suffixes running from 1 to the group's size.
    target.chk_products1 = Utils.findRequiredViewAsType(source, R.id.products_1, "field 'chk_products1'", CheckBox.class);
    target.chk_products2 = Utils.findRequiredViewAsType(source, R.id.products_2, "field 'chk_products2'", CheckBox.class);
    target.chk_products3 = Utils.findRequiredViewAsType(source, R.id.products_3, "field 'chk_products3'", CheckBox.class);
    target.chk_structureItems1 = Utils.findRequiredViewAsType(source, R.id.structure_items_1, "field 'chk_structureItems1'", CheckBox.class);
    target.chk_structureItems2 = Utils.findRequiredViewAsType(source, R.id.structure_items_2, "field 'chk_structureItems2'", CheckBox.class);
    target.chk_structureItems3 = Utils.findRequiredViewAsType(source, R.id.structure_items_3, "field 'chk_structureItems3'", CheckBox.class);
    target.chk_structureItems4 = Utils.findRequiredViewAsType(source, R.id.structure_items_4, "field 'chk_structureItems4'", CheckBox.class);
    target.chk_structureItems5 = Utils.findRequiredViewAsType(source, R.id.structure_items_5, "field 'chk_structureItems5'", CheckBox.class);
    target.chk_structureItems6 = Utils.findRequiredViewAsType(source, R.id.structure_items_6, "field 'chk_structureItems6'", CheckBox.class);
    target.chk_structureItems7 = Utils.findRequiredViewAsType(source, R.id.structure_items_7, "field 'chk_structureItems7'", CheckBox.class);
    target.chk_structureItems8 = Utils.findRequiredViewAsType(source, R.id.structure_items_8, "field 'chk_structureItems8'", CheckBox.class);
    target.chk_structureItems9 = Utils.findRequiredViewAsType(source, R.id.structure_items_9, "field 'chk_structureItems9'", CheckBox.class);
    target.chk_structureItems10 = Utils.findRequiredViewAsType(source, R.id.structure_items_10, "field 'chk_structureItems10'", CheckBox.class);
    target.edt_qty = Utils.findRequiredViewAsType(source, R.id.qty, "field 'edt_qty'", CustomEditText.class);
    target.edt_datetime = Utils.findRequiredViewAsType(source, R.id.datetime, "field 'edt_datetime'", CustomEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and cleared before the views are nulled, so a repeated call
    // throws at the check instead of silently doing nothing.
    OrderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This list must match the assignments in the constructor field for field; any field left out
    // here keeps its view after unbind.
    target.loading = null;
    target.toolbar = null;
    target.rightDrawer = null;
    target.btn_submit = null;
    target.edt_customerName = null;
    target.edt_customerPhone = null;
    target.edt_customerAddress = null;
    target.edt_customerEmail = null;
    target.edt_customerSiteAddress = null;
    target.edt_customerSiteLatitude = null;
    target.edt_customerSiteLongitude = null;
    target.chk_products1 = null;
    target.chk_products2 = null;
    target.chk_products3 = null;
    target.chk_structureItems1 = null;
    target.chk_structureItems2 = null;
    target.chk_structureItems3 = null;
    target.chk_structureItems4 = null;
    target.chk_structureItems5 = null;
    target.chk_structureItems6 = null;
    target.chk_structureItems7 = null;
    target.chk_structureItems8 = null;
    target.chk_structureItems9 = null;
    target.chk_structureItems10 = null;
    target.edt_qty = null;
    target.edt_datetime = null;
  }
}
