/*
 * Shows a list of news items in a RecyclerView. The items come from the collection cached by the
 * application's news manager, or are fetched when nothing is cached or a pull-to-refresh asks for
 * fresh data. onCreate binds the views, sets up the drawer, the toolbar and the refresh gesture,
 * then calls setupData(false). setupData shows the loading overlay and arms loadingCount, which
 * updateLoading counts down to hide the overlay once a load path ends. Fetched results arrive
 * through a Handler whose msg.what picks one of four outcomes: build the list, finish silently,
 * log out, or show an error dialog. The inner adapter binds each News to a row and, on tap, opens
 * a PDF viewer or NewsActivity.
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

import com.prideto.connect.helper.DateHelper;
import com.prideto.connect.helper.UiHelper;
import com.prideto.connect.model.News;
import com.prideto.connect.sys.Application;
import com.prideto.connect.ui.CustomTextView;
import com.prideto.connect.ui.RightDrawer;

import java.util.List;

public class NewsListActivity extends AppCompatActivity {

    @BindView(R.id.loading)
    View loading;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.right_drawer)
    RightDrawer rightDrawer;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swp_refresh;
    @BindView(R.id.news_list)
    RecyclerView rcv_news;

    private Application app;
    private Activity activity;
    /**
     * Number of loads still pending before the overlay hides; setupData sets it to 1 because only
     * the news load runs, and updateLoading hides the overlay only when it reaches exactly 0.
     */
    private int loadingCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        ButterKnife.bind(this);

        app = (Application) getApplication();
        // Kept so that the Handler, the lambdas and the inner adapter can pass this activity as a
        // Context.
        activity = this;

        // Setup Right Drawer
        rightDrawer.setup();

        // Setup Action Bar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        // Setup Swipe Refresh
        swp_refresh.setOnRefreshListener(() -> {
            // The swipe spinner is stopped right after starting the reload, so progress is shown
            // by the loading overlay instead of the gesture indicator.
            setupData(true);
            swp_refresh.setRefreshing(false);
        });
        rcv_news.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rcv_news, int dx, int dy) {
                // Pull-to-refresh is allowed only while the first attached child starts at or
                // below the list's top edge; an empty list gives top 0 and keeps the gesture
                // enabled.
                int top = (rcv_news == null || rcv_news.getChildCount() == 0) ? 0 : rcv_news.getChildAt(0).getTop();
                swp_refresh.setEnabled(top >= 0);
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
        boolean handled = false;

        // The drawer button toggles the right drawer and reports the item as handled; every other
        // item falls through to the default handling.
        if (item.getItemId() == R.id.action_menu) {
            rightDrawer.toggleOpen();

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Shows the overlay before resetting the counter, so the single updateLoading call at the end
     * of any news path hides it again.
     */
    private void setupData(boolean forceUpdate) {
        showLoading();

        loadingCount = 1;

        setupNews(forceUpdate);
    }

    private void setupNews(boolean forceUpdate) {
        List<News> newsCollection =  app.getNewsManager().getNewsCollection();
        // A fetch happens when forced or when nothing is cached (null); an empty but non-null
        // cached list is shown directly without a network call.
        if (forceUpdate || newsCollection == null) {
            app.getNewsManager().loadNewsCollection(activity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        // The cast relies on the news manager putting a List<News> in msg.obj for
                        // code 200; setupNewsUi also performs the countdown for this branch.
                        case 200:
                            List<News> newsCollection = (List<News>) msg.obj;

                            setupNewsUi(newsCollection);

                            break;
                        // Code 0 only ends the loading state, with no message to the user.
                        case 0:
                            updateLoading();

                            break;
                        // A 401 ends loading and then logs the user out through the user manager.
                        case 401:
                            updateLoading();

                            app.getUserManager().logout(activity);

                            break;
                        // Any other code ends loading and shows a generic load-error dialog.
                        default:
                            updateLoading();

                            UiHelper.showAlertDialog(activity, getString(R.string.msg_err_cannot_load_data));

                            break;
                    }
                }
            });
        } else {
            setupNewsUi(newsCollection);
        }
    }

    /**
     * Builds a fresh layout manager and adapter on each call, so a refresh replaces the whole
     * list, then counts the load as finished.
     */
    private void setupNewsUi(List<News> newsCollection) {
        rcv_news.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rcv_news.setLayoutManager(mLayoutManager);

        NewsAdapter adapter = new NewsAdapter(newsCollection);
        rcv_news.setAdapter(adapter);

        updateLoading();
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * With loadingCount set to 1 by setupData, the first call brings it to 0 and hides the
     * overlay; later calls take it below zero and hide nothing.
     */
    private void updateLoading() {
        loadingCount--;

        if (loadingCount == 0) {
            hideLoading();
        }
    }

    /**
     * Holds the list reference it is given and reads its size on each getItemCount call, so rows
     * follow that list.
     */
    private class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {

        List<News> newsCollection;

        public NewsAdapter(List<News> newsCollection) {
            this.newsCollection = newsCollection;
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
            NewsViewHolder vh = new NewsViewHolder(v);

            return vh;
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, int position) {
            News news = newsCollection.get(position);

            Bitmap thumbnail = news.getThumbnail();
            // Rows are recycled, so a null thumbnail must clear the image, or the row would keep
            // the bitmap of an earlier item.
            if (thumbnail != null) {
                holder.imv_thumbnail.setImageBitmap(thumbnail);
            } else {
                holder.imv_thumbnail.setImageDrawable(null);
            }
            holder.txv_title.setText(news.getTitle());
            holder.txv_date.setText(DateHelper.toDateString(activity, news.getCreatedAt()));

            // The lambda captures this row's News; rebinding the holder replaces the listener, so
            // a tap always acts on the item currently shown.
            holder.container.setOnClickListener(v -> {
                if (news.isPdf()) {
                    // PDF items are not opened in the app: the URL is the service base plus the
                    // content path resource and the item id, handed to any app that views
                    // application/pdf.
                    String url = "https://rest.app-service.example/v1/"
                            + activity.getString(R.string.service_news_get_content)
                            + "/" + news.getId();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // When no installed app handles the PDF intent, startActivity throws
                    // ActivityNotFoundException and a short toast is shown instead.
                    try {
                        startActivity(intent);
                    } catch(ActivityNotFoundException e) {
                        Toast.makeText(activity,
                                "You do not have any Pdf Viewer installed on your device. " +
                                "Please install one.",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Other items open NewsActivity, passing only the id under the "newsId" extra.
                    Intent intent = new Intent(activity, NewsActivity.class);
                    intent.putExtra("newsId", news.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return newsCollection.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    /**
     * Looks up the four child views once per inflated row, so binding only sets their content.
     */
    private class NewsViewHolder extends RecyclerView.ViewHolder {

        View container;
        ImageView imv_thumbnail;
        CustomTextView txv_title;
        CustomTextView txv_date;

        NewsViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.container);
            imv_thumbnail = v.findViewById(R.id.thumbnail);
            txv_title = v.findViewById(R.id.title);
            txv_date = v.findViewById(R.id.date);
        }
    }
}
