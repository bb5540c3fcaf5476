/*
 * Resolves one location and hands it back to the caller. onCreate either shows the location at
 * once or asks for the permission, and a grant arrives in onRequestPermissionsResult, which reads
 * the location the same way through showLocation. showLocation stores the result in the location
 * field and shows it in the two text views. confirm then reads that field, so confirm succeeds
 * only after a read that found a location.
 */
package com.prideto.connect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.helper.UiHelper;
import com.prideto.connect.ui.CustomTextView;
import com.prideto.connect.ui.RightDrawer;

/**
 * Picks the customer's site location for OrderActivity. There is no map library: the point is the
 * device's last known location, returned as the "latitude" and "longitude" double extras with
 * RESULT_OK. Leaving through the back icon returns no result.
 */
public class CustomerMapActivity extends AppCompatActivity {
    /**
     * Request code for the permission dialog; onRequestPermissionsResult ignores answers that
     * carry any other code.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 1;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.right_drawer)
    RightDrawer rightDrawer;

    @BindView(R.id.map_latitude)
    CustomTextView txv_latitude;

    @BindView(R.id.map_longitude)
    CustomTextView txv_longitude;

    /**
     * Null when the device knows no location or the permission is missing.
     */
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_map);
        ButterKnife.bind(this);

        rightDrawer.setup();

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.btn_back);
        // Finishing here sets no result, so the caller receives RESULT_CANCELED with no data.
        toolbar.setNavigationOnClickListener(v -> finish());

        // Without the location permission this only asks for it. The location is then read from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_LOCATION);
        } else {
            showLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial leaves location null, and so does an empty result array when the request is
        // interrupted, so confirm then shows the no-location alert.
        if (requestCode == PERMISSION_REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showLocation();
        }
    }

    private void showLocation() {
        // The field is overwritten even with null, so a failed read also clears any earlier point.
        location = getLastKnownLocation();
        // With no location, the text views keep whatever the layout gives them.
        if (location != null) {
            txv_latitude.setText(String.valueOf(location.getLatitude()));
            txv_longitude.setText(String.valueOf(location.getLongitude()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {
            rightDrawer.toggleOpen();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * GPS first, then the network provider. A missing location permission or provider counts as no
     * location.
     */
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return null;

        try {
            // A last known location is a cached fix that may be old, and no new fix is requested;
            // a null from GPS falls back to the network provider.
            Location result = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (result == null)
                result = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return result;
        } catch (SecurityException | IllegalArgumentException e) {
            // The stack trace only goes to the log; the caller sees nothing but null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Public, with a single View parameter: the signature that a layout onClick attribute calls.
     */
    public void confirm(View view) {
        if (location == null) {
            UiHelper.showAlertDialog(this, getString(R.string.map_err_no_location));
            return;
        }

        Intent data = new Intent();
        // Both extras are doubles, so the caller must read them with getDoubleExtra.
        data.putExtra("latitude", location.getLatitude());
        data.putExtra("longitude", location.getLongitude());
        // Calling finish right after setResult delivers this intent to the caller's
        // onActivityResult with RESULT_OK.
        setResult(RESULT_OK, data);
        finish();
    }
}
