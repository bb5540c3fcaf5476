/*
 * Loads the terms-and-conditions page into a WebView with JavaScript on, and keeps the loading
 * view up until the page finishes. accept closes the screen; when the screen was opened with
 * isFirstTimeLogin set, it first starts HomeActivity as a fresh task.
 */
package com.prideto.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

public class TermsAndConditionsActivity extends AppCompatActivity {
    @BindView(R.id.loading)
    View loading;
    @BindView(R.id.content)
    WebView wbv_content;
    private boolean isFirstTimeLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        ButterKnife.bind(this);

        // Defaults to false, so without the extra, accept only closes the screen.
        isFirstTimeLogin = getIntent().getBooleanExtra("isFirstTimeLogin", false);

        setupData();
    }

    private void setupData() {
        showLoading();

        String url = "https://rest.service-portal.example/v1/" + getString(R.string.service_conditions_get_content);
        final Map<String, String> extraHeaders = new HashMap<>();

        wbv_content.getSettings().setJavaScriptEnabled(true);
        wbv_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // onPageFinished may fire more than once; hideLoading only sets GONE, so repeated calls
        // are harmless.
        wbv_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }
        });
        wbv_content.loadUrl(url, extraHeaders);
    }

    /**
     * With isFirstTimeLogin set, HomeActivity replaces the whole task before this screen finishes;
     * otherwise finishing returns to whatever opened it.
     */
    public void accept(View view) {
        if(isFirstTimeLogin) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        finish();
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }
}
