/*
 * Shows the products of one category, chosen by the "productCategoryId" extra, as a list on narrow
 * screens or a two-column grid on wide ones. onCreate looks the category up through the
 * application's product manager and calls setupData, which shows the loading overlay and hands off
 * to setupProducts. setupProducts fetches thumbnails that are missing, or all of them on a
 * pull-to-refresh, and counts productCounter down as each one finishes. When the count reaches
 * zero, setupProductUi installs the layout manager and adapter, and updateLoading hides the
 * overlay. Tapping a row opens PDF content in an external viewer and any other content in
 * ProductActivity.
 */
package com.prideto.connect;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.helper.UiHelper;
import com.prideto.connect.model.Product;
import com.prideto.connect.model.ProductCategory;
import com.prideto.connect.sys.Application;
import com.prideto.connect.ui.CustomTextView;
import com.prideto.connect.ui.RightDrawer;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ProductListActivity extends AppCompatActivity {
    private Activity activity;
    private Application app;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swp_refresh;
    @BindView(R.id.loading)
    View loading;

    /**
     * Set to 1 by setupData and lowered once by updateLoading after the list is built, so the
     * overlay hides when it reaches 0.
     */
    private int loadingCount;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.right_drawer)
    RightDrawer rightDrawer;
    @BindView(R.id.product_list)
    RecyclerView rcv_product;

    private ProductCategory productCategory;
    /**
     * Number of products whose thumbnail step has not yet finished in the current load; the
     * adapter is built only when this falls to 0.
     */
    private int productCounter;
    /** Counts loads; a thumbnail callback of an earlier load (before a refresh) is dropped. */
    private int productLoad;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        ButterKnife.bind(this);

        // init variables
        app = (Application) getApplication();
        activity = this;

        // product category id
        int groupId = getIntent().getIntExtra("productCategoryId", -1);
        // -1 is the default for a missing extra, so the screen closes; the return keeps the rest
        // of onCreate from running without a category.
        if (groupId == -1) {
            finish();
            return;
        }

        // get product group
        productCategory = app.getProductManager().getProductCategory(groupId);
        // An id the product manager does not know also closes the screen before any view is set
        // up.
        if (productCategory == null) {
            finish();
            return;
        }

        // Debug logging only; the list itself is built later by setupProducts.
        Log.d("me", "product category: " + productCategory.getName());
        List<Product> products = productCategory.getProducts();
        for (Product product: products) {
            Log.d("me", "product: " + product.getName());
        }

        // prepare menu right drawer to display sub-menu
        rightDrawer.setup();

        // prepare toolbar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        // swipe refresh
        swp_refresh.setOnRefreshListener(() -> {
            setupData(true);
            swp_refresh.setRefreshing(false);
        });

        // allow pull-to-refresh only while the list is scrolled to the top
        rcv_product.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With no laid-out children the top counts as 0, so refresh stays enabled on an
                // empty list; a negative top means the first visible row is scrolled partly above
                // the edge, which turns refresh off.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swp_refresh.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The first load reuses cached thumbnails and fetches only the ones that are still
        // missing.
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

        int id = item.getItemId();

        // The menu action goes to the home page through the application; other items get the
        // default handling.
        if (id == R.id.action_menu) {
            app.gotoHomePage(this);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    /**
     * reload is true only from pull-to-refresh, and then every thumbnail is fetched again.
     */
    private void setupData(boolean reload) {
        showLoading();
        loadingCount = 1;
        setupProducts(productCategory, reload);
    }


    private void setupProducts(ProductCategory productCategory, boolean reload) {
        final List<Product> productCollection = productCategory.getProducts();
        // Each call takes a new load number, and the handlers capture it; handlers left over from
        // an earlier call find a different number and stop, so they neither alert nor lower this
        // load's productCounter.
        final int load = ++productLoad;
        productCounter = productCollection.size();
        // An empty category has no callbacks to count down, so the empty list is built directly.
        if (productCounter == 0) {
            setupProductUi(productCollection);
        }
        else {
            for (final Product product : productCollection) {
                Bitmap thumbnail = product.getThumbnail();
                // Cached thumbnails are counted down right here in the loop. For example, with no
                // reload and 3 products of which 2 are cached, the counter goes from 3 to 1 during
                // the loop, and the missing thumbnail's callback takes it to 0 and builds the
                // list. If all thumbnails are cached, the list is built on the loop's last pass.
                if (reload || thumbnail == null) {
                    app.getProductManager().loadThumbnail(activity, product, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (load != productLoad) {
                                return;
                            }

                            // Statuses 0 and 200 raise no alert and 401 logs out; any other status
                            // shows one. The counter is lowered for every status, so the list is
                            // still built when some thumbnails fail.
                            int status = msg.what;
                            switch (status) {
                                case 0:
                                case 200:
                                    // do nothing
                                    break;
                                case 401:
                                    // invalid token
                                    app.getUserManager().logout(activity);
                                    break;
                                default:
                                    // other failure status code
                                    UiHelper.showAlertDialog(activity, getString(R.string.msg_err_cannot_load_data));
                                    break;
                            }

                            // This runs for every status of the current load, after any alert or
                            // logout above.
                            productCounter--;
                            if (productCounter == 0) {
                                setupProductUi(productCollection);
                            }
                        }
                    });
                } else {
                    productCounter--;
                    if (productCounter == 0) setupProductUi(productCollection);
                }
            }
        }
    }


    private void setupProductUi(List<Product> productCollection) {
        // setup layout for list item
        rcv_product.setHasFixedSize(true);
        // Both widths are in pixels. A screen under 640dp wide, such as a 360dp phone, gets a
        // single column; 640dp or wider, such as an 800dp tablet, gets a two-column grid.
        if (UiHelper.getScreenDimension(this).width < UiHelper.dpToPx(this, 640)) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            rcv_product.setLayoutManager(linearLayoutManager);
        }
        else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            rcv_product.setLayoutManager(gridLayoutManager);
        }

        // setup adapter for list view
        ProductAdapter productAdapter = new ProductAdapter(productCollection);
        rcv_product.setAdapter(productAdapter);

        // Takes loadingCount from 1 to 0, which hides the overlay.
        updateLoading();
    }


    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }


    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }


    private void updateLoading() {
        loadingCount--;

        if (loadingCount == 0) {
            hideLoading();
        }
    }


    /**
     * Holds the row's clickable container, its thumbnail and its name, each looked up once per
     * inflated row.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder {
        View container;
        RoundedImageView imv_thumbnail;
        CustomTextView txv_name;

        ProductViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.container);
            this.imv_thumbnail = itemView.findViewById(R.id.thumbnail);
            this.txv_name = itemView.findViewById(R.id.name);
        }
    }


    /**
     * Binds each product of the list it is given to a row and routes taps by content type.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {
        List<Product> productCollection;

        public ProductAdapter(List<Product> productCollection) {
            this.productCollection = productCollection;
        }


        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, parent, false);
            ProductViewHolder productViewHolder = new ProductViewHolder(view);

            return productViewHolder;
        }


        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            final Product product = productCollection.get(position);

            // thumbnail
            Bitmap thumbnail = product.getThumbnail();
            // Rows are recycled, so the image is cleared when a product has no thumbnail;
            // otherwise the previous product's picture would still show.
            if (thumbnail != null) holder.imv_thumbnail.setImageBitmap(thumbnail);
            else holder.imv_thumbnail.setImageDrawable(null);

            // name
            holder.txv_name.setText(product.getName());

            // container
            holder.container.setOnClickListener(v -> {
                int id = product.getId();
                // check content type pdf or dynamic
                if(product.isPdf()) {
                    // The address is built from the content service path in the string resources
                    // plus the product id.
                    String url = "http://api.example/v1/" + getString(R.string.service_product_get_content) + "/" + id;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    // NEW_TASK, added next, starts the external viewer in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the PDF type, and that case becomes a short toast.
                    try {

                        startActivity(intent);

                    } catch (ActivityNotFoundException e) {

                        Toast.makeText(activity,
                                "You do not have any Pdf Viewer installed on your device. Please install one.",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // dynamic

                    Intent intent = new Intent(activity, ProductActivity.class);
                    intent.putExtra("productId", product.getId());
                    startActivity(intent);
                }

            });
        }


        @Override
        public int getItemCount() {
            return productCollection.size();
        }


        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }
}
