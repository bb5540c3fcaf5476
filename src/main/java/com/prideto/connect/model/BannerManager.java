/*
 * Keeps the home screen's banner list and fills it from the REST service: loadHomeBannerCollection
 * fetches the list of ids, creates one HomeBanner per id and downloads each banner's file. Every
 * file reply, success or failure, lowers a shared counter, and the caller's handler gets one
 * message with what 200 and the whole list only when it reaches zero. Other messages carry the
 * request's status code, 0 when offline, or 520 when parsing or sending throws. dumpData drops the
 * list so late replies are ignored.
 */
package com.prideto.connect.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prideto.connect.R;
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

public class BannerManager {
    private Application app;
    /**
     * Null before the first load and after dumpData; each load clears and refills it.
     */
    private List<HomeBanner> homeBannerCollection;
    /**
     * File replies still awaited for the current load.
     */
    private int homeBannerCounter;

    public BannerManager(Application app) {
        this.app = app;
    }

    public List<HomeBanner> getHomeBannerCollection() {
        return homeBannerCollection;
    }

    public void loadHomeBannerCollection(final Activity activity, final Handler handler) {
        // Offline sends 0 and leaves the list as it is.
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            // Made before the request so the reply's null check can tell a live load from one
            // cancelled by dumpData.
            if (homeBannerCollection == null) {
                homeBannerCollection = new ArrayList<>();
            }

            AsyncHttpClient client = new AsyncHttpClient();
            // 60 * 1000 milliseconds gives a 60 second timeout.
            client.setTimeout(60 * 1000);

            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_banner_home);

            try {
                client.get(url, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.d("me", "load banner list success");
                        // An answer that arrives after dumpData (log out) is dropped.
                        if (homeBannerCollection == null) {
                            return;
                        }
                        // Clearing drops an earlier load's banners, so their late file replies
                        // fail the contains check and are ignored.
                        homeBannerCollection.clear();

                        try {
                            JSONArray arrBanner = response.getJSONArray("results");

                            final int arrBannerCount = arrBanner.length();
                            // The count restarts at the new list's size; each file reply takes one
                            // off.
                            homeBannerCounter = arrBannerCount;
                            // No banner files to wait for, so report the empty collection right away
                            if (arrBannerCount == 0) {
                                Message message = Message.obtain();
                                message.what = 200;
                                message.obj = homeBannerCollection;
                                handler.sendMessage(message);
                            }
                            // Only the id is read from each entry; the content comes from the
                            // separate file download.
                            for (int i = 0; i < arrBannerCount; i++) {
                                JSONObject objBanner = arrBanner.getJSONObject(i);

                                final HomeBanner banner = new HomeBanner();
                                banner.setId(objBanner.getInt("id"));
                                // Added before its file is requested so the reply finds the banner
                                // in the list.
                                homeBannerCollection.add(banner);

                                loadBannerFile(activity, banner.getId(), new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        // A banner no longer in the list belongs to a load that a
                                        // later load or dumpData replaced: its answer is dropped.
                                        if (homeBannerCollection == null || !homeBannerCollection.contains(banner)) {
                                            return;
                                        }
                                        // Only 200 stores the downloaded File; any other code
                                        // leaves the banner without one but still counts as a
                                        // reply.
                                        switch (msg.what) {
                                            case 200:
                                                banner.setBanner((File) msg.obj);
                                                break;
                                        }

                                        homeBannerCounter--;
                                        // With two banners the counter goes 2, 1, 0, and only the
                                        // second reply sends the list, in whichever order the
                                        // replies come.
                                        if (homeBannerCounter == 0) {
                                            Message message = Message.obtain();
                                            message.what = 200;
                                            message.obj = homeBannerCollection;
                                            handler.sendMessage(message);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Bad JSON ends the load with 520; banners added before the error stay
                            // in the list.
                            handler.sendEmptyMessage(520);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Log.d("me", "load banner list failed");
                        // The request's status code becomes the message's what.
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
     * Requests the same URL as loadBannerFile but sends a Bitmap decoded and resized to the
     * banner_default_width dimension instead of the File.
     */
    private void loadBannerBitmap(final Activity activity, int bannerId, final Handler handler) {
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60 * 1000);

            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_banner_home_get) + "/" + bannerId;

            try {
                client.get(url, new FileAsyncHttpResponseHandler(activity) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        Bitmap banner = BitmapFactory.decodeFile(response.getPath());
                        // getDimension returns pixels as a float; it is rounded to an int width.
                        int imageWidth = Math.round(activity.getResources().getDimension(R.dimen.banner_default_width));
                        banner = UiHelper.resizeBitmap(banner, imageWidth);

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
     * Sends the downloaded File itself with what 200, or the status code, 0 when offline, or 520
     * if sending throws; the list load counts each as one reply.
     */
    private void loadBannerFile(final Activity activity, int bannerId, final Handler handler) {
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60 * 1000);

            // The path is service_banner_home_get and the banner id joined by a slash.
            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_banner_home_get) + "/" + bannerId;

            try {
                client.get(url, new FileAsyncHttpResponseHandler(activity) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        Log.d("me", "load banner file success");
                        Message message = Message.obtain();
                        message.what = 200;
                        message.obj = response;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        Log.d("me", "load banner file failed");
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
     * Getters then return null, pending replies are dropped by their null checks, and the next
     * load builds a new list.
     */
    public void dumpData() {
    	homeBannerCollection = null;
    }
}
