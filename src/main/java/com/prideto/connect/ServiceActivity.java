/*
 * Displays one service, chosen by the "serviceId" intent extra, with its banner image, its name
 * and its content page in a WebView. The service is taken from the service manager's cache; when
 * it is absent, the whole service collection is loaded and the lookup is retried. setupData starts
 * two tasks, the banner and the page, and loadingCount counts them down through updateLoading, so
 * the loading view hides only after both have reported back. A 401 from a load logs the user out,
 * and other failures show an alert.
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
import com.prideto.connect.model.Service;
import com.prideto.connect.sys.Application;
import com.prideto.connect.ui.CustomTextView;
import com.prideto.connect.ui.RightDrawer;

import java.util.HashMap;
import java.util.Map;

public class ServiceActivity extends AppCompatActivity {

    private Activity activity;
    private Application app;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.right_drawer)
    RightDrawer rightDrawer;
    @BindView(R.id.banner)
    ImageView imv_banner;
    @BindView(R.id.name)
    CustomTextView txv_name;
    @BindView(R.id.loading)
    View loading;
    @BindView(R.id.content)
    WebView wbv_content;

    int screenWidth;
    private int loadingCount;
    Service service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        ButterKnife.bind(this);
        app = (Application) getApplication();
        activity = this;
        screenWidth = UiHelper.getScreenDimension(activity).width;

        // -1 is the default when the extra is missing, so a call without "serviceId", or with an
        // explicit -1, closes the screen before any view is set up.
        final int serviceId = getIntent().getIntExtra("serviceId", -1);
        if (serviceId == -1) {
            finish();
            return;
        }

        rightDrawer.setup();

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        service = app.getServiceManager().getService(serviceId);

        // Service not cached yet. After the service collection loads, the service is looked up again,
        // and the screen closes if it is still absent.
        if (service == null) {
            app.getServiceManager().loadServiceCollection(activity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        case 200:
                            // The lookup is repeated against the newly loaded collection, reusing
                            // the id captured as final in onCreate.
                            service = app.getServiceManager().getService(serviceId);
                            if (service != null) {
                                setupData(false);
                            }
                            else {
                                finish();
                            }
                            break;

                        case 0:
                            updateLoading();
                            break;

                        // A 401 logs the user out through the user manager, in addition to
                        // counting down the loading task.
                        case 401:
                            updateLoading();
                            app.getUserManager().logout(activity);
                            break;

                        default:
                            updateLoading();
                            UiHelper.showAlertDialog(activity, getString(R.string.msg_err_cannot_load_data));
                            break;
                    }
                }
            });
        }
        else {
            setupData(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu's action button opens or closes the right drawer instead of starting a new
        // screen.
        if (item.getItemId() == R.id.action_menu) {
            rightDrawer.toggleOpen();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    private void setupData(boolean reload) {
        // The counter is 2, one for the banner and one for the page: the banner finishing takes it
        // from 2 to 1, and the page finishing takes it from 1 to 0, which hides the loading view.
        // It must be set before setupBanner, which decrements it straight away when the banner is
        // already cached.
        showLoading(); loadingCount = 2;

        setupBanner(service);

        txv_name.setText(service.getName());
        String requestUrl = "https://rest.app-backend.example/v1/" + activity.getString(R.string.service_service_get_content) + "/"+service.getId();
        Map<String, String> extraHeaders = new HashMap<>();
        // JavaScript is enabled, and may open windows, for the content page loaded below.
        wbv_content.getSettings().setJavaScriptEnabled(true);
        wbv_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // onPageFinished gives the page its count-down of loadingCount, and setting a client keeps
        // links inside this WebView instead of handing them to a browser.
        wbv_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                updateLoading();
            }
        });
        // extraHeaders is empty, so the request carries only the WebView's default headers.
        wbv_content.loadUrl(requestUrl, extraHeaders);
    }

    /**
     * A cached bitmap is shown at once; otherwise the banner is fetched and setupBannerUi runs on
     * 200. Every other status still calls updateLoading, so the banner's share of the counter is
     * consumed on every path.
     */
    private void setupBanner(Service service) {
        Bitmap banner = service.getBanner();
        if (banner != null) {
            setupBannerUi();
            return;
        }

        app.getServiceManager().loadBanner(activity, service, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 200:
                        setupBannerUi();
                        break;

                    case 0:
                        updateLoading();
                        break;

                    case 401:
                        updateLoading();
                        app.getUserManager().logout(activity);
                        break;

                    default:
                        updateLoading();
                        UiHelper.showAlertDialog(activity, getString(R.string.msg_err_cannot_load_data));
                        break;
                }
            }
        });
    }

    private void setupBannerUi() {
        imv_banner.setImageBitmap(service.getBanner());
        imv_banner.setVisibility(View.VISIBLE);
        int screenWidth = UiHelper.getScreenDimension(this).width;
        // The height is half the screen width, rounded: a 1080 px screen gives 540, and a 1081 px
        // screen gives round(540.5) = 541.
        int bannerHeight = Math.round(screenWidth / 2f);
        // The banner gets full width and the computed height, replacing whatever size the layout
        // gave it.
        imv_banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight));

        updateLoading();
    }

    /**
     * No extras are passed, so the service shown here is not handed on to the order list.
     */
    public void gotoOrderScreen(View v) {
        Intent intent = new Intent(this, OrderListActivity.class);
        startActivity(intent);
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }
    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }
    /**
     * The loading view is hidden only on the exact step to zero; later calls push the count below
     * zero and leave the view unchanged.
     */
    private void updateLoading() {
        loadingCount--;
        if (loadingCount == 0) {
            hideLoading();
        }
    }
}
