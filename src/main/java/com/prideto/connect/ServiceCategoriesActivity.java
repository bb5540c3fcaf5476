/*
 * Lists service categories in a RecyclerView and sends each tap to a matching screen. Categories
 * come from the service manager's cache, or are loaded when the cache is empty or the user pulls
 * to refresh. setupData sets loadingCount to 1, and the single category task counts it down
 * through updateLoading. A category with exactly one service opens that service directly, either
 * as a PDF in an external viewer or in ServiceActivity. Any other category opens
 * ServiceListActivity with the category id.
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
import com.prideto.connect.model.Service;
import com.prideto.connect.model.ServiceCategory;
import com.prideto.connect.sys.Application;
import com.prideto.connect.ui.CustomTextView;
import com.prideto.connect.ui.RightDrawer;

import java.util.List;

public class ServiceCategoriesActivity extends AppCompatActivity {

    private Activity activity;
    private Application app;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swp_refresh;
    @BindView(R.id.loading)
    View loading;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.right_drawer)
    RightDrawer rightDrawer;
    @BindView(R.id.category_list)
    RecyclerView rcv_group;

    private int loadingCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_categories);

        ButterKnife.bind(this);
        app = (Application) getApplication();
        activity = this;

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

        // The swipe spinner is stopped at once and the activity's own loading view shows progress
        // instead; reload=true bypasses the cache.
        swp_refresh.setOnRefreshListener(() -> {
            setupData(true);
            swp_refresh.setRefreshing(false);
        });
        // Pull-to-refresh is allowed only at the top of the list: while the first attached row's
        // top is at 0 or below the edge, refresh stays enabled. Once a row's top is, say, -40 px,
        // refresh is disabled so a downward drag scrolls the list instead. An empty list gives 0
        // and keeps refresh enabled.
        rcv_group.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swp_refresh.setEnabled(topRowVerticalPosition >= 0);
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        setupData(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {
            // Here the menu button goes to the home page through Application, whereas
            // ServiceActivity toggles the drawer.
            app.gotoHomePage(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    private void setupData(boolean reload) {
        // There is one pending task: either the cached path or the load callback calls
        // updateLoading once, taking the count from 1 to 0.
        showLoading(); loadingCount = 1;

        setupServices(reload);
    }

    private void setupServices(boolean reload) {
        List<ServiceCategory> groupCollection = app.getServiceManager().getServiceCategoryCollection();
        // A reload always calls loadServiceCollection; otherwise the cached categories are used
        // when present.
        if (reload || groupCollection == null) {
            app.getServiceManager().loadServiceCollection(activity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        case 200:
                            // On success the categories are taken from msg.obj instead of being
                            // read again from the service manager's cache.
                            List<ServiceCategory> groupCollection = (List<ServiceCategory>) msg.obj;
                            setupServiceCategoryUi(groupCollection);
                            break;

                        case 0:
                            updateLoading();
                            break;

                        // A 401 counts down the loading task and then logs the user out through
                        // the user manager.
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
            setupServiceCategoryUi(groupCollection);
        }
    }

    /**
     * A new layout manager and adapter are built on every call, so a refresh replaces the whole
     * list instead of updating rows in place. setHasFixedSize tells the RecyclerView that adapter
     * changes do not change its own size.
     */
    private void setupServiceCategoryUi(List<ServiceCategory> serviceCategoryCollection) {
        rcv_group.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rcv_group.setLayoutManager(layoutManager);
        ServiceCategoryAdapter adapter = new ServiceCategoryAdapter(serviceCategoryCollection);
        rcv_group.setAdapter(adapter);

        updateLoading();
    }

    /**
     * The row's views are looked up once when the row is inflated, so binding does not repeat
     * findViewById.
     */
    private class ServiceCategoryViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView imv_thumbnail;
        CustomTextView txv_name;


        ServiceCategoryViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            imv_thumbnail = itemView.findViewById(R.id.thumbnail);
            txv_name = itemView.findViewById(R.id.name);
        }
    }

    /**
     * The adapter keeps the list reference it is given; getItemCount and binding both read from it
     * directly.
     */
    private class ServiceCategoryAdapter extends RecyclerView.Adapter<ServiceCategoryViewHolder> {
        List<ServiceCategory> serviceCategoryCollection;

        public ServiceCategoryAdapter(List<ServiceCategory> serviceCategoryCollection) {
            this.serviceCategoryCollection = serviceCategoryCollection;
        }

        @Override
        public ServiceCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_category_list_item, parent, false);
            ServiceCategoryViewHolder holder = new ServiceCategoryViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ServiceCategoryViewHolder holder, int position) {
            // The category is captured as final so the click listener acts on the category bound
            // to the row at this time.
            final ServiceCategory group = serviceCategoryCollection.get(position);

            // thumbnail
            int thumbnailResourceId = -1 ;
            // Only category ids 1 and 2 have bundled thumbnails. For any other id the ImageView is
            // cleared.
            switch (group.getId()) {
                case 1:
                    thumbnailResourceId = R.drawable.service_1;
                    break;
                case 2:
                    thumbnailResourceId = R.drawable.service_2;
                    break;
            }
            if (thumbnailResourceId != -1) {
                holder.imv_thumbnail.setImageDrawable(ContextCompat.getDrawable(activity, thumbnailResourceId));
            } else {
                // Clearing matters because holders are recycled; otherwise a row could keep the
                // thumbnail of a category bound to it earlier.
                holder.imv_thumbnail.setImageDrawable(null);
            }

            // name
            holder.txv_name.setText(group.getName());

            // click event
            holder.container.setOnClickListener(v -> {
                // Exactly one service skips the list screen, while zero or several services both
                // go to ServiceListActivity.
                List<Service> services = group.getServices();

                if (services.size() == 1) {
                    Service service = services.get(0);

                    // PDF services are not rendered in the app: the content URL is handed to any
                    // installed app that views application/pdf.
                    if (service.isPdf()) {
                        String requestUrl = "https://rest.app-backend.example/v1/" + activity.getString(R.string.service_service_get_content)+"/"+service.getId();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(requestUrl), "application/pdf");
                        // setFlags replaces any earlier flags, then addFlags adds NEW_TASK so the
                        // viewer starts in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        }
                        catch(ActivityNotFoundException e) {
                            Toast.makeText(activity, "You do not have any Pdf Viewer installed on your device. Please install one.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        // Other services open in ServiceActivity, which reads this "serviceId"
                        // extra and closes if it is missing.
                        Intent intent = new Intent(activity, ServiceActivity.class);
                        intent.putExtra("serviceId", service.getId());
                        startActivity(intent);
                    }
                }
                else {
                    Intent intent = new Intent(activity, ServiceListActivity.class);
                    intent.putExtra("serviceCategoryId", group.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return serviceCategoryCollection.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }
    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }
    /**
     * As in ServiceActivity, only the exact step to zero hides the loading view.
     */
    private void updateLoading() {
        loadingCount--;
        if (loadingCount == 0) {
            hideLoading();
        }
    }
}
