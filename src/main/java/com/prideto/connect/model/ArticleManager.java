/*
 * Keeps the app's article list in memory and fills it from the REST service: loadArticleCollection
 * fetches the list, creates one Article per entry and starts a thumbnail download for each. Each
 * thumbnail reply, success or failure, lowers a shared counter, and only when it reaches zero does
 * the caller's handler get one message with what 200 and the whole list. Other messages carry the
 * request's status code, 0 when there is no connection, or 520 when parsing or sending throws.
 * dumpData drops the list so that replies still in flight are ignored.
 */
package com.prideto.connect.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.prideto.connect.R;
import com.prideto.connect.helper.DateHelper;
import com.prideto.connect.helper.NetHelper;
import com.prideto.connect.helper.UiHelper;
import com.prideto.connect.sys.Application;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleManager {
    private Application app;
    /**
     * Null until the first load and again after dumpData; a load clears and refills the same list
     * rather than replacing it.
     */
    private List<Article> articleCollection;
    /**
     * Number of thumbnail replies still awaited for the current load.
     */
    private int articleThumbnailCounter;

    public ArticleManager(Application app) {
        this.app = app;
    }

    public List<Article> getArticleCollection() {
        return articleCollection;
    }

    /**
     * Linear search by id; returns null when nothing matches or nothing is loaded.
     */
    public Article getArticle(int articleId) {
        if (articleCollection != null) {
            for (Article article : articleCollection) {
                if (articleId == article.getId()) {
                    return article;
                }
            }
        }

        return null;
    }

    public void loadArticleCollection(final Activity activity, final Handler handler) {
        // Offline sends 0 without touching the list; the check may already have shown a message to
        // the user.
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            // Creating the list here, before the request, lets the reply's null check tell a live
            // load from one cancelled by dumpData.
            if (articleCollection == null) {
                articleCollection = new ArrayList<>();
            }

            AsyncHttpClient client = new AsyncHttpClient();
            // The timeout is 60 times 1000 milliseconds, which is 60 seconds.
            client.setTimeout(60 * 1000);

            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_article_get_all);

            try {
                client.get(url, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // An answer that arrives after dumpData (log out) is dropped.
                        if (articleCollection == null) {
                            return;
                        }
                        // Clearing removes the items of any earlier load, so their late thumbnail
                        // replies fail the contains check below.
                        articleCollection.clear();

                        try {
                            JSONArray arrArticle = response.getJSONArray("results");

                            final int arrArticleCount = arrArticle.length();
                            // Resetting the counter here restarts the count from the new list's
                            // size.
                            articleThumbnailCounter = arrArticleCount;
                            // No thumbnails to wait for, so report the empty collection right away
                            if (arrArticleCount == 0) {
                                Message message = Message.obtain();
                                message.what = 200;
                                message.obj = articleCollection;
                                handler.sendMessage(message);
                            }
                            for (int i = 0; i < arrArticleCount; i++) {
                                JSONObject objArticle = arrArticle.getJSONObject(i);

                                final Article article = new Article();
                                article.setId(objArticle.getInt("id"));
                                article.setTitle(objArticle.getString("title"));
                                article.setPdf(objArticle.getBoolean("isPdf"));
                                // A createdAt that doesn't parse leaves the date null instead of
                                // failing the load.
                                article.setCreatedAt(DateHelper.toDate(objArticle.getString("createdAt")));
                                // The article is added before its thumbnail is requested, so its
                                // reply finds it in the list.
                                articleCollection.add(article);

                                loadThumbnail(activity, article, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        // An item no longer in the list belongs to a load that a
                                        // later load or dumpData replaced: its answer is dropped.
                                        if (articleCollection == null || !articleCollection.contains(article)) {
                                            return;
                                        }
                                        // Any code other than 200 leaves the thumbnail unset; 401
                                        // also logs the user out, yet the reply still counts
                                        // toward completion.
                                        switch (msg.what) {
                                            case 200:
                                                Bitmap thumbnail = (Bitmap) msg.obj;
                                                article.setThumbnail(thumbnail);
                                                break;
                                            case 401:
                                                app.getUserManager().logout(activity);
                                                break;
                                        }

                                        // With three articles, the three replies take the counter
                                        // from 3 to 0, and only the third sends the list, whatever
                                        // order they arrive in.
                                        articleThumbnailCounter--;
                                        if (articleThumbnailCounter == 0) {
                                            Message message = Message.obtain();
                                            message.what = 200;
                                            message.obj = articleCollection;
                                            handler.sendMessage(message);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing field or wrong type in the JSON ends the load with 520;
                            // items added before the error stay in the list.
                            handler.sendEmptyMessage(520);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // The request's status code is passed on as the message's what.
                        handler.sendEmptyMessage(statusCode);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(520);
            }
        }
    }

    /**
     * Answers on the given handler with what 200 and the resized Bitmap, or with the status code,
     * 0 when offline, or 520 if sending throws; the list load counts each of these as one reply.
     */
    private void loadThumbnail(final Activity activity, final Article article, final Handler handler) {
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60 * 1000);

            // The path is service_article, the article id and service_article_thumbnail joined
            // with slashes.
            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_article) + "/" + article.getId() + "/" + activity.getString(R.string.service_article_thumbnail);

            try {
                client.get(url, new FileAsyncHttpResponseHandler(activity) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        Bitmap thumbnail = BitmapFactory.decodeFile(response.getPath());
                        // getDimension gives pixels as a float, rounded here to an int target
                        // width.
                        int imageWidth = Math.round(activity.getResources().getDimension(R.dimen.article_thumbnail_width));
                        thumbnail = UiHelper.resizeBitmap(thumbnail, imageWidth);

                        Message message = Message.obtain();
                        message.what = 200;
                        message.obj = thumbnail;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        handler.sendEmptyMessage(statusCode);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(520);
            }
        }
    }

    /**
     * Unlike loadThumbnail, stores the resized banner on the article before sending it with what
     * 200, and isn't part of a list load, so no counter is involved.
     */
    public void loadBanner(final Activity activity, final Article article, final Handler handler) {
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60 * 1000);

            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_article) + "/" + article.getId() + "/" + activity.getString(R.string.service_article_banner);

            try {
                client.get(url, new FileAsyncHttpResponseHandler(activity) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        Bitmap banner = BitmapFactory.decodeFile(response.getPath());
                        int imageWidth = Math.round(activity.getResources().getDimension(R.dimen.article_banner_width));
                        banner = UiHelper.resizeBitmap(banner, imageWidth);

                        article.setBanner(banner);

                        Message message = Message.obtain();
                        message.what = 200;
                        message.obj = banner;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        handler.sendEmptyMessage(statusCode);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(520);
            }
        }
    }

    /**
     * After this, getters return null, pending replies are dropped by their null checks, and the
     * next load starts a fresh list.
     */
    public void dumpData() {
    	articleCollection = null;
    }
}
