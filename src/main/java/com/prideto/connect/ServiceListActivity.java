/*
 * Shows the services of one category, picked by the "serviceCategoryId" intent extra, as a list or
 * a two-column grid, and opens a service when it is tapped. Start-up and each pull-to-refresh go
 * through setupData, which shows the loading view and hands off to setupServices to make sure the
 * services have thumbnails. setupServices counts serviceCounter down as cached thumbnails are
 * found or loader callbacks arrive; only when it reaches zero does setupServiceUi build the
 * adapter and hide the loading view. The serviceLoad counter lets callbacks from an earlier load
 * be ignored.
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
import com.prideto.connect.model.Service;
import com.prideto.connect.model.ServiceCategory;
import com.prideto.connect.sys.Application;
import com.prideto.connect.ui.CustomTextView;
import com.prideto.connect.ui.RightDrawer;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ServiceListActivity extends AppCompatActivity {
    @BindView(R.id.loading)
    View loading;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.right_drawer)
    RightDrawer rightDrawer;
    @BindView(R.id.service_list)
    RecyclerView rcv_service;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swp_refresh;
    private Application app;
    private ServiceCategory serviceCategory;
    /**
     * Tasks still pending before the loading view hides; setupData sets it to 1 and the single
     * updateLoading call from setupServiceUi brings it to 0.
     */
    private int loadingCount;
    /**
     * Thumbnails still outstanding in the current load; when it reaches 0 the list is built.
     */
    private int serviceCounter;
    /** Counts loads; a thumbnail callback of an earlier load (before a refresh) is dropped. */
    private int serviceLoad;
    /**
     * Holds this activity so the anonymous Handler and the lambdas can pass it as a context.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        ButterKnife.bind(this);

        app = (Application) getApplication();
        activity = this;

        // -1 marks a missing extra, and the screen closes before any UI is set up because there is
        // no category to show.
        int groupId = getIntent().getIntExtra("serviceCategoryId", -1);
        if(groupId == -1) {
            finish();
            return;
        }

        // An id with no matching category also closes the screen; the return keeps the rest of
        // onCreate from using a null serviceCategory.
        serviceCategory = app.getServiceManager().getServiceCategory(groupId);
        if(serviceCategory == null) {
            finish();
            return;
        }

        rightDrawer.setup();

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        // A refresh forces every thumbnail to reload; the swipe spinner is stopped at once because
        // the loading view shows progress instead.
        swp_refresh.setOnRefreshListener(() -> {
            setupData(true);
            swp_refresh.setRefreshing(false);
        });
        rcv_service.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Top offset of the first visible child, or 0 when there is none
                int topRowVerticalPosition =
                        (view == null || view.getChildCount() == 0) ?
                                0 : view.getChildAt(0).getTop();
                // Pull-to-refresh is only allowed while the first child is not scrolled above the top
                swp_refresh.setEnabled(topRowVerticalPosition >= 0);
            }
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
            }
        });

        // The first load passes false, so thumbnails that services already hold are reused.
        setupData(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val;

        // action_menu goes to the home page through app; any other item gets the default handling.
        if(item.getItemId() == R.id.action_menu) {
            app.gotoHomePage(this);
            val = true;
        } else {
            val = super.onOptionsItemSelected(item);
        }

        return val;
    }

    /**
     * Resets loadingCount to 1 on every call, matching the one updateLoading that setupServiceUi
     * makes when this load completes.
     */
    private void setupData(boolean reload) {
        showLoading();
        loadingCount = 1;
        setupServices(serviceCategory, reload);
    }

    private void setupServices(ServiceCategory serviceCategory, boolean reload) {
        final List<Service> serviceCollection = serviceCategory.getServices();
        // Increments serviceLoad and captures the new value in load; each handler compares it with
        // the current serviceLoad, so after a refresh, replies to older requests neither change
        // serviceCounter nor rebuild the list.
        final int load = ++serviceLoad;

        serviceCounter = serviceCollection.size();
        // With no services, the list is built at once with an empty adapter; otherwise no
        // countdown would ever reach zero and the loading view would stay.
        if(serviceCounter == 0) {
            setupServiceUi(serviceCollection);
            return;
        }

        for(final Service service : serviceCollection) {
            Bitmap thumbnail = service.getThumbnail();
            // Example: with three services, two of which already hold thumbnails, and reload
            // false, the loop brings the counter from 3 to 1 and makes one loadThumbnail request,
            // whose callback brings it to 0. With reload true, all three are requested.
            if(!reload && thumbnail != null) {
                serviceCounter--;
                if(serviceCounter == 0) {
                    setupServiceUi(serviceCollection);
                }
            } else {
                app.getServiceManager().loadThumbnail(activity, service, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (load != serviceLoad) {
                            return;
                        }

                        // Statuses 0 and 200 pass silently, 401 logs the user out, and any other
                        // status shows an alert; in each case the counter is still decremented, so
                        // one failed thumbnail does not block the list.
                        int status = msg.what;
                        switch (status) {
                            case 0:
                            case 200:
                                break;
                            case 401:
                                app.getUserManager().logout(activity);
                                break;
                            default:
                                // general errors
                                UiHelper.showAlertDialog(activity, getString(R.string.msg_err_cannot_load_data));
                                break;
                        }

                        serviceCounter--;
                        if(serviceCounter == 0) {
                            setupServiceUi(serviceCollection);
                        }
                    }
                });
            }
        }
    }

    /**
     * The layout is chosen by screen width: narrower than dpToPx(640) gives a single-column list,
     * wider gives a two-column grid. For example, if dpToPx returns 1920, a 1080-pixel-wide screen
     * gets the list. A new adapter is attached on each load.
     */
    private void setupServiceUi(List<Service> serviceCollection) {
        rcv_service.setHasFixedSize(true);

        Log.d("me", "screen width: " +UiHelper.getScreenDimension(this).width);
        Log.d("me", "640: " + UiHelper.dpToPx(this, 640));
        if(UiHelper.getScreenDimension(this).width < UiHelper.dpToPx(this, 640)) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            rcv_service.setLayoutManager(layoutManager);
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            rcv_service.setLayoutManager(layoutManager);
        }

        ServiceAdapter adapter = new ServiceAdapter(serviceCollection);
        rcv_service.setAdapter(adapter);

        updateLoading();
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * The loading view is hidden only when the count hits exactly zero; extra calls push it below
     * zero and leave the view as it is.
     */
    private void updateLoading() {
        loadingCount--;
        if(loadingCount == 0) {
            hideLoading();
        }
    }

    /**
     * Binds each service's thumbnail and name into service_list_item rows. It keeps a reference to
     * the list it was given, not a copy.
     */
    private class ServiceAdapter extends RecyclerView.Adapter<ServiceViewHolder> {
        List<Service> serviceCollection;

        public ServiceAdapter(List<Service> serviceCollection) {
            this.serviceCollection = serviceCollection;
        }

        @Override
        public ServiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.service_list_item, viewGroup, false);
            ServiceViewHolder holder = new ServiceViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(ServiceViewHolder holder, int position) {
            final Service service = serviceCollection.get(position);
            // Clearing the image when there is no thumbnail stops a recycled row from still
            // showing the previous service's picture.
            Bitmap thumbnail = service.getThumbnail();
            if(thumbnail != null) {
                holder.imv_thumbnail.setImageBitmap(thumbnail);
            } else {
                holder.imv_thumbnail.setImageDrawable(null);
            }
            holder.txv_name.setText(service.getName());
            // The listener captures this row's service, so rebinding a recycled holder replaces it
            // with the new service.
            holder.container.setOnClickListener(v -> {
                // service view
                if(service.isPdf()) {
                    // PDF services build a content URL from the service id and hand it to any app
                    // that views application/pdf; if none is installed, a toast is shown instead
                    // of an uncaught ActivityNotFoundException.
                    String url = "http://rest.service-portal.example/v1/" + activity.getString(R.string.service_service_get_content) + "/" + service.getId();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try{
                        startActivity(intent);
                    }
                    catch(ActivityNotFoundException e){
                        Toast.makeText(activity, "You don no have any Pdf Viewer installed on your device. Please install one.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-PDF services open ServiceActivity, which receives only the id, under
                    // "serviceId".
                    Intent intent = new Intent(activity, ServiceActivity.class);
                    intent.putExtra("serviceId", service.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return serviceCollection.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so onBindViewHolder does no view
     * searches.
     */
    private class ServiceViewHolder extends RecyclerView.ViewHolder {
        View container;
        RoundedImageView imv_thumbnail;
        CustomTextView txv_name;

        ServiceViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            imv_thumbnail = itemView.findViewById(R.id.thumbnail);
            txv_name = itemView.findViewById(R.id.name);
        }
    }
}
