package com.prideto.connect.sys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prideto.connect.HomeActivity;
import com.prideto.connect.model.ArticleManager;
import com.prideto.connect.model.BannerManager;
import com.prideto.connect.model.NewsManager;
import com.prideto.connect.model.ProductManager;
import com.prideto.connect.model.ServiceManager;
import com.prideto.connect.model.UserManager;

/**
 * Creates the data managers once and hands them out. The session token is kept in shared
 * preferences, so a restart finds it; null means a guest.
 */
public class Application extends android.app.Application {
    private UserManager userManager;
    private BannerManager bannerManager;
    private NewsManager newsManager;
    private ArticleManager articleManager;
    private ProductManager productManager;
    private ServiceManager serviceManager;

    @Override
    public void onCreate() {
        super.onCreate();

        userManager = new UserManager(this);
        bannerManager = new BannerManager(this);
        newsManager = new NewsManager(this);
        articleManager = new ArticleManager(this);
        productManager = new ProductManager(this);
        serviceManager = new ServiceManager(this);
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public BannerManager getBannerManager() {
        return bannerManager;
    }

    public NewsManager getNewsManager() {
        return newsManager;
    }

    public ArticleManager getArticleManager() {
        return articleManager;
    }

    public ProductManager getProductManager() {
        return productManager;
    }

    public ServiceManager getServiceManager() {
        return serviceManager;
    }

    private SharedPreferences getSession() {
        return getSharedPreferences("session", MODE_PRIVATE);
    }

    public String getAccessToken() {
        return getSession().getString("accessToken", null);
    }

    /**
     * null clears the stored session.
     */
    public void setAccessToken(String accessToken) {
        getSession().edit().putString("accessToken", accessToken).apply();
    }

    /**
     * Opens the home screen on a new task, so Back cannot return to the screens before it.
     */
    public void gotoHomePage(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
