/*
 * Holds the product catalogue as a list of categories, each owning its products, filled from one
 * JSON request, and answers id lookups against that list. Images are fetched one product at a
 * time. The downloaded file is decoded, scaled to a width taken from dimension resources, stored
 * on the Product and then handed to the caller. Each asynchronous call reports only through a
 * Handler message whose what field is the status, with the list or the image in obj on success.
 * dumpData detaches the list, and a category answer arriving after that is discarded unless a new
 * load has created a list in the meantime.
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
 * Keeps the product categories, each with its products, in memory and loads product thumbnails
 * and banners on request. Results go to the caller's Handler: what is 200 on success, 0 when
 * offline, 520 on a local exception, and otherwise the HTTP status.
 */
public class ProductManager {
    private Application app;
    /**
     * Null before the first online load and after dumpData. Otherwise it is the same list object
     * across refreshes.
     */
    private List<ProductCategory> productCategoryCollection;

    public ProductManager(Application app) {
        this.app = app;
    }

    public List<ProductCategory> getProductCategoryCollection() {
        return productCategoryCollection;
    }

    /**
     * Linear scan that returns the first category with the id, or null when the list is not loaded
     * or the id is not found.
     */
    public ProductCategory getProductCategory(int productCategoryId) {
        if (productCategoryCollection != null) {
            for (ProductCategory productCategory : productCategoryCollection) {
                if (productCategoryId == productCategory.getId()) {
                    return productCategory;
                }
            }
        }

        return null;
    }

    /**
     * Searches every category. Returns null when the list is not loaded or the id is absent.
     */
    public Product getProduct(int productId) {
        if (productCategoryCollection != null) {
            for (ProductCategory productCategory : productCategoryCollection) {
                // Nested scan over each category's products, so the cost grows with the total
                // number of products. If two categories list the same id, the first one in list
                // order wins.
                for (Product product : productCategory.getProducts()) {
                    if (productId == product.getId()) {
                        return product;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The list object is kept and cleared rather than replaced. A reference taken from
     * getProductCategoryCollection therefore shows the refreshed content. Thumbnails are not
     * loaded here; 200 carries the category list.
     */
    public void loadProductCollection(final Activity activity, final Handler handler) {
        // With no connection, 0 is sent, no request is made and the list stays as it was.
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            // Created before the request, so the null check in onSuccess drops an answer only when
            // dumpData runs after this call.
            if (productCategoryCollection == null) {
                productCategoryCollection = new ArrayList<>();
            }

            AsyncHttpClient client = new AsyncHttpClient();
            // Sixty seconds, given in milliseconds: 60 * 1000 = 60000.
            client.setTimeout(60 * 1000);

            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_product_categories);

            try {
                client.get(url, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // An answer that arrives after dumpData (log out) is dropped.
                        if (productCategoryCollection == null) {
                            return;
                        }
                        // The list is cleared only on a successful response. On failure the
                        // previous categories remain.
                        productCategoryCollection.clear();

                        try {
                            // A missing "results" array, or a category or product without its id
                            // or name, throws and becomes 520. Because the list was already
                            // cleared, it then holds only the categories added before the throw.
                            JSONArray arrCategory = response.getJSONArray("results");
                            for (int i = 0; i < arrCategory.length(); i++) {
                                JSONObject objCategory = arrCategory.getJSONObject(i);

                                ProductCategory productCategory = new ProductCategory();
                                productCategory.setId(objCategory.getInt("id"));
                                productCategory.setName(objCategory.getString("name"));

                                JSONArray arrProduct = objCategory.getJSONArray("products");
                                for (int j = 0; j < arrProduct.length(); j++) {
                                    JSONObject objProduct = arrProduct.getJSONObject(j);

                                    Product product = new Product();
                                    product.setId(objProduct.getInt("id"));
                                    product.setName(objProduct.getString("name"));
                                    // optBoolean gives false when "isPdf" is absent.
                                    product.setPdf(objProduct.optBoolean("isPdf"));
                                    productCategory.getProducts().add(product);
                                }

                                productCategoryCollection.add(productCategory);
                            }

                            Message message = Message.obtain();
                            message.what = 200;
                            // obj is the kept list itself, so the receiver also sees later
                            // refreshes and clears of it.
                            message.obj = productCategoryCollection;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(520);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // The HTTP status is passed on as what, so for example a 401 answer
                        // reaches the caller as 401.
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
                // Only exceptions thrown while starting the request land here. Answers, good or
                // bad, arrive through the callbacks above.
                handler.sendEmptyMessage(520);
            }
        }
    }

    /**
     * Stores the resized thumbnail on the product before notifying. Callers receive the same
     * Bitmap with 200.
     */
    public void loadThumbnail(final Activity activity, final Product product, final Handler handler) {
        // With no connection, 0 is sent and the product keeps whatever thumbnail it already had.
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60 * 1000);

            // The path is the product segment, then the product id, then the thumbnail segment,
            // each taken from string resources.
            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_product) + "/" + product.getId() + "/" + activity.getString(R.string.service_product_thumbnail);

            try {
                client.get(url, new FileAsyncHttpResponseHandler(activity) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        try {
                            Bitmap thumbnail = BitmapFactory.decodeFile(response.getPath());
                            // getDimension returns pixels for the current density as a float,
                            // which is rounded to a whole width; for example 96.6 becomes 97.
                            int imageWidth = Math.round(activity.getResources().getDimension(R.dimen.product_thumbnail_width));
                            thumbnail = UiHelper.resizeBitmap(thumbnail, imageWidth);

                            // Set before the message is sent, so a receiver reading
                            // product.getThumbnail already sees the new image.
                            product.setThumbnail(thumbnail);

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
                        // On failure only the status is passed on. The product's thumbnail is left
                        // unchanged.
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
     * Stores the resized banner on the product before notifying. Callers receive the same Bitmap
     * with 200.
     */
    public void loadBanner(final Activity activity, final Product product, final Handler handler) {
        if (!NetHelper.checkInternetConnection(activity, true)) {
            handler.sendEmptyMessage(0);
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60 * 1000);

            // Same path shape as the thumbnail, ending in the banner segment.
            String url = "https://rest.app.example/v1/" + activity.getString(R.string.service_product) + "/" + product.getId() + "/" + activity.getString(R.string.service_product_banner);

            try {
                client.get(url, new FileAsyncHttpResponseHandler(activity) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        try {
                            Bitmap banner = BitmapFactory.decodeFile(response.getPath());
                            // The banner uses its own width resource, so banners and thumbnails
                            // are scaled to different widths.
                            int imageWidth = Math.round(activity.getResources().getDimension(R.dimen.product_banner_width));
                            banner = UiHelper.resizeBitmap(banner, imageWidth);

                            // Stored first, for the same reason as the thumbnail: a screen that
                            // reads product.getBanner after a 200 finds it set.
                            product.setBanner(banner);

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
                        // The product keeps any banner it already had.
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
     * The next loadProductCollection creates a new list. References taken earlier keep their old
     * content.
     */
    public void dumpData() {
        // Only the field is cleared. Product objects still held elsewhere keep their thumbnails
        // and banners.
        productCategoryCollection = null;
    }
}
