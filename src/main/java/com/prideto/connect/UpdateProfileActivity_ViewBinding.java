/*
 * Connects UpdateProfileActivity's nine view fields to the views of a layout by id, and clears
 * them on unbind. The one-argument constructor searches the activity's window decor view; the
 * two-argument form accepts any root view. Every lookup is required and typed to its field, except
 * loading, which stays a plain View. unbind nulls every field, and a second call throws because
 * target is already null.
 */
package com.prideto.connect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prideto.connect.ui.CustomEditText;
import com.prideto.connect.ui.CustomTextView;

public class UpdateProfileActivity_ViewBinding implements Unbinder {
  private UpdateProfileActivity target;

  @UiThread
  public UpdateProfileActivity_ViewBinding(UpdateProfileActivity target) {
    // The decor view is the window's root, so every view of the content layout can be reached from
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateProfileActivity_ViewBinding(UpdateProfileActivity target, View source) {
    this.target = target;

    // loading needs no type check because its field is a plain View; the other lookups also check
    // the view against the field's class.
    target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imv_avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'imv_avatar'", ImageView.class);
    target.txv_username = Utils.findRequiredViewAsType(source, R.id.username, "field 'txv_username'", CustomTextView.class);
    // The two editable name and phone fields and the two password fields are CustomEditText;
    // username and email are read-only CustomTextView.
    target.edt_fullName = Utils.findRequiredViewAsType(source, R.id.fullname, "field 'edt_fullName'", CustomEditText.class);
    target.edt_phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'edt_phone'", CustomEditText.class);
    target.txv_email = Utils.findRequiredViewAsType(source, R.id.email, "field 'txv_email'", CustomTextView.class);
    target.edt_password = Utils.findRequiredViewAsType(source, R.id.password, "field 'edt_password'", CustomEditText.class);
    target.edt_repeatPassword = Utils.findRequiredViewAsType(source, R.id.repeat_password, "field 'edt_repeatPassword'", CustomEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateProfileActivity target = this.target;
    // Guards against a second unbind after the fields were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeat call is caught by the check above.
    this.target = null;

    target.loading = null;
    target.toolbar = null;
    target.imv_avatar = null;
    target.txv_username = null;
    target.edt_fullName = null;
    target.edt_phone = null;
    target.txv_email = null;
    target.edt_password = null;
    target.edt_repeatPassword = null;
  }
}
