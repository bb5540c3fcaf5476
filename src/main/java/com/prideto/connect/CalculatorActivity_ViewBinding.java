/*
 * Assigns CalculatorActivity's annotated view fields by id through ButterKnife's helpers, and
 * unbind sets them back to null.
 */
package com.prideto.connect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prideto.connect.ui.CustomButton;
import com.prideto.connect.ui.CustomEditText;
import com.prideto.connect.ui.RightDrawer;

public class CalculatorActivity_ViewBinding implements Unbinder {
    private CalculatorActivity target;

    @UiThread
    public CalculatorActivity_ViewBinding(CalculatorActivity target) {
        // The window's decor view is the search root, so the lookups cover the activity's whole
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CalculatorActivity_ViewBinding(CalculatorActivity target, View source) {
        this.target = target;

        // Each lookup goes through a "required" helper, and the quoted string names the field in
        // that library's error if the view is absent.
        target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rightDrawer = Utils.findRequiredViewAsType(source, R.id.right_drawer, "field 'rightDrawer'", RightDrawer.class);
        target.spn_group = Utils.findRequiredViewAsType(source, R.id.group, "field 'spn_group'", Spinner.class);
        target.edt_width = Utils.findRequiredViewAsType(source, R.id.width, "field 'edt_width'", CustomEditText.class);
        target.edt_depth = Utils.findRequiredViewAsType(source, R.id.depth, "field 'edt_depth'", CustomEditText.class);
        target.edt_height = Utils.findRequiredViewAsType(source, R.id.height, "field 'edt_height'", CustomEditText.class);
        target.btn_calculate = Utils.findRequiredViewAsType(source, R.id.btn_calculate, "field 'btn_calculate'", CustomButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CalculatorActivity target = this.target;
        // target is cleared before the fields, so a second unbind call throws instead of clearing
        // anything again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to these views after unbinding.
        target.loading = null;
        target.toolbar = null;
        target.rightDrawer = null;
        target.spn_group = null;
        target.edt_width = null;
        target.edt_depth = null;
        target.edt_height = null;
        target.btn_calculate = null;
    }
}
