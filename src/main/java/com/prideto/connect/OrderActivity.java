/*
 * Collects an order: customer details, a site address with optional coordinates, product and
 * structure-item checkboxes, a quantity and an optional date-time, then posts it as JSON to the
 * order service. A submit click runs checks in order: at least one product, at least one structure
 * item, then email format if an email is given. Only after those does it run the annotation-driven
 * Validator. Its onValidationSucceeded calls submitData, and onValidationFailed shows each failing
 * field's first rule message. submitData checks connectivity, builds the body and posts it
 * asynchronously, opening OrderSuccessActivity on success. openMap fills the coordinate fields
 * through onActivityResult, and openDateTimePickerDialog fills the date-time field.
 */
package com.prideto.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.helper.NetHelper;
import com.prideto.connect.helper.UiHelper;
import com.prideto.connect.sys.Application;
import com.prideto.connect.ui.CustomButton;
import com.prideto.connect.ui.CustomEditText;
import com.prideto.connect.ui.CustomToast;
import com.prideto.connect.ui.RightDrawer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * Pairs openMap's startActivityForResult with the check in onActivityResult; any other request
     * code is ignored.
     */
    private static final int REQUEST_CUSTOMER_LOCATION = 100;

    @BindView(R.id.loading)
    View loading;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.right_drawer)
    RightDrawer rightDrawer;
    @NotEmpty(sequence = 1, trim = true, messageResId = R.string.msg_err_field_blank)
    @BindView(R.id.customer_name)
    CustomEditText edt_customerName;
    @NotEmpty(sequence = 1, trim = true, messageResId = R.string.msg_err_field_blank)
    @BindView(R.id.customer_phone)
    CustomEditText edt_customerPhone;
    @BindView(R.id.customer_address)
    CustomEditText edt_customerAddress;
    @BindView(R.id.customer_email)
    CustomEditText edt_customerEmail;
    @NotEmpty(sequence = 1, trim = true, messageResId = R.string.msg_err_field_blank)
    @BindView(R.id.customer_site_address)
    CustomEditText edt_customerSiteAddress;
    @BindView(R.id.customer_site_latitude)
    CustomEditText edt_customerSiteLatitude;
    @BindView(R.id.customer_site_longitude)
    CustomEditText edt_customerSiteLongitude;
    @BindView(R.id.products_1)
    CheckBox chk_products1;
    @BindView(R.id.products_2)
    CheckBox chk_products2;
    @BindView(R.id.products_3)
    CheckBox chk_products3;
    @BindView(R.id.structure_items_1)
    CheckBox chk_structureItems1;
    @BindView(R.id.structure_items_2)
    CheckBox chk_structureItems2;
    @BindView(R.id.structure_items_3)
    CheckBox chk_structureItems3;
    @BindView(R.id.structure_items_4)
    CheckBox chk_structureItems4;
    @BindView(R.id.structure_items_5)
    CheckBox chk_structureItems5;
    @BindView(R.id.structure_items_6)
    CheckBox chk_structureItems6;
    @BindView(R.id.structure_items_7)
    CheckBox chk_structureItems7;
    @BindView(R.id.structure_items_8)
    CheckBox chk_structureItems8;
    @BindView(R.id.structure_items_9)
    CheckBox chk_structureItems9;
    @BindView(R.id.structure_items_10)
    CheckBox chk_structureItems10;
    @NotEmpty(sequence = 1, trim = true, messageResId = R.string.msg_err_field_blank)
    @BindView(R.id.qty)
    CustomEditText edt_qty;
    @BindView(R.id.datetime)
    CustomEditText edt_datetime;
    @BindView(R.id.btn_submit)
    CustomButton btn_submit;

    private Application app;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        ButterKnife.bind(this);

        app = (Application) getApplication();
        // Kept so the HTTP callbacks and the dialog lambda can use this activity as a Context.
        activity = this;

        // Setup Right Drawer
        rightDrawer.setup();

        // Setup Action Bar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        // validate() reads the bound, annotated fields of this activity, so it must run after
        // ButterKnife.bind has filled them.
        Validator validator = new Validator(this);
        validator.setValidationListener(this);

        // Each check returns early with a single message, so the Validator's field errors only
        // appear once both checkbox groups and the email check pass.
        btn_submit.setOnClickListener(view -> {
            if (!validateProducts()) {
                UiHelper.showAlertDialog(this, getString(R.string.msg_err_order_products_not_selected));

                return;
            }

            if (!validateStructureItems()) {
                UiHelper.showAlertDialog(this, getString(R.string.msg_err_order_structure_items_not_selected));

                return;
            }

            String customerEmail = edt_customerEmail.getText().toString().trim();
            // A blank email is accepted; only non-blank text must pass isValidEmail.
            if (customerEmail.length() != 0 && !isValidEmail(customerEmail)) {
                edt_customerEmail.setError(this, getString(R.string.msg_err_email_invalid));

                return;
            }

            validator.validate();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == R.id.action_menu) {
            rightDrawer.toggleOpen();

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onValidationSucceeded() {
        submitData();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // For each failing view, only the first failed rule's message is shown, or an empty string
        // when the list is empty.
        for (ValidationError error : errors) {
            List<Rule> rules = error.getFailedRules();

            String message = "";
            if (rules.size() > 0) {
                message = rules.get(0).getMessage(this);
            }

            View view = error.getView();
            // CustomEditText uses its own setError, which takes a context; plain EditText uses the
            // standard error popup; any other view falls back to a toast.
            if (view instanceof CustomEditText) {
                ((CustomEditText) view).setError(this, message);
            } else if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                CustomToast customToast = new CustomToast(this);
                customToast.setText(message);
                customToast.show();
            }
        }
    }

    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * True when any of the three product boxes is checked.
     */
    private boolean validateProducts() {
        return chk_products1.isChecked()
                || chk_products2.isChecked()
                || chk_products3.isChecked();
    }

    /**
     * True when any of the ten structure-item boxes is checked.
     */
    private boolean validateStructureItems() {
        return chk_structureItems1.isChecked()
                || chk_structureItems2.isChecked()
                || chk_structureItems3.isChecked()
                || chk_structureItems4.isChecked()
                || chk_structureItems5.isChecked()
                || chk_structureItems6.isChecked()
                || chk_structureItems7.isChecked()
                || chk_structureItems8.isChecked()
                || chk_structureItems9.isChecked()
                || chk_structureItems10.isChecked();
    }

    public void openMap(View view) {
        Intent intent = new Intent(this, CustomerMapActivity.class);
        // The result comes back in onActivityResult under REQUEST_CUSTOMER_LOCATION.
        startActivityForResult(intent, REQUEST_CUSTOMER_LOCATION);
    }

    private void submitData() {
        // Returns before showing the overlay, so no loading state is left behind when there is no
        // connection.
        if (!NetHelper.checkInternetConnection(this, true)) {
            return;
        }

        showLoading();

        // Prepare data
        String accessToken = app.getAccessToken();
        String customerName = edt_customerName.getText().toString().trim();
        String customerPhone = edt_customerPhone.getText().toString().trim();
        String customerAddress = edt_customerAddress.getText().toString().trim();
        String customerEmail = edt_customerEmail.getText().toString().trim();
        String customerSiteAddress = edt_customerSiteAddress.getText().toString().trim();
        String customerSiteLatitude = edt_customerSiteLatitude.getText().toString().trim();
        String customerSiteLongitude = edt_customerSiteLongitude.getText().toString().trim();
        boolean products1 = chk_products1.isChecked();
        boolean products2 = chk_products2.isChecked();
        boolean products3 = chk_products3.isChecked();
        boolean structureItems1 = chk_structureItems1.isChecked();
        boolean structureItems2 = chk_structureItems2.isChecked();
        boolean structureItems3 = chk_structureItems3.isChecked();
        boolean structureItems4 = chk_structureItems4.isChecked();
        boolean structureItems5 = chk_structureItems5.isChecked();
        boolean structureItems6 = chk_structureItems6.isChecked();
        boolean structureItems7 = chk_structureItems7.isChecked();
        boolean structureItems8 = chk_structureItems8.isChecked();
        boolean structureItems9 = chk_structureItems9.isChecked();
        boolean structureItems10 = chk_structureItems10.isChecked();
        String datetime = edt_datetime.getText().toString().trim();

        // Create data
        String url = "https://rest.app-service.example/v1/" + getString(R.string.service_order_create);
        JSONObject jObject = new JSONObject();
        try {
            // A quantity or coordinate that is no number ends in the catch below.
            int qty = Integer.valueOf(edt_qty.getText().toString().trim());
            // Required keys are always written, while accessToken, customerAddress, customerEmail,
            // customerSiteLat, customerSiteLng and datetime appear only when they have a value.
            if (accessToken != null) {
                jObject.put("accessToken", accessToken);
            }
            jObject.put("customerName", customerName);
            jObject.put("customerPhone", customerPhone);
            if (customerAddress.length() != 0) {
                jObject.put("customerAddress", customerAddress);
            }
            if (customerEmail.length() != 0) {
                jObject.put("customerEmail", customerEmail);
            }
            jObject.put("customerSiteAddress", customerSiteAddress);
            // Coordinates are parsed to Double so the service receives JSON numbers rather than
            // strings.
            if (!customerSiteLatitude.equals("")) {
                jObject.put("customerSiteLat", Double.valueOf(customerSiteLatitude));
            }
            if (!customerSiteLongitude.equals("")) {
                jObject.put("customerSiteLng", Double.valueOf(customerSiteLongitude));
            }
            // The products array holds the label text of each checked box in box order; for
            // example, boxes 1 and 3 checked give a two-element array of labels 1 and 3.
            JSONArray arrProducts = new JSONArray();
            if (products1) {
                arrProducts.put(getString(R.string.order_products_1));
            }
            if (products2) {
                arrProducts.put(getString(R.string.order_products_2));
            }
            if (products3) {
                arrProducts.put(getString(R.string.order_products_3));
            }
            jObject.put("products", arrProducts);
            // Built the same way as products, from the ten structure-item labels.
            JSONArray arrStructureItems = new JSONArray();
            if (structureItems1) {
                arrStructureItems.put(getString(R.string.order_structure_items_1));
            }
            if (structureItems2) {
                arrStructureItems.put(getString(R.string.order_structure_items_2));
            }
            if (structureItems3) {
                arrStructureItems.put(getString(R.string.order_structure_items_3));
            }
            if (structureItems4) {
                arrStructureItems.put(getString(R.string.order_structure_items_4));
            }
            if (structureItems5) {
                arrStructureItems.put(getString(R.string.order_structure_items_5));
            }
            if (structureItems6) {
                arrStructureItems.put(getString(R.string.order_structure_items_6));
            }
            if (structureItems7) {
                arrStructureItems.put(getString(R.string.order_structure_items_7));
            }
            if (structureItems8) {
                arrStructureItems.put(getString(R.string.order_structure_items_8));
            }
            if (structureItems9) {
                arrStructureItems.put(getString(R.string.order_structure_items_9));
            }
            if (structureItems10) {
                arrStructureItems.put(getString(R.string.order_structure_items_10));
            }
            jObject.put("structureItems", arrStructureItems);
            jObject.put("qty", qty);
            if (datetime.length() != 0) {
                // The picker text ends in hour:minute, so seconds are appended; a time picked as
                // hour 9 and minute 7 is sent as "9:7:00".
                datetime += ":00";
                jObject.put("datetime", datetime);
            }

            // The body is the JSON text of jObject, tagged with the JSON content type.
            StringEntity entity = new StringEntity(jObject.toString(), ContentType.APPLICATION_JSON);

            // Send order
            AsyncHttpClient client = new AsyncHttpClient();
            // The timeout is given in milliseconds, so 60000 allows 60 seconds.
            client.setTimeout(60000);
            if (accessToken != null) {
                client.addHeader("Authorization", "Bearer " + accessToken);
            }
            // Any success status hides the overlay, opens OrderSuccessActivity and finishes this
            // form so Back does not return to it; a failure keeps the form filled and shows a
            // general error.
            client.post(this, url, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    hideLoading();

                    Intent intent = new Intent(activity, OrderSuccessActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
                    hideLoading();

                    UiHelper.showAlertDialog(activity, getString(R.string.msg_err_general));
                }
            });
        } catch (Exception e) {
            // Reached when parsing or JSON building throws; the overlay shown earlier is hidden
            // here, just as in both HTTP callbacks.
            e.printStackTrace();
            hideLoading();
            UiHelper.showAlertDialog(activity, getString(R.string.msg_err_general));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the map request is used; -1 is the default when an extra is
        // missing, and both values must differ from it before the fields change.
        if (requestCode == REQUEST_CUSTOMER_LOCATION && resultCode == RESULT_OK) {
            double latitude = data.getDoubleExtra("latitude", -1);
            double longitude = data.getDoubleExtra("longitude", -1);
            if (latitude != -1 && longitude != -1) {
                edt_customerSiteLatitude.setText(String.valueOf(latitude));
                edt_customerSiteLongitude.setText(String.valueOf(longitude));
            }
        }
    }

    /**
     * Builds a dialog from the date_time_picker layout; its set button reads both pickers, writes
     * the text into the date-time field and dismisses the dialog.
     */
    public void openDateTimePickerDialog(View view) {
        View dialogView = View.inflate(activity, R.layout.date_time_picker, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

        dialogView.findViewById(R.id.date_time_set).setOnClickListener(v -> {
            DatePicker datePicker = dialogView.findViewById(R.id.date_picker);
            TimePicker timePicker = dialogView.findViewById(R.id.time_picker);

            int hour;
            int minute;
            // getHour and getMinute exist from API 23 (M); older versions use getCurrentHour and
            // getCurrentMinute, which give the same values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hour = timePicker.getHour();
                minute = timePicker.getMinute();
            } else {
                hour = timePicker.getCurrentHour();
                minute = timePicker.getCurrentMinute();
            }

            // DatePicker months are zero-based
            String datetime = datePicker.getYear() + "-" +
                    (datePicker.getMonth() + 1) + "-" +
                    datePicker.getDayOfMonth() + " " +
                    hour + ":" +
                    minute;

            // Parts are not zero-padded: a pick of hour 9 and minute 5 writes "9:5", which
            // submitData later extends with ":00".
            edt_datetime.setText(datetime);
            alertDialog.dismiss();
        });

        // The view is attached before show, so the dialog opens with the pickers and the set
        // button already wired.
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }
}
