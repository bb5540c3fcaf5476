/*
 * Lists product categories in a RecyclerView and sends a tap to the screen that fits that
 * category. setupData shows the loading view with a count of one and calls setupProducts. That
 * method uses the product manager's cached category list, or reloads it through a Handler when a
 * refresh is forced or no list is cached. Either path ends in setupProductCategoryUi, which
 * installs a new adapter and counts the load down. A scroll listener lets pull-to-refresh start
 * only while the first laid-out row's top is not above the list. Tapping a category with exactly
 * one product opens that product directly; any other count opens the category's product list.
 */
package com.prideto.connect;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prideto.connect.helper.UiHelper;
import com.prideto.connect.model.Product;
import com.prideto.connect.model.ProductCategory;
import com.prideto.connect.sys.Application;
import com.prideto.connect.ui.CustomTextView;
import com.prideto.connect.ui.RightDrawer;

import java.util.List;

public class ProductCategoriesActivity extends AppCompatActivity {
    private Application app;
    private Activity activity;

    @BindView(R.id.swipe_refresh) SwipeRefreshLayout swp_refresh;
    @BindView(R.id.loading) View loading;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.right_drawer) RightDrawer rightDrawer;
    @BindView(R.id.category_list) RecyclerView rcv_group;

    /**
     * Loads still pending before the loading view hides; only the category list is counted, so
     * setupData sets it to 1.
     */
    private int loadingCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_categories);
        ButterKnife.bind(this);

        app = (Application) getApplication();
        activity = this;

        this.rightDrawer.setup();
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        this.toolbar.setNavigationIcon(R.drawable.btn_back);
        this.toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        this.swp_refresh.setOnRefreshListener(()-> {
            setupData(true);
            // setRefreshing(false) runs straight after the reload starts, not when it ends, so the
            // swipe spinner goes away while the loading view stays up until updateLoading.
            this.swp_refresh.setRefreshing(false);
        });

        this.rcv_group.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Top edge of the first attached child, or 0 for an empty list so refresh stays
                // enabled; a negative top, such as -40 for a row scrolled partly off the top,
                // turns refresh off so a downward drag scrolls the list.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                0 : recyclerView.getChildAt(0).getTop();
                swp_refresh.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The first load uses the cached list when there is one.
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

        if (item.getItemId() == R.id.action_menu) {
            // Here the menu item goes to the home page through the application object rather than
            // toggling the drawer.
            app.gotoHomePage(this);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void setupData(boolean reload) {
        showLoading();
        this.loadingCount = 1;
        setupProducts(reload);
    }

    private void setupProducts(boolean reload) {
        // Get Product Category
        List<ProductCategory> groupCollection = app.getProductManager().getProductCategoryCollection();
        // A null list means nothing has been loaded yet; reload bypasses the cache even when a
        // list exists.
        if(reload || groupCollection == null ) {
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
                            // On 200 the loaded categories arrive in msg.obj; the cast is
                            // unchecked, so the loader must place a List<ProductCategory> there.
                            List<ProductCategory> groupCollection = (List<ProductCategory>)msg.obj;
                            setupProductCategoryUi(groupCollection);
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
        } else
            setupProductCategoryUi(groupCollection);
    }

    private void setupProductCategoryUi(List<ProductCategory> productCategoryCollection) {
        // Fixed size lets the RecyclerView skip measuring itself again when only the adapter's
        // contents change.
        this.rcv_group.setHasFixedSize(true);

        // A new layout manager and adapter are made on every call, so a refresh replaces the whole
        // list rather than updating rows in place.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.rcv_group.setLayoutManager(layoutManager);

        ProductCategoryAdapter adapter = new ProductCategoryAdapter(productCategoryCollection);
        this.rcv_group.setAdapter(adapter);

        // Ends the one counted load that setupData started.
        updateLoading();
    }

    /**
     * Binds each category to a row with its name, an optional bundled thumbnail and a click
     * handler; it keeps the list it was given and does not change it.
     */
    private class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryViewHolder> {
        List<ProductCategory> productCategoryCollection;

        public ProductCategoryAdapter(List<ProductCategory> productCategoryCollection) {
            this.productCategoryCollection = productCategoryCollection;
        }

        @Override
        public ProductCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself; passing parent
            // still gives the row layout params that fit it.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_category_list_item, parent, false);
            ProductCategoryViewHolder pvh = new ProductCategoryViewHolder(v);
            return pvh;
        }

        @Override
        public void onBindViewHolder(ProductCategoryViewHolder holder, int position) {
            ProductCategory group = this.productCategoryCollection.get(position);

            // -1 means no bundled thumbnail. Only ids 1 to 5 have one, and other ids clear the
            // image view.
            int thumbnailResourceId = -1;
            switch (group.getId()) {
                case 1:
                    thumbnailResourceId = R.drawable.product_1;
                    break;
                case 2:
                    thumbnailResourceId = R.drawable.product_2;
                    break;
                case 3:
                    thumbnailResourceId = R.drawable.product_3;
                    break;
                case 4:
                    thumbnailResourceId = R.drawable.product_4;
                    break;
                case 5:
                    thumbnailResourceId = R.drawable.product_5;
                    break;
            }
            if(thumbnailResourceId != -1) {
                holder.imv_thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, thumbnailResourceId));
            } else {
                // Holders are recycled, so without this clear a row for a category with no
                // thumbnail could keep an earlier category's image.
                holder.imv_thumbnail.setImageDrawable(null);
            }
            holder.txv_name.setText(group.getName());

            // Set onClick listener
            holder.container.setOnClickListener(v -> {
                // Each bind sets a new listener that captures this row's group, replacing the
                // listener from the holder's previous use.
                List<Product> products = group.getProducts();
                // Exactly one product is opened directly; zero or several go to
                // ProductListActivity.
                if(products.size() == 1) {
                    Product product = products.get(0);
                    // A PDF product is opened by URL in an app that handles application/pdf, using
                    // the same content URL that ProductActivity loads.
                    if(product.isPdf()) {
                        String url = "https://rest.vendor-portal.example/v1/" + activity.getString(R.string.service_product_get_content) + "/" + product.getId();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType( Uri.parse(url), "application/pdf");
                        // setFlags replaces all flags with CLEAR_TOP, and addFlags then adds
                        // NEW_TASK to it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try  {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "You do not have any Pdf Viewer installed on your device. Please install one.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(activity, ProductActivity.class);
                        // The key must match the "productId" extra that ProductActivity reads; an
                        // id of -1 there makes it finish at once.
                        intent.putExtra("productId", product.getId());
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(activity, ProductListActivity.class);
                    intent.putExtra("productCategoryId", group.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.productCategoryCollection.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    /**
     * Holds the three row views, looked up once per inflated row so that binding does not repeat
     * findViewById.
     */
    private class ProductCategoryViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView imv_thumbnail;
        CustomTextView txv_name;

        ProductCategoryViewHolder(View itemView) {
            super(itemView);

            this.container = itemView.findViewById(R.id.container);
            this.imv_thumbnail = itemView.findViewById(R.id.thumbnail);
            this.txv_name = itemView.findViewById(R.id.name);
        }
    }

    private void showLoading() {
        this.loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        this.loading.setVisibility(View.GONE);
    }

    private void updateLoading() {
        loadingCount--;
        // Only an exact 0 hides the view; a count already below zero keeps it showing.
        if(loadingCount == 0) {
            hideLoading();
        }
    }
}
