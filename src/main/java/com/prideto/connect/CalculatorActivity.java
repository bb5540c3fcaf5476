/*
 * Takes width, depth and height from three text fields and uses the Saripaar validator to require
 * that none is empty. On success it multiplies them and passes the product as the double extra
 * "result" to CalculatorResultActivity. A spinner offers floor, pillar and beam, with its
 * selection set from the "tag" intent extra. An inner adapter draws the spinner in a custom font.
 */
package com.prideto.connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.helper.UiHelper;
import com.prideto.connect.ui.CustomButton;
import com.prideto.connect.ui.CustomEditText;
import com.prideto.connect.ui.CustomToast;
import com.prideto.connect.ui.FontCache;
import com.prideto.connect.ui.RightDrawer;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.ArrayList;
import java.util.List;

public class CalculatorActivity extends AppCompatActivity implements Validator.ValidationListener{
    @BindView(R.id.loading) View loading;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.right_drawer) RightDrawer rightDrawer;
    @BindView(R.id.group) Spinner spn_group;
    @NotEmpty(messageResId = R.string.msg_err_field_blank) @BindView(R.id.width) CustomEditText edt_width;
    @NotEmpty(messageResId = R.string.msg_err_field_blank) @BindView(R.id.depth) CustomEditText edt_depth;
    @NotEmpty(messageResId = R.string.msg_err_field_blank) @BindView(R.id.height) CustomEditText edt_height;
    @BindView(R.id.btn_calculate) CustomButton btn_calculate;

    private double width;
    private double depth;
    private double height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        // validate() reports through this activity's listener methods: onValidationSucceeded runs
        // the calculation, and onValidationFailed shows the errors.
        Validator validator = new Validator(this);
        validator.setValidationListener(this);
        btn_calculate.setOnClickListener(v -> validator.validate());

        // The order of adding fixes the positions 0, 1 and 2 that the tag switch below selects.
        List<String> spinnerItems = new ArrayList<String>();
        spinnerItems.add("- " + getString(R.string.calculator_floor) + " -");
        spinnerItems.add("- " + getString(R.string.calculator_pillar) + " -");
        spinnerItems.add("- " + getString(R.string.calculator_beam) + " -");

        MySpinnerAdapter dataAdapter = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, spinnerItems);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_group.setAdapter(dataAdapter);

        String tag = getIntent().getStringExtra("tag");
        // A tag matching none of the cases leaves the spinner on its default item; passing true to
        // setSelection animates the change.
        switch (tag) {
            case "floor":
                spn_group.setSelection(0, true);
                break;
            case "pillar":
                spn_group.setSelection(1, true);
                break;
            case "beam":
                spn_group.setSelection(2, true);
                break;
        }
    }
    @Override
    public void onValidationSucceeded() {
        calculate();
    }
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed view shows the message of its first failed rule, or an empty string if the
        // error lists no rules.
        for (ValidationError error : errors) {
            List<Rule> rules = error.getFailedRules();
            String msg = ""; if(rules.size() > 0) {msg = rules.get(0).getMessage(this); }

            View view = error.getView();
            // Text fields get an inline error, and CustomEditText uses its own setError overload
            // that also takes this activity; any other view falls back to a toast.
            if(view instanceof CustomEditText) {
                ((CustomEditText) view).setError(this, msg);
            } else if(view instanceof EditText) {
                ((EditText) view).setError(msg);
            } else {
                CustomToast toast = new CustomToast(this);
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Trims and parses each field; for example 2, 3 and 4 give 24.0. Text that is not a number,
     * such as "abc", makes Double.valueOf throw NumberFormatException, which is caught and shown
     * as a general error dialog.
     */
    public void calculate() {
        try {
            double width = Double.valueOf(edt_width.getText().toString().trim());
            double depth = Double.valueOf(edt_depth.getText().toString().trim());
            double height = Double.valueOf(edt_height.getText().toString().trim());
            double result = width * height * depth;
            Intent intent = new Intent(this, CalculatorResultActivity.class);
            intent.putExtra("result", result);
            startActivity(intent);
        } catch (Exception e) {
            UiHelper.showAlertDialog(this, getString(R.string.msg_err_general));
        }
    }

    private static class MySpinnerAdapter extends ArrayAdapter<String> {
        Typeface font;
        private MySpinnerAdapter(Context context, int resource, List<String> items) {
            super(context, resource, items);
            font = FontCache.getFont(getContext(), "fonts/cpac-modern.ttf");
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // The cast holds because the platform's simple_spinner_item and
            // simple_spinner_dropdown_item layouts are TextViews. The font is set on every call
            // because rows may be reused.
            TextView item = (TextView)super.getView(position, row, parent);
            item.setTypeface(font);
            return item;
        }

        @Override
        public View getDropDownView(int position, View row, ViewGroup parent) {
            TextView item = (TextView)super.getDropDownView(position, row, parent);
            item.setTypeface(font);
            return item;
        }
    }
}
