/*
 * Shows one product, chosen by the "productId" intent extra, with a banner image, its name and web
 * content in a WebView. onCreate closes the screen when the extra is missing. Otherwise it takes
 * the product from the product manager; if the product is absent, it loads the product collection
 * and repeats the lookup when the Handler gets status 200. setupData starts two loads, the banner
 * and the page, and the shared loadingCount hides the loading view once updateLoading has counted
 * it down to zero. Both load callbacks treat 401 by logging the user out and other unknown
 * statuses by showing an error dialog.
 */
package com.prideto.connect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.helper.UiHelper;
import com.prideto.connect.model.Product;
import com.prideto.connect.sys.Application;
import com.prideto.connect.ui.CustomTextView;
import com.prideto.connect.ui.RightDrawer;

import java.util.HashMap;
import java.util.Map;

public class ProductActivity extends AppCompatActivity {
    private Application app;
    private Activity activity;
    /**
     * Screen width from UiHelper, read once in onCreate; setupBannerUi reads the width again into
     * a local instead of using this field.
     */
    int screenWidth;

    /**
     * Product on screen, set in onCreate or in the load callback; setupData and setupBannerUi read
     * it and need it non-null.
     */
    Product product;

    @BindView(R.id.loading) View loading;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.banner) ImageView imv_banner;
    @BindView(R.id.name) CustomTextView txv_name;
    @BindView(R.id.content) WebView wbv_content;
    @BindView(R.id.right_drawer) RightDrawer rightDrawer;

    /**
     * Loads still pending before the loading view hides; setupData sets it to 2 (banner and page),
     * and each updateLoading call takes one off.
     */
    private int loadingCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        ButterKnife.bind(this);

        app = (Application) getApplication();
        activity = this;

        screenWidth = UiHelper.getScreenDimension(this).width;

        // -1 stands for a missing extra; with no id there is nothing to show, so the activity
        // finishes and returns before any other setup.
        int productId = getIntent().getIntExtra("productId", -1);
        if(productId == -1) {
            finish();
            return;
        }

        this.rightDrawer.setup();
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // The back arrow simply finishes this activity.
        this.toolbar.setNavigationIcon(R.drawable.btn_back);
        this.toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        // A null result means the product is not in the manager's current data, so the whole
        // collection is fetched and the lookup tried again.
        product = app.getProductManager().getProduct(productId);
        if(product == null) {
            app.getProductManager().loadProductCollection(activity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    final int status = msg.what;

                    switch (status) {
                        case 0:
                            updateLoading();
                            break;
                        case 200: // OK
                            // Retry the lookup against the freshly loaded collection; if the id is
                            // still unknown the screen closes.
                            product = app.getProductManager().getProduct(productId);
                            if(product != null)
                                setupData(false);
                            else
                                finish();
                            break;
                        case 401: // Authentication
                            updateLoading();
                            // A 401 ends the session through the user manager instead of showing
                            // an error.
                            app.getUserManager().logout(activity);
                            break;
                        default: // Error
                            updateLoading();
                            UiHelper.showAlertDialog(activity, getString(R.string.msg_err_cannot_load_data));
                            break;
                    }
                }
            });
        } else
            setupData(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // action_menu from menu_main opens or closes the side drawer; any other item gets the
        // default handling.
        if (item.getItemId() == R.id.action_menu) {
            rightDrawer.toggleOpen();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void setupData(boolean reload) {
        showLoading();
        // Two loads are counted: the banner, finished in setupBannerUi or a callback branch, and
        // the page, finished in onPageFinished; each calls updateLoading once.
        this.loadingCount = 2;

        setupBanner(product);
        txv_name.setText(product.getName());

        // Built from the service base, a path from a string resource and the product id, so id 12
        // ends the URL with "/12".
        String url = "https://rest.vendor-portal.example/v1/"
                + activity.getString(R.string.service_product_get_content) + "/" + product.getId();
        // Passed to loadUrl with no entries, so no extra headers are sent.
        Map<String, String> extraHeaders = new HashMap<>();

        wbv_content.getSettings().setJavaScriptEnabled(true);
        wbv_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page completion is the second of the two loads counted in loadingCount.
        wbv_content.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                updateLoading();
            }
        });
        wbv_content.loadUrl(url, extraHeaders);
    }

    private void setupBanner(Product product) {
        // A banner the product already holds is shown at once; otherwise it is fetched and shown
        // when status 200 arrives.
        Bitmap banner = product.getBanner();
        if(banner != null)
            setupBannerUi();
        else
            app.getProductManager().loadBanner(activity, product, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    final int status = msg.what;

                    switch (status) {
                        case 0:
                            updateLoading();
                            break;
                        case 200: // OK
                            setupBannerUi();
                            break;
                        case 401: // Authentication
                            updateLoading();
                            app.getUserManager().logout(activity);
                            break;
                        default: // Error
                            updateLoading();
                            UiHelper.showAlertDialog(activity, getString(R.string.msg_err_cannot_load_data));
                            break;
                    }
                }
            });
    }

    private void setupBannerUi() {
        imv_banner.setImageBitmap(product.getBanner());
        imv_banner.setVisibility(View.VISIBLE);
        int screenWidth = UiHelper.getScreenDimension(this).width;
        // Height is half the width, giving a 2:1 box: width 1080 gives 540, and width 1081 gives
        // 540.5, which Math.round makes 541.
        int bannerHeight = Math.round(screenWidth/2F);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        this.imv_banner.setLayoutParams(lp);
        // Counts the banner load as done.
        updateLoading();
    }

    /**
     * Public with a single View parameter, the signature an android:onClick handler needs; it
     * opens the order list.
     */
    public void gotoOrderScreen(View view) {
        Intent intent = new Intent(this, OrderListActivity.class);
        startActivity(intent);
    }

    private void showLoading() {
        this.loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        this.loading.setVisibility(View.GONE);
    }

    private void updateLoading() {
        loadingCount--;
        // Only an exact 0 hides the view; extra calls push the count below zero and leave the view
        // as it is.
        if(loadingCount == 0) {
            hideLoading();
        }
    }
}
