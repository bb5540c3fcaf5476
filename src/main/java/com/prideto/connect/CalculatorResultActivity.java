/*
 * Shows a calculated quantity, taken from the "result" double extra, together with the calculator
 * result unit under a toolbar whose back arrow closes the screen. The done button opens the order
 * list and closes this screen.
 */
package com.prideto.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.ui.CustomTextView;

import java.text.DecimalFormat;

public class CalculatorResultActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.qty)
    CustomTextView txv_qty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_result);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        // -1 is the default when the extra is absent, and the check below treats it as no result.
        double qty = getIntent().getDoubleExtra("result", -1);

        if (qty == -1) {
            finish();
        }

        // "#.##" keeps at most two decimals and drops trailing zeros, so 12.0 shows as "12" and
        // 3.5 as "3.5".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        String qtyStr = decimalFormat.format(qty) + " " + getString(R.string.calculator_result_unit);

        txv_qty.setText(qtyStr);
    }

    public void onDoneButtonClicked(View view) {
        Intent intent = new Intent(this, OrderListActivity.class);
        startActivity(intent);
        // Finishing here means going back from the order list does not return to this result.
        finish();
    }
}
