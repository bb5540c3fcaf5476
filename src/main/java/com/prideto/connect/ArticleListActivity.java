/*
 * Lists the articles from the application's article manager in a RecyclerView and opens the one
 * tapped. setupData shows the loading view with a counter of one. setupArticle then reuses the
 * manager's collection, or loads it when a pull-to-refresh asks for a reload or no collection is
 * held yet; the loaded list arrives in a code-200 message. setupArticleUi installs a new adapter
 * over that list and ends the loading. Tapping a PDF article hands its content URL to an external
 * PDF viewer, and any other article opens ArticleActivity with its id.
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
import com.prideto.connect.model.Article;
import com.prideto.connect.sys.Application;
import com.prideto.connect.ui.CustomTextView;
import com.prideto.connect.ui.RightDrawer;

import java.util.List;

public class ArticleListActivity extends AppCompatActivity {
    private Activity activity;
    private Application app;

    @BindView(R.id.loading) View loading; private int loadingCount;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.right_drawer) RightDrawer rightDrawer;
    @BindView(R.id.swipe_refresh) SwipeRefreshLayout swp_refresh;
    @BindView(R.id.article_list) RecyclerView rcv_article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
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
        toolbar.setNavigationOnClickListener(v -> finish());

        // The swipe spinner is cleared at once; progress is shown instead by the loading view that
        // setupData turns on.
        swp_refresh.setOnRefreshListener(() -> {
            setupData(true);
            swp_refresh.setRefreshing(false);
        });

        rcv_article.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rcv_article, int dx, int dy) {
                // The first attached child's top turns negative once the list has scrolled past
                // its start, so pull-to-refresh is enabled only at the top. With no children the
                // value is 0, which keeps it enabled.
                int topRowVerticalPosition =
                        (rcv_article == null || rcv_article.getChildCount() == 0) ?
                                0 : rcv_article.getChildAt(0).getTop();
                swp_refresh.setEnabled(topRowVerticalPosition >= 0);
            }

            // Adds nothing beyond the default behaviour.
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
        boolean result = true;
        if (item.getItemId() == R.id.action_menu) {
            rightDrawer.toggleOpen();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void setupData(boolean reload) {
        showLoading();
        // One pending load, which setupArticleUi or an error branch of the handler finishes.
        loadingCount = 1;
        setupArticle(reload);
    }
    private void setupArticle(boolean reload) {
        final List<Article> articleCollection = app.getArticleManager().getArticleCollection();
        // reload forces a fresh load even when the manager already holds a collection.
        if(reload || articleCollection == null) {
            app.getArticleManager().loadArticleCollection(activity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                            updateLoading();
                            break;
                        case 200:
                            // The success message carries the loaded list in msg.obj, and the
                            // unchecked cast expects a List<Article> there.
                            List<Article> articleCollection = (List<Article>) msg.obj;
                            setupArticleUi(articleCollection);
                            break;
                        case 401:
                            // Code 401 ends the loading and logs the user out through the user
                            // manager.
                            updateLoading();
                            app.getUserManager().logout(activity);
                            break;
                        default:
                            // Any other code ends the loading and shows the generic cannot-load
                            // alert.
                            updateLoading();
                            UiHelper.showAlertDialog(activity, getString(R.string.msg_err_cannot_load_data));
                            break;
                    }
                }
            });
        } else {
            setupArticleUi(articleCollection);
        }
    }
    /**
     * Each call builds a new layout manager and adapter, so a refresh replaces the whole list
     * rather than updating rows. The adapter keeps the given list itself, so it sees later changes
     * to that list object.
     */
    private void setupArticleUi(List<Article> articleCollection) {
        rcv_article.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rcv_article.setLayoutManager(layoutManager);
        ArticleAdapter adapter = new ArticleAdapter(articleCollection);
        rcv_article.setAdapter(adapter);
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
        if(loadingCount == 0){
            hideLoading();
        }
    }

    /**
     * Binds each article in the list to a row by position; the row count is the list size.
     */
    private class ArticleAdapter extends RecyclerView.Adapter<ArticleViewHolder> {
        List<Article> articleCollection;
        public ArticleAdapter(List<Article> articleCollection) {
            this.articleCollection = articleCollection;
        }

        @Override
        public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed so the row's layout params resolve, but attachToRoot is false
            // because RecyclerView adds rows itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_list_item, parent, false);
            ArticleViewHolder holder = new ArticleViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ArticleViewHolder holder, int position) {
            // Without a thumbnail the image is cleared, so a recycled row keeps no other article's.
            final Article article = articleCollection.get(position);
            Bitmap thumbnail = article.getThumbnail();
            if(thumbnail != null) {
                holder.imv_thumbnail.setImageBitmap(thumbnail);
            } else {
                holder.imv_thumbnail.setImageDrawable(null);
            }

            holder.txv_title.setText(article.getTitle());
            // The creation time is formatted by DateHelper using the activity as context.
            holder.txv_date.setText(DateHelper.toDateString(activity, article.getCreatedAt()));
            holder.container.setOnClickListener(v -> {
                // PDF articles build the same content URL that ArticleActivity loads into its web
                // view, then ask any app that views application/pdf to open it in a new task.
                if(article.isPdf()) {
                    String url = "https://rest.articles-service.example/v1/" + activity.getString(R.string.service_article_get_content) + "/" + article.getId();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try
                    {
                        startActivity(intent);
                    }
                    catch(ActivityNotFoundException e)
                    {
                        // startActivity throws ActivityNotFoundException when no installed app
                        // handles the PDF intent, and that case becomes a short toast.
                        Toast.makeText(activity, "You do not have any Pdf Viewer installed on your device. Please install one.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // ArticleActivity reads this id with -1 as its default.
                    Intent intent = new Intent(activity, ArticleActivity.class);
                    intent.putExtra("articleId", article.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Drives how many rows RecyclerView asks onBindViewHolder for.
            return articleCollection.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }
    /**
     * Looks up the row's views once, when the holder is made, so binding a recycled row needs no
     * further findViewById calls.
     */
    private class ArticleViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView imv_thumbnail;
        CustomTextView txv_title, txv_date;

        ArticleViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            imv_thumbnail = itemView.findViewById(R.id.thumbnail);
            txv_title = itemView.findViewById(R.id.title);
            txv_date = itemView.findViewById(R.id.date);
        }
    }
}
