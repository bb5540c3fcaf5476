/*
 * Shows one article, picked by the integer "articleId" intent extra, with a banner image, a title
 * and a web view of its content. The article comes from the application's article manager. If the
 * manager has no copy, the whole collection is loaded first and the lookup is retried when the
 * handler receives code 200. setupData then starts two separate loads, the banner and the web
 * page. A shared counter hides the loading view once both have reported. The toolbar back icon
 * finishes the activity, and the menu item toggles the right drawer.
 */
package com.prideto.connect;

import android.app.Activity;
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
import com.prideto.connect.model.Article;
import com.prideto.connect.sys.Application;
import com.prideto.connect.ui.CustomTextView;
import com.prideto.connect.ui.RightDrawer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ArticleActivity extends AppCompatActivity {
    private Activity activity;
    private Application app;

    /**
     * Number of loads that have not yet reported. updateLoading decrements it, and the loading
     * view hides only on the step that reaches zero.
     */
    @BindView(R.id.loading) View loading; private int loadingCount;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.right_drawer) RightDrawer rightDrawer;
    @BindView(R.id.banner) ImageView imv_banner; int screenWidth;
    @BindView(R.id.title) CustomTextView txv_title;
    @BindView(R.id.content) WebView wbv_content;

    Article article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        ButterKnife.bind(this);
        app = (Application) getApplication();
        activity = this;
        screenWidth = UiHelper.getScreenDimension(this).width;

        // -1 is the default when the extra is absent, and it is treated as meaning no article.
        int articleId = getIntent().getIntExtra("articleId", -1);

        if(articleId == -1) {
            finish();
        }

        rightDrawer.setup();
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        // A null result means the manager holds no such article, which sends control to the
        // collection load below.
        article = app.getArticleManager().getArticle(articleId);

        if(article == null) {
            // The handler is created in onCreate on the main thread and so uses its looper, which
            // lets the callbacks touch views directly.
            app.getArticleManager().loadArticleCollection(activity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            updateLoading();
                            break;
                        case 200:
                            // The id is looked up again in the freshly loaded collection, and an
                            // id that is still missing closes the screen.
                            article = app.getArticleManager().getArticle(articleId);
                            if(article != null) {
                                setupData(false);
                            } else {
                                finish();
                            }
                            break;
                        case 401:
                            updateLoading();
                            // Code 401 ends the user's session through the user manager instead of
                            // showing an error.
                            app.getUserManager().logout(activity);
                            break;
                        default:
                            updateLoading();
                            // Any code not handled above hides one pending load and shows a
                            // generic cannot-load alert.
                            UiHelper.showAlertDialog(activity, getString(R.string.msg_err_cannot_load_data));
                            break;
                    }
                }
            });
        } else {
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
        boolean result = true;
        if (item.getItemId() == R.id.action_menu) {
            rightDrawer.toggleOpen();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The counter is set to 2 before setupBanner runs because a cached banner calls updateLoading
     * synchronously. For example, a cached banner takes it to 1, then the page finishing takes it
     * to 0 and hides the loading view.
     */
    private void setupData(boolean reload) {
        showLoading();
        loadingCount = 2;
        //Set banner
        setupBanner(article);

        //Set title
        txv_title.setText(article.getTitle());

        //Set content
        String url = "https://rest.articles-service.example/v1/" + activity.getString(R.string.service_article_get_content) + "/" + article.getId();
        // The map is passed to loadUrl as extra request headers and is empty here, so the request
        // carries none.
        Map<String, String> extraHeaders = new HashMap<>();

        // Scripts in the content page run, and they may open windows without a user gesture.
        wbv_content.getSettings().setJavaScriptEnabled(true);
        wbv_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //if load from URL
        wbv_content.setWebViewClient(new WebViewClient() {
            // Finishing the page is the second of the two loads counted in loadingCount.
            public void onPageFinished(WebView view, String url) {
                updateLoading();
            }
        });
        wbv_content.loadUrl(url, extraHeaders);
    }

    /**
     * Sends a GET to fileURL and copies the body into the file named by the second argument in
     * 1024-byte chunks, until read returns a non-positive count. Any exception is printed and not
     * rethrown.
     */
    private void downloadPdfFile(String fileURL, File directory) {
        try {
            FileOutputStream output = new FileOutputStream(directory);
            URL url = new URL(fileURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.connect();

            InputStream in = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A banner the article already holds is shown at once. Otherwise the manager loads it, and
     * code 200 calls setupBannerUi, which reads the bitmap from article.getBanner() rather than
     * from the message.
     */
    private void setupBanner(Article article) {
        Bitmap banner = article.getBanner();
        if(banner != null) {
            setupBannerUi();
        } else {
            app.getArticleManager().loadBanner(activity, article, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            updateLoading();
                            break;
                        case 200:
                            setupBannerUi();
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
    }

    /**
     * The banner height is half the screen width, rounded: a width of 1080 gives 540, and 1081
     * gives 540.5, which rounds to 541. This path counts as the banner's one load.
     */
    private void setupBannerUi() {
        imv_banner.setImageBitmap(article.getBanner());
        imv_banner.setVisibility(View.VISIBLE);

        int screenWidth = UiHelper.getScreenDimension(this).width;
        int bannerHeight = Math.round(screenWidth / 2f);
        imv_banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight));
        updateLoading();
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }
    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }
    /**
     * The test is for exactly zero, so only the step that reaches zero hides the view.
     */
    private void updateLoading() {
        loadingCount--;
        if(loadingCount == 0){
            hideLoading();
        }
    }
}
