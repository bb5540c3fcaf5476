/*
 * Tests the order section in Robolectric. It covers the contact channels and their call action
 * with its permission prompt, the online order form's validation, a full order through the map and
 * date-time pickers to the backend, the map without a location, and the payment and contact pages.
 * tap and find locate views by exact text, enter and error set and read text fields, and
 * openOrderForm reaches the form from Home through the order list. The full order test checks the
 * JSON the backend received field by field, tying the form's inputs to the request the app builds.
 */
package com.prideto.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends AppTestBase {
    /** Taps the shown view whose text is the given string. */
    private static void tap(Activity activity, int textId) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(textId));
        assertNotNull("no view " + activity.getString(textId), view);
        view.performClick();
    }

    /**
     * Searches depth first and returns the first TextView whose whole text equals the string, or
     * null; tap asserts on that null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void enter(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        // getError returns null when the field has no error, so the null is passed through instead
        // of calling toString on it.
        return error == null ? null : error.toString();
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private OrderActivity openOrderForm() {
        tap(home(), R.string.btn_order);
        OrderListActivity list = next(OrderListActivity.class);
        tap(list, R.string.order_list_online);
        return next(OrderActivity.class);
    }

    @Test
    public void eachChannelShowsItsDetailsAndCallsItsNumber() {
        tap(home(), R.string.btn_order);
        OrderListActivity list = next(OrderListActivity.class);
        // Pairs each channel's tag extra with the number its call intent must dial; the order
        // matches names below.
        String[][] channels = {
                {"call_center", "025555555"}, {"factory", "025555555"},
                {"home_mart", "025862222"}, {"dealer", "025862222"}};
        int[] names = {R.string.order_call_center, R.string.order_factory, R.string.order_home_mart, R.string.order_dealer};
        for (int i = 0; i < channels.length; i++) {
            tap(list, names[i]);
            OrderDetailsActivity details = next(OrderDetailsActivity.class);
            assertEquals(channels[i][0], details.getIntent().getStringExtra("tag"));
            assertEquals(details.getString(names[i]), ((TextView) details.findViewById(R.id.name)).getText().toString());
            assertTrue(((TextView) details.findViewById(R.id.content)).getText().length() > 0);
            assertNotNull(((ImageView) details.findViewById(R.id.banner)).getDrawable());

            tap(details, R.string.btn_call);
            // Only the first channel meets an ungranted permission; once it is granted in that
            // step, later channels call straight away.
            if (i == 0) {
                // Not granted yet: the call waits for the user's answer.
                ShadowActivity.PermissionsRequest request = shadowOf(details).getLastRequestedPermission();
                assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
                // The permission request shows up as a started activity, and nothing follows it,
                // so no call is placed before the answer.
                assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
                assertNull(shadowOf(app).getNextStartedActivity());
                shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
                // Feeds the grant back to the screen as the system would after the user accepts.
                details.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[]{PackageManager.PERMISSION_GRANTED});
            }
            Intent call = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + channels[i][1], call.getDataString());
        }
    }

    @Test
    public void orderWithoutProductOrWithBadEmailOrNumberIsStopped() {
        OrderActivity order = openOrderForm();
        order.findViewById(R.id.btn_submit).performClick();
        // Submitting with nothing chosen stops with the product alert.
        assertEquals(order.getString(R.string.msg_err_order_products_not_selected), alertMessage());

        ShadowDialog.getLatestDialog().dismiss();
        order.findViewById(R.id.products_1).performClick();
        order.findViewById(R.id.structure_items_1).performClick();
        enter(order, R.id.customer_email, "somchai@");
        order.findViewById(R.id.btn_submit).performClick();
        // With a product and an item chosen, the malformed email is flagged on its field while the
        // still blank name shows no error.
        assertEquals(order.getString(R.string.msg_err_email_invalid), error(order, R.id.customer_email));
        assertNull(error(order, R.id.customer_name));

        // A quantity or a typed latitude that is no number is reported and the form stays usable.
        enter(order, R.id.customer_email, "");
        enter(order, R.id.customer_name, "Somchai Jaidee");
        enter(order, R.id.customer_phone, "0812345678");
        enter(order, R.id.customer_site_address, "99 Site Road");
        // Eleven nines are more than the int maximum of 2147483647, and "-" is no number as a
        // latitude; each pair must raise the general alert and leave the loading view hidden.
        for (String[] numbers : new String[][]{{"99999999999", ""}, {"12", "-"}}) {
            enter(order, R.id.qty, numbers[0]);
            enter(order, R.id.customer_site_latitude, numbers[1]);
            order.findViewById(R.id.btn_submit).performClick();
            assertEquals(order.getString(R.string.msg_err_general), alertMessage());
            assertEquals(View.GONE, order.findViewById(R.id.loading).getVisibility());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // None of the failed submissions reached the backend.
        assertTrue(backend.orders().isEmpty());
    }

    @Test
    public void fullOrderReachesServerAndSuccessShows() throws Exception {
        signIn("somchai01", "password123");
        OrderActivity order = openOrderForm();
        enter(order, R.id.customer_name, "Somchai Jaidee");
        enter(order, R.id.customer_phone, "0812345678");
        enter(order, R.id.customer_site_address, "99 Site Road");
        order.findViewById(R.id.products_2).performClick();
        order.findViewById(R.id.structure_items_4).performClick();
        order.findViewById(R.id.structure_items_5).performClick();
        enter(order, R.id.qty, "12");

        // The site location: the device's last known location, picked on the map screen.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7563);
        here.setLongitude(100.5018);
        // The map screen is expected to use this last known GPS location once permission is
        // granted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        tap(order, R.string.btn_pick_location);
        // Peeks rather than takes the intent, so next can still take the map screen and the intent
        // stays available for receiveResult.
        Intent pick = shadowOf(app).peekNextStartedActivity();
        CustomerMapActivity map = next(CustomerMapActivity.class);
        // The map screen asks for the location permission and reads the location once granted.
        ShadowActivity.PermissionsRequest request = shadowOf(map).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Discards the permission prompt's intent so it is not mistaken for a later screen.
        shadowOf(app).getNextStartedActivity(); // the system's permission prompt
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        tap(map, R.string.map_confirm);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // Delivers the map's result to the order form for the pick request, which fills the
        // latitude field.
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("13.7563", ((TextView) order.findViewById(R.id.customer_site_latitude)).getText().toString());

        tap(order, R.string.btn_pick_datetime);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2030, 10, 15);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setHour(14);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(30);
        // DatePicker months count from zero, so month 10 is sent as the eleventh month in the
        // order's datetime.
        picker.findViewById(R.id.date_time_set).performClick();
        // Setting the date and time closes the dialog.
        assertTrue(!picker.isShowing());

        order.findViewById(R.id.btn_submit).performClick();
        OrderSuccessActivity success = next(OrderSuccessActivity.class);
        assertTrue(texts(success).contains(success.getString(R.string.order_success_text)));
        // Success opens its own screen and closes the form.
        assertTrue(order.isFinishing());

        assertEquals(1, backend.orders().size());
        JSONObject sent = backend.orders().get(0);
        assertEquals("somchai01", sent.getString("username"));
        assertEquals("Somchai Jaidee", sent.getString("customerName"));
        // Products and structure items are sent as JSON arrays of the chosen options' label
        // strings.
        assertEquals("[\"" + app.getString(R.string.order_products_2) + "\"]", sent.getJSONArray("products").toString());
        assertEquals("[\"" + app.getString(R.string.order_structure_items_4) + "\",\""
                + app.getString(R.string.order_structure_items_5) + "\"]", sent.getJSONArray("structureItems").toString());
        assertEquals(12, sent.getInt("qty"));
        assertEquals("2030-11-15 14:30:00", sent.getString("datetime"));
        // Coordinates come from the map pick and are compared within a tolerance of 1e-9.
        assertEquals(13.7563, sent.getDouble("customerSiteLat"), 1e-9);
        assertEquals(100.5018, sent.getDouble("customerSiteLng"), 1e-9);
        // The blank email is sent as JSON null or left out, and isNull accepts both.
        assertTrue(sent.isNull("customerEmail"));

        tap(success, R.string.order_success_done);
        // Done returns to Home.
        next(HomeActivity.class);
    }

    @Test
    public void mapWithoutKnownLocationReturnsNothing() {
        OrderActivity order = openOrderForm();
        tap(order, R.string.btn_pick_location);
        Intent pick = shadowOf(app).peekNextStartedActivity();
        CustomerMapActivity map = next(CustomerMapActivity.class);
        tap(map, R.string.map_confirm);
        // Without a known location, confirm shows an alert and the map stays open.
        assertEquals(map.getString(R.string.map_err_no_location), alertMessage());
        assertTrue(!map.isFinishing());

        ShadowDialog.getLatestDialog().dismiss();
        Toolbar toolbar = map.findViewById(R.id.toolbar);
        // The toolbar's ImageButton is the navigation button, which leaves the map with a
        // cancelled result.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
        shadowOf(order).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled result with no data leaves the latitude field empty.
        assertEquals("", ((TextView) order.findViewById(R.id.customer_site_latitude)).getText().toString());
    }

    @Test
    public void paymentMethodsShowTheirText() {
        tap(home(), R.string.btn_payment);
        PaymentMethodsActivity payment = next(PaymentMethodsActivity.class);
        assertTrue(texts(payment).contains(payment.getString(R.string.payment_methods_text)));
    }

    @Test
    public void contactShowsItsText() {
        tap(home(), R.string.btn_contact);
        ContactActivity contact = next(ContactActivity.class);
        // The contact and payment pages only need to show their fixed text.
        assertTrue(texts(contact).contains(contact.getString(R.string.contact_text)));
    }
}
