/*
 * Holds the service catalogue as a list of categories, each owning its services, built from one
 * JSON request, and resolves category and service ids against it. Service thumbnails and banners
 * are downloaded one service at a time. Each is decoded, scaled to a resource width, attached to
 * the Service and then passed to the caller. Every asynchronous method answers only through a
 * Handler message: what holds the status, and obj holds the list or the image on success. dumpData
 * detaches the list, so lookups return null and a late category answer is ignored until a new load
 * creates a list.
 */
package com.prideto.connect.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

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

/**
 * Keeps the service categories, each with its services, in memory and loads service thumbnails
 * and banners on request. Results go to the caller's Handler: what is 200 on success, 0 when
 * offline, 520 on a local exception, and otherwise the HTTP status.
 */
public class ServiceManager {
    private Application app;
    /**
     * Null until the first online load and again after dumpData. Between those, refreshes reuse
     * this one list object.
     */
    private List<ServiceCategory> serviceCategoryCollection;

    public ServiceManager(Application app) {
        this.app = app;
    }

    public List<ServiceCategory> getServiceCategoryCollection() {
        return serviceCategoryCollection;
    }

    /**
     * Returns the first category whose id matches, scanning in list order, or null when nothing is
     * loaded or nothing matches.
     */
    public ServiceCategory getServiceCategory(int serviceCategoryId) {
        if (serviceCategoryCollection != null) {
            for (ServiceCategory serviceCategory : serviceCategoryCollection) {
                if (serviceCategoryId == serviceCategory.getId()) {
                    return serviceCategory;
                }
            }
        }

        return null;
    }

    /**
     * Searches every category. Returns null when the list is not loaded or the id is absent.
     */
    public Service getService(int serviceId) {
        if (serviceCategoryCollection != null) {
            for (ServiceCategory serviceCategory : serviceCategoryCollection) {
                // Walks every service of every category, so lookup time grows with the total
                // number of services. A duplicate id resolves to its first occurrence.
                for (Service service : serviceCategory.getServices()) {
                    if (serviceId == service.getId()) {
                        return service;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The list object is kept and cleared rather than replaced. A reference taken from
     * getServiceCategoryCollection therefore shows the refreshed content. Thumbnails are not
     * loaded here; 200 carries the category list.
     */
    public void loadServiceCollection(final Activity activity, final Handler handler) {
        // When offline, only 0 is sent and the kept list is not touched.
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            // The list exists from here on, so an answer to this request is applied unless
            // dumpData runs before it arrives.
            if (serviceCategoryCollection == null) {
                serviceCategoryCollection = new ArrayList<>();
            }

            AsyncHttpClient client = new AsyncHttpClient();
            // The timeout is in milliseconds: 60 * 1000 means one minute.
            client.setTimeout(60 * 1000);

            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_service_categories);

            try {
                client.get(url, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // An answer that arrives after dumpData (log out) is dropped.
                        if (serviceCategoryCollection == null) {
                            return;
                        }
                        // The list is cleared only on a successful response. On failure the
                        // previous categories remain.
                        serviceCategoryCollection.clear();

                        try {
                            // Any missing "results", "services", id or name throws and is reported
                            // as 520. The list has already been cleared, so it keeps only the
                            // categories completed before the throw.
                            JSONArray arrCategory = response.getJSONArray("results");
                            for (int i = 0; i < arrCategory.length(); i++) {
                                JSONObject objCategory = arrCategory.getJSONObject(i);

                                ServiceCategory serviceCategory = new ServiceCategory();
                                serviceCategory.setId(objCategory.getInt("id"));
                                serviceCategory.setName(objCategory.getString("name"));

                                JSONArray arrService = objCategory.getJSONArray("services");
                                for (int j = 0; j < arrService.length(); j++) {
                                    JSONObject objService = arrService.getJSONObject(j);

                                    Service service = new Service();
                                    service.setId(objService.getInt("id"));
                                    service.setName(objService.getString("name"));
                                    // A service without "isPdf" is taken as not a PDF, since
                                    // optBoolean defaults to false.
                                    service.setPdf(objService.optBoolean("isPdf"));
                                    serviceCategory.getServices().add(service);
                                }

                                serviceCategoryCollection.add(serviceCategory);
                            }

                            Message message = Message.obtain();
                            message.what = 200;
                            // The receiver gets the same list the manager keeps, so later clears
                            // and refills show through it.
                            message.obj = serviceCategoryCollection;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(520);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // The server's status becomes what unchanged; for example a 500 answer
                        // reaches the caller as 500.
                        handler.sendEmptyMessage(statusCode);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failure whose body is not a JSON object lands here.
                        handler.sendEmptyMessage(statusCode);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Catches only failures raised while issuing the request. Answers and their errors
                // come through the callbacks.
                handler.sendEmptyMessage(520);
            }
        }
    }

    /**
     * Stores the resized thumbnail on the service before notifying. Callers receive the same
     * Bitmap with 200.
     */
    public void loadThumbnail(final Activity activity, final Service service, final Handler handler) {
        // Without a connection, 0 is sent and any thumbnail already on the service stays.
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60 * 1000);

            // The URL is the service segment, then the service id, then the thumbnail segment,
            // each from string resources.
            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_service) + "/" + service.getId() + "/" + activity.getString(R.string.service_service_thumbnail);

            try {
                client.get(url, new FileAsyncHttpResponseHandler(activity) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        try {
                            Bitmap thumbnail = BitmapFactory.decodeFile(response.getPath());
                            // The dimension comes back in pixels for the screen density and is
                            // rounded; for example 120.4 becomes 120.
                            int imageWidth = Math.round(activity.getResources().getDimension(R.dimen.service_thumbnail_width));
                            thumbnail = UiHelper.resizeBitmap(thumbnail, imageWidth);

                            // Attached before notifying, so code that handles the 200 can read
                            // service.getThumbnail instead of msg.obj.
                            service.setThumbnail(thumbnail);

                            Message message = Message.obtain();
                            message.what = 200;
                            message.obj = thumbnail;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            // For example a file that does not decode as an image.
                            e.printStackTrace();
                            handler.sendEmptyMessage(520);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        // Failure forwards only the status and leaves the service's thumbnail
                        // alone.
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
     * Stores the resized banner on the service before notifying. Callers receive the same Bitmap
     * with 200.
     */
    public void loadBanner(final Activity activity, final Service service, final Handler handler) {
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60 * 1000);

            // Same path shape as the thumbnail, with the banner segment at the end.
            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_service) + "/" + service.getId() + "/" + activity.getString(R.string.service_service_banner);

            try {
                client.get(url, new FileAsyncHttpResponseHandler(activity) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        try {
                            Bitmap banner = BitmapFactory.decodeFile(response.getPath());
                            // Banners take their own width resource, independent of the thumbnail
                            // width.
                            int imageWidth = Math.round(activity.getResources().getDimension(R.dimen.service_banner_width));
                            banner = UiHelper.resizeBitmap(banner, imageWidth);

                            // Attached before the message goes out, matching the thumbnail order.
                            service.setBanner(banner);

                            Message message = Message.obtain();
                            message.what = 200;
                            message.obj = banner;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(520);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        // Any banner already on the service is kept.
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
     * The next loadServiceCollection creates a new list. References taken earlier keep their old
     * content.
     */
    public void dumpData() {
        // Clears only the reference. Service objects held elsewhere keep their images.
        serviceCategoryCollection = null;
    }
}
