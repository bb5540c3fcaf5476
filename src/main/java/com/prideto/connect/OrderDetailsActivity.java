/*
 * Shows the details of one of four fixed ordering channels, chosen by the string extra "tag", and
 * lets the user phone that channel. onCreate binds the views, sets up the drawer and toolbar, and
 * then a switch fills the name, body text, phone number and banner id and writes them to the
 * screen. A missing or unknown tag closes the screen at once. The phone number set during onCreate
 * is read later by the dial step. call checks the CALL_PHONE permission, and when the permission
 * is missing it asks for it and the dial resumes in onRequestPermissionsResult.
 */
package com.prideto.connect;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.ui.RightDrawer;

public class OrderDetailsActivity extends AppCompatActivity {
  /**
   * Request code sent with the permission request and matched in onRequestPermissionsResult to
   * tell this request apart from others.
   */
  private final static int PERMISSION_REQUEST_CALL_PHONE = 1;

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.right_drawer) RightDrawer rightDrawer;

  @BindView(R.id.loading) View loading;
  @BindView(R.id.name) TextView txv_name;
  @BindView(R.id.content) TextView txv_content;
  @BindView(R.id.banner) ImageView imv_banner;
  @BindView(R.id.slogan) ImageView imv_slogan;

  /**
   * Filled only by the tag switch in onCreate. phone is kept as a field because the dial can
   * happen long after onCreate, inside the permission callback.
   */
  String name, content, phone;
  int bannerResourceId;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_details);

    // Must come after setContentView, because the annotated fields are looked up in that layout
    // and stay null until this call.
    ButterKnife.bind(this);

    rightDrawer.setup();

    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(false);
    }
    toolbar.setNavigationIcon(R.drawable.btn_back);
    // The back arrow in the toolbar closes this screen instead of opening a parent screen.
    toolbar.setNavigationOnClickListener(v -> finish());

    String tag = getIntent().getStringExtra("tag");

    // finish only schedules the close and does not stop onCreate, so the return is needed;
    // switching on a null String would throw a NullPointerException.
    if (tag == null) {
      finish();
      return;
    }

    // For example, tag "factory" gives the name from its string resource, the second banner and
    // its phone number. The slogan keeps whatever visibility the layout gives it, because only
    // "call_center" changes it.
    switch (tag) {
      case "call_center":
        name = getString(R.string.order_call_center);
        content = "\u0e40\u0e23\u0e32\u0e21\u0e38\u0e48\u0e07\u0e21\u0e31\u0e48\u0e19\u0e1e\u0e31\u0e12\u0e19\u0e32\u0e19\u0e27\u0e31\u0e15\u0e01\u0e23\u0e23\u0e21\u0e2a\u0e34\u0e19\u0e04\u0e49\u0e32\u0e17\u0e35\u0e48\u0e2b\u0e25\u0e32\u0e01\u0e2b\u0e25\u0e32\u0e22 \u0e17\u0e31\u0e49\u0e07\u0e04\u0e2d\u0e19\u0e01\u0e23\u0e35\u0e15\u0e1c\u0e2a\u0e21\u0e40\u0e2a\u0e23\u0e47\u0e08, \u0e04\u0e2d\u0e19\u0e01\u0e23\u0e35\u0e15\u0e2a\u0e33\u0e40\u0e23\u0e47\u0e08\u0e23\u0e39\u0e1b \u0e27\u0e31\u0e15\u0e16\u0e38\u0e14\u0e34\u0e1a \u0e2b\u0e34\u0e19 \u0e17\u0e23\u0e32\u0e22 \u0e20\u0e32\u0e22\u0e43\u0e15\u0e49\u0e15\u0e23\u0e32\u0e2a\u0e34\u0e19\u0e04\u0e49\u0e32 \u201cCPAC\u201d \u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23\u0e17\u0e35\u0e48\u0e04\u0e23\u0e1a\u0e27\u0e07\u0e08\u0e23 \u0e2a\u0e19\u0e43\u0e08\u0e2a\u0e2d\u0e1a\u0e16\u0e32\u0e21\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e40\u0e01\u0e35\u0e48\u0e22\u0e27\u0e01\u0e31\u0e1a\u0e2a\u0e34\u0e19\u0e04\u0e49\u0e32\u0e41\u0e25\u0e30\u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23\u0e02\u0e2d\u0e07 CPAC \u0e44\u0e14\u0e49\u0e17\u0e35\u0e48 Call Center 02-555-5555 \n\n\u0e40\u0e1b\u0e34\u0e14\u0e43\u0e2b\u0e49\u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23\u0e17\u0e38\u0e01\u0e27\u0e31\u0e19 \u0e43\u0e19\u0e40\u0e27\u0e25\u0e32 8:00-17:00 \u0e19. (\u0e40\u0e27\u0e49\u0e19\u0e27\u0e31\u0e19\u0e2b\u0e22\u0e38\u0e14\u0e19\u0e31\u0e01\u0e02\u0e31\u0e15\u0e24\u0e01\u0e29\u0e4c";
        phone = "025555555";
        bannerResourceId = R.drawable.order_1;
        // Only the call-center case makes the slogan image visible.
        imv_slogan.setVisibility(View.VISIBLE);
        break;
      case "factory":
        name = getString(R.string.order_factory);
        content = "\u0e42\u0e23\u0e07\u0e07\u0e32\u0e19\u0e04\u0e2d\u0e19\u0e01\u0e23\u0e35\u0e15\u0e1c\u0e2a\u0e21\u0e40\u0e2a\u0e23\u0e47\u0e08\u0e0b\u0e35\u0e41\u0e1e\u0e04 \u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e43\u0e2b\u0e49\u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23\u0e04\u0e38\u0e13 \u0e17\u0e31\u0e49\u0e07\u0e01\u0e32\u0e23\u0e2a\u0e31\u0e48\u0e07\u0e0b\u0e37\u0e49\u0e2d \u0e08\u0e2d\u0e07\u0e04\u0e34\u0e27 \u0e41\u0e25\u0e30\u0e1c\u0e25\u0e34\u0e15\u0e04\u0e2d\u0e19\u0e01\u0e23\u0e35\u0e15\u0e04\u0e38\u0e13\u0e20\u0e32\u0e1e \u0e2a\u0e48\u0e07\u0e15\u0e23\u0e07\u0e16\u0e36\u0e07\u0e2b\u0e19\u0e49\u0e32\u0e07\u0e32\u0e19\u0e04\u0e38\u0e13 \u0e2a\u0e31\u0e07\u0e40\u0e01\u0e15\u0e2a\u0e31\u0e0d\u0e25\u0e31\u0e01\u0e29\u0e13\u0e4c CPAC \u0e2a\u0e35\u0e1f\u0e49\u0e32\u0e02\u0e32\u0e27 \u0e2b\u0e23\u0e37\u0e2d\u0e2a\u0e2d\u0e1a\u0e16\u0e32\u0e21\u0e23\u0e32\u0e22\u0e25\u0e30\u0e40\u0e2d\u0e35\u0e22\u0e14 \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e40\u0e15\u0e34\u0e21\u0e44\u0e14\u0e49\u0e17\u0e35\u0e48 \n\nCPAC Call Center 02-555-5555";
        phone = "025555555";
        bannerResourceId = R.drawable.order_2;
        break;
      case "home_mart":
        name = getString(R.string.order_home_mart);
        content = "\u0e23\u0e49\u0e32\u0e19\u0e04\u0e49\u0e32\u0e27\u0e31\u0e2a\u0e14\u0e38\u0e01\u0e48\u0e2d\u0e2a\u0e23\u0e49\u0e32\u0e07\u0e23\u0e39\u0e1b\u0e41\u0e1a\u0e1a\u0e17\u0e31\u0e19\u0e2a\u0e21\u0e31\u0e22\u0e17\u0e35\u0e48\u0e08\u0e30\u0e0a\u0e48\u0e27\u0e22\u0e2d\u0e33\u0e19\u0e27\u0e22\u0e04\u0e27\u0e32\u0e21\u0e2a\u0e30\u0e14\u0e27\u0e01\u0e43\u0e2b\u0e49\u0e04\u0e38\u0e13\u0e43\u0e19\u0e01\u0e32\u0e23\u0e2a\u0e23\u0e49\u0e32\u0e07\u0e1a\u0e49\u0e32\u0e19\u0e14\u0e49\u0e27\u0e22\u0e27\u0e31\u0e2a\u0e14\u0e38\u0e01\u0e48\u0e2d\u0e2a\u0e23\u0e49\u0e32\u0e07\u0e04\u0e38\u0e13\u0e20\u0e32\u0e1e \u0e08\u0e32\u0e01 SCG \u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e17\u0e31\u0e49\u0e07\u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23\u0e40\u0e23\u0e37\u0e48\u0e2d\u0e07\u0e27\u0e31\u0e2a\u0e14\u0e38\u0e01\u0e48\u0e2d\u0e2a\u0e23\u0e49\u0e32\u0e07\u0e04\u0e23\u0e1a\u0e27\u0e07\u0e08\u0e23 \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e43\u0e2b\u0e49\u0e04\u0e38\u0e13\u0e21\u0e31\u0e48\u0e19\u0e43\u0e08\u0e27\u0e48\u0e32\u0e1a\u0e49\u0e32\u0e19\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13\u0e08\u0e30\u0e2a\u0e27\u0e22\u0e07\u0e32\u0e21 \u0e41\u0e02\u0e47\u0e07\u0e41\u0e23\u0e07 \u0e40\u0e2b\u0e21\u0e32\u0e30\u0e2a\u0e21\u0e01\u0e31\u0e1a\u0e44\u0e25\u0e1f\u0e4c\u0e2a\u0e44\u0e15\u0e25\u0e4c\u0e41\u0e25\u0e30\u0e40\u0e1b\u0e47\u0e19\u0e28\u0e39\u0e19\u0e22\u0e4c\u0e23\u0e27\u0e21\u0e04\u0e27\u0e32\u0e21\u0e2d\u0e1a\u0e2d\u0e38\u0e48\u0e19\u0e02\u0e2d\u0e07\u0e2a\u0e21\u0e32\u0e0a\u0e34\u0e01\u0e43\u0e19\u0e1a\u0e49\u0e32\u0e19\n\n\u0e2a\u0e2d\u0e1a\u0e16\u0e32\u0e21\u0e23\u0e49\u0e32\u0e19\u0e04\u0e49\u0e32\u0e17\u0e35\u0e48\u0e2d\u0e22\u0e39\u0e48\u0e43\u0e01\u0e25\u0e49\u0e04\u0e38\u0e13 \u0e44\u0e14\u0e49\u0e17\u0e35\u0e48 SCG Contact Center 0-2586-2222";
        phone = "025862222";
        bannerResourceId = R.drawable.order_3;
        break;
      case "dealer":
        name = getString(R.string.order_dealer);
        content = "\u0e23\u0e49\u0e32\u0e19\u0e1c\u0e39\u0e49\u0e41\u0e17\u0e19\u0e08\u0e33\u0e2b\u0e19\u0e48\u0e32\u0e22 \u0e17\u0e35\u0e48\u0e40\u0e02\u0e49\u0e32\u0e23\u0e48\u0e27\u0e21\u0e1e\u0e31\u0e12\u0e19\u0e32\u0e23\u0e49\u0e32\u0e19\u0e04\u0e49\u0e32\u0e43\u0e2b\u0e49\u0e40\u0e1b\u0e47\u0e19 SCG Authorized Dealer \u0e08\u0e30\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a\u0e2a\u0e34\u0e17\u0e18\u0e34\u0e1e\u0e34\u0e40\u0e28\u0e29\u0e14\u0e49\u0e32\u0e19\u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23 \u0e01\u0e34\u0e08\u0e01\u0e23\u0e23\u0e21\u0e2a\u0e48\u0e07\u0e40\u0e2a\u0e23\u0e34\u0e21\u0e01\u0e32\u0e23\u0e02\u0e32\u0e22 \u0e01\u0e32\u0e23\u0e1e\u0e31\u0e12\u0e19\u0e32\u0e1e\u0e19\u0e31\u0e01\u0e07\u0e32\u0e19 \u0e04\u0e27\u0e32\u0e21\u0e23\u0e39\u0e49\u0e14\u0e49\u0e32\u0e19\u0e01\u0e32\u0e23\u0e1a\u0e23\u0e34\u0e2b\u0e32\u0e23\u0e08\u0e31\u0e14\u0e01\u0e32\u0e23 \u0e41\u0e25\u0e30\u0e41\u0e1c\u0e19\u0e01\u0e32\u0e23\u0e14\u0e33\u0e40\u0e19\u0e34\u0e19\u0e18\u0e38\u0e23\u0e01\u0e34\u0e08\u0e23\u0e48\u0e27\u0e21\u0e01\u0e31\u0e19\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e01\u0e32\u0e23\u0e40\u0e15\u0e34\u0e1a\u0e42\u0e15\u0e2d\u0e22\u0e48\u0e32\u0e07\u0e22\u0e31\u0e48\u0e07\u0e22\u0e37\u0e19\n\n\u0e2a\u0e2d\u0e1a\u0e16\u0e32\u0e21\u0e23\u0e49\u0e32\u0e19\u0e04\u0e49\u0e32\u0e17\u0e35\u0e48\u0e2d\u0e22\u0e39\u0e48\u0e43\u0e01\u0e25\u0e49\u0e04\u0e38\u0e13 \u0e44\u0e14\u0e49\u0e17\u0e35\u0e48 SCG Contact Center 0-2586-2222";
        phone = "025862222";
        bannerResourceId = R.drawable.order_4;
        break;
      // An unrecognized tag closes the screen and returns before bannerResourceId, still 0, would
      // reach getDrawable.
      default:
        finish();
        return;
    }

    // Reached only after one of the four cases has set all four values.
    imv_banner.setImageDrawable(ContextCompat.getDrawable(this, bannerResourceId));

    txv_name.setText(name);

    txv_content.setText(content);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    // The menu button opens or closes the right drawer and reports the event as handled. Every
    // other item, such as the home button, goes to the superclass.
    if (item.getItemId() == R.id.action_menu) {
      rightDrawer.toggleOpen();
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  /**
   * Takes a View so that it can be used as a click handler. The permission is checked on every
   * tap, since the user can revoke it at any time.
   */
  public void call(View view) {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
      // The dial is not done here. It waits for the user's answer, which arrives in
      // onRequestPermissionsResult with this request code.
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL_PHONE);
    } else {
      callCpac();
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      case PERMISSION_REQUEST_CALL_PHONE:
        // grantResults can be empty when the request is interrupted, so the length is checked
        // before index 0 is read. When the permission is denied nothing happens and the user is
        // shown no message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          callCpac();
        }
        break;
    }
  }

  private void callCpac() {
    // ACTION_CALL starts the call directly, without the dialer's confirmation, and needs the
    // CALL_PHONE permission. The stored number is digits only, so it is used after "tel:" without
    // any formatting.
    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
    startActivity(callIntent);
  }
}
