/*
 * Runs the home screen, with a banner slider, a news button carrying an unread badge, a right
 * drawer and buttons that open the other sections. On creation, setupData shows a loading overlay
 * and gets banners from the banner manager's cache, or from the network through a Handler callback
 * when there is none. It also builds the news badge from the current user. loadingCount tracks
 * pending loads so that updateLoading hides the overlay when they end. When a non-guest opens
 * news, a read-all request is posted, and either result clears both badges and the user's unread
 * count.
 */
package com.prideto.connect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.helper.NetHelper;
import com.prideto.connect.helper.UiHelper;
import com.prideto.connect.model.HomeBanner;
import com.prideto.connect.model.User;
import com.prideto.connect.sys.Application;
import com.prideto.connect.ui.BadgeView;
import com.prideto.connect.ui.RightDrawer;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class HomeActivity extends AppCompatActivity {
    private Application app;

    /**
     * Loads still pending before the overlay can be hidden; updateLoading counts it down and hides
     * the overlay at zero.
     */
    private int loadingCount;

    /**
     * Created only when a user is present, so it stays null otherwise.
     */
    private BadgeView newsBadge;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.right_drawer)
    RightDrawer rightDrawer;

    @BindView(R.id.loading)
    View loading;

    @BindView(R.id.banner)
    SliderLayout bannerSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        app = (Application)getApplication();

        rightDrawer.setup();

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);

        // Passing false lets a cached banner list be reused instead of fetched again.
        setupData(false);
    }

    /**
     * Starts the slider's automatic cycling again when the screen comes back.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        bannerSlider.startAutoCycle();
    }

    @Override
    protected void onStop() {
        // The cycle stops before super.onStop so the slider does not advance while the screen is
        // hidden; onRestart starts it again.
        bannerSlider.stopAutoCycle();

        super.onStop();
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

    private void setupData(boolean reload) {
        showLoading();

        // This is set before the loads start, because a cached banner list completes at once
        // inside setupBannersUi and calls updateLoading right away. Only the banner load is
        // counted, since setupNewsBadge finishes immediately and never calls updateLoading.
        loadingCount = 1;

        setupHomeBanner(reload);
        setupNewsBadge();
    }

    private void setupHomeBanner(boolean reload) {
        List<HomeBanner> bannerCollection = app.getBannerManager().getHomeBannerCollection();

        // reload forces a fetch. Otherwise the network is used only when the manager has no list
        // yet, and a cached empty list counts as loaded.
        if (reload || bannerCollection == null) {
            app.getBannerManager().loadHomeBannerCollection(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        // 200 delivers the list in msg.obj. setupBannersUi calls updateLoading
                        // itself, so this case does not.
                        case 200:
                            List<HomeBanner> bannerCollection = (List<HomeBanner>) msg.obj;

                            setupBannersUi(bannerCollection);

                            break;
                        // 401 releases the overlay and then ends the session through the user
                        // manager's logout.
                        case 401:
                            updateLoading();

                            app.getUserManager().logout(HomeActivity.this);

                            break;
                        // 0 only releases the overlay, with no dialog. Any other code also shows a
                        // could-not-load message.
                        case 0:
                            updateLoading();

                            break;
                        default:
                            updateLoading();

                            UiHelper.showAlertDialog(HomeActivity.this, getString(R.string.msg_err_cannot_load_data));
                            break;
                    }
                }
            });
        }
        else {
            setupBannersUi(bannerCollection);
        }
    }

    private void setupBannersUi(List<HomeBanner> bannerCollection) {
        // Each banner becomes a center-cropped slider page loaded from getBanner(), and the pages
        // are added to any already in the slider.
        for (HomeBanner banner : bannerCollection) {
            DefaultSliderView sliderView = new DefaultSliderView(this);

            sliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop);
            sliderView.image(banner.getBanner());

            bannerSlider.addSlider(sliderView);
        }

        // The slider becomes visible only when there is at least one banner; with an empty list it
        // keeps the visibility the layout gives it.
        if (bannerCollection.size() > 0) {
            bannerSlider.setVisibility(View.VISIBLE);

            int width = UiHelper.getScreenDimension(HomeActivity.this).width;

            // Banner aspect ratio (width / height)
            float bannerAspectRatio = 2.22f;
            // The height comes from the screen width. On a 1080 px wide screen, 1080 / 2.22 ≈
            // 486.5, which rounds to 486 px.
            int height = Math.round(width / bannerAspectRatio);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

            bannerSlider.setLayoutParams(layoutParams);
        }

        // This runs whether or not any banners were added, so the overlay is released even for an
        // empty list.
        updateLoading();
    }

    private void setupNewsBadge() {
        User user = app.getUserManager().getUser();

        if (user != null) {
            newsBadge = new BadgeView(this, findViewById(R.id.btn_news));

            int unreadCount = user.getUnreadNewsCount();

            if (unreadCount > 0) {
                // The same count goes to the launcher icon through ShortcutBadger and to the
                // in-app badge.
                ShortcutBadger.applyCount(this, unreadCount);

                newsBadge.setText(String.valueOf(unreadCount));
                newsBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_badge_text_size));
                newsBadge.setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.red));
                newsBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                newsBadge.show();
            }
            else {
                // With no unread news, the badge is hidden instead of being shown with no text.
                newsBadge.hide();
            }
        }
    }

    private void readAllNews() {
        // With no connection, nothing is sent and the unread count and badges stay as they are.
        if (NetHelper.checkInternetConnection(this, true)) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60000);

            String host = "https://rest.portal.example/v1/";

            String url = host + getString(R.string.service_user_read_all_news);

            // The request is authorised with the app's access token sent as a Bearer header.
            client.addHeader("Authorization", "Bearer " + app.getAccessToken());

            try {
                // Success and failure are handled the same way, so the badge is cleared even when
                // the server did not record the read.
                client.post(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        updateReadAllNews();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        updateReadAllNews();
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
                updateReadAllNews();
            }
        }
    }

    /**
     * Clears the launcher count, hides the in-app badge and sets the user's unread count to 0 so a
     * later setupNewsBadge shows no badge.
     */
    private void updateReadAllNews() {
        ShortcutBadger.removeCount(this);
        newsBadge.hide();

        app.getUserManager().getUser().setUnreadNewsCount(0);
    }

    public void gotoProductServicePage(View view) {
        Intent intent = new Intent(this, ProductsServicesActivity.class);
        startActivity(intent);
    }

    public void gotoNewsPage(View view) {
        // Guests skip the read-all request. The news list opens either way, and the request runs
        // alongside it rather than before it.
        if (!app.getUserManager().isGuest())
            readAllNews();

        Intent intent = new Intent(this, NewsListActivity.class);
        startActivity(intent);
    }

    public void gotoArticlePage(View view) {
        Intent intent = new Intent(this, ArticleListActivity.class);
        startActivity(intent);
    }

    public void gotoCalculatorPage(View view) {
        Intent intent = new Intent(this, CalculatorListActivity.class);
        startActivity(intent);
    }

    public void gotoOrderPage(View view) {
        Intent intent = new Intent(this, OrderListActivity.class);
        startActivity(intent);
    }

    public void gotoPaymentPage(View view) {
        Intent intent = new Intent(this, PaymentMethodsActivity.class);
        startActivity(intent);
    }

    public void gotoContactPage(View view) {
        Intent intent = new Intent(this, ContactActivity.class);
        startActivity(intent);
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    private void updateLoading() {
        // Decrementing before the check means that when one load is pending, its first
        // updateLoading call hides the overlay.
        loadingCount--;

        if (loadingCount == 0) {
            hideLoading();
        }
    }
}
