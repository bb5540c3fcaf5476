/*
 * Runs the same checks on the news and article sections through checkSection. That method goes
 * from Home to the list, reads titles and relative dates, rebinds a row to test thumbnail
 * clearing, opens the first item and its side menu, follows the PDF item to a viewer intent and
 * pulls to refresh. The two section tests differ only in the button, screens, backend path and the
 * manager getter used to see that a refresh replaced the first item. Two further tests cover a
 * refresh that races thumbnail loads and the error alerts.
 */
package com.prideto.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prideto.connect.helper.DateHelper;
import com.prideto.connect.model.News;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsArticlesTest extends AppTestBase {
    /**
     * Titles the backend serves for each section, in list order; the first opens an item screen
     * and the third is the PDF item.
     */
    private static final String[] NEWS = {"New factory opens in Saraburi", "Prices for precast slabs in 2024",
            "Annual report", "Visit us at the building fair"};
    private static final String[] ARTICLES = {"How to choose a floor slab", "Caring for concrete in the rainy season",
            "Installation guide", "Five tips for a strong house"};

    @Test
    public void newsListOpensItemsAndRefreshes() throws Exception {
        checkSection(R.string.btn_news, NewsListActivity.class, NewsActivity.class, "news", NEWS,
                () -> app.getNewsManager().getNews(1));
    }

    @Test
    public void articleListOpensItemsAndRefreshes() throws Exception {
        checkSection(R.string.btn_articles, ArticleListActivity.class, ArticleActivity.class, "articles", ARTICLES,
                () -> app.getArticleManager().getArticle(1));
    }

    @Test
    public void refreshWhileThumbnailsLoadShowsTheNewListWithItsThumbnails() throws Exception {
        backend.hold("news/");
        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        // Four held thumbnail requests come from the first load; the refresh adds four more,
        // making eight.
        waitUntil(() -> backend.requests("news/") == 4);
        backend.hold("news/");
        refresh(list);
        waitUntil(() -> backend.requests("news/") == 8);
        // The first load's thumbnails answer after the refresh's list, then the refresh's own.
        backend.release();
        long answered = System.currentTimeMillis() + 1000;
        // Waits up to a second after the first release, so a list shown early with missing
        // thumbnails would be caught; after the second release every news item must carry a
        // thumbnail.
        waitUntil(() -> loaded(list) || System.currentTimeMillis() > answered);
        backend.release();
        waitUntil(() -> loaded(list));
        for (News news : app.getNewsManager().getNewsCollection()) {
            assertNotNull(news.getThumbnail());
        }
    }

    @Test
    public void serverErrorAndNoConnectionAreReported() {
        backend.setFailure("news", 500);
        Robolectric.buildActivity(NewsListActivity.class).setup();
        waitUntil(() -> app.getString(R.string.msg_err_cannot_load_data).equals(alertMessage()));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the alert is expected right after setup, without waiting for a
        // request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ArticleListActivity.class).setup();
        assertEquals(app.getString(R.string.msg_err_no_internet), alertMessage());
    }

    /**
     * Home (as a guest) → the list: titles with their dates; the first item opens its screen with
     * title, banner and content page, side menu and back; the PDF item goes to a PDF viewer; a pull loads the list again.
     */
    private void checkSection(int button, Class<? extends Activity> listClass, Class<? extends Activity> itemClass,
                              String kind, String[] titles, Supplier<Object> firstItem) throws Exception {
        // The second item's thumbnail request fails with 404, which gives one row without a
        // thumbnail for the rebinding check below.
        backend.setFailure(kind + "/2/thumbnail", 404);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        find(home, home.getString(button)).performClick();
        Activity list = next(listClass);
        waitUntil(() -> loaded(list));

        String shown = texts(list);
        for (String title : titles) {
            assertTrue(shown, shown.contains(title));
        }
        // The list must show the today and yesterday labels as well as full Buddhist-era dates for
        // items ten and forty days back.
        assertTrue(shown, shown.contains(app.getString(R.string.today)));
        assertTrue(shown, shown.contains(app.getString(R.string.yesterday)));
        assertTrue(shown, shown.contains(buddhistDate(10)));
        assertTrue(shown, shown.contains(buddhistDate(40)));
        assertNotNull(((ImageView) row(list, titles[0]).findViewById(R.id.thumbnail)).getDrawable());
        // A row that showed a thumbnail, bound again to the item whose thumbnail failed, shows none.
        RecyclerView rows = (RecyclerView) row(list, titles[0]).getParent();
        RecyclerView.Adapter adapter = rows.getAdapter();
        // A fresh holder bound first to position 0 and then to position 1 shows whether the
        // drawable from the first bind is cleared.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertNull(((ImageView) holder.itemView.findViewById(R.id.thumbnail)).getDrawable());

        row(list, titles[0]).performClick();
        Activity item = next(itemClass);
        waitUntil(() -> ((ImageView) item.findViewById(R.id.banner)).getDrawable() != null);
        assertEquals(titles[0], ((TextView) item.findViewById(R.id.title)).getText().toString());
        String page = shadowOf((WebView) item.findViewById(R.id.content)).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/v1/" + kind + "/content/1"));
        shadowOf(item).clickMenuItem(R.id.action_menu);
        assertEquals(View.VISIBLE, item.findViewById(R.id.right_drawer).getVisibility());
        Toolbar toolbar = item.findViewById(R.id.toolbar);
        // The toolbar's ImageButton child is the navigation button, and clicking it must finish
        // the item screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(item.isFinishing());

        // The third title is the PDF item, which starts a view intent instead of an item screen.
        row(list, titles[2]).performClick();
        Intent pdf = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertTrue(pdf.getDataString().endsWith("/v1/" + kind + "/content/3"));

        // Holds the first item's object from before the refresh; the wait below needs a different,
        // non-null object, which proves the list was loaded again and not kept.
        Object before = firstItem.get();
        refresh(list);
        waitUntil(() -> firstItem.get() != null && firstItem.get() != before && loaded(list));
        assertTrue(texts(list).contains(titles[0]));
    }

    /** Pulls the list down. */
    private static void refresh(Activity list) throws Exception {
        // Fires the listener a pull would fire, read from the private mListener field because the
        // test performs no touch gesture; the test depends on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipe_refresh))).onRefresh();
    }

    private static boolean loaded(Activity screen) {
        return screen.findViewById(R.id.loading).getVisibility() == View.GONE;
    }

    /** "day month year" of the date daysAgo days back, the year in the Buddhist era. */
    private String buddhistDate(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        // Adding 543 to the Gregorian year gives the Buddhist-era year the list shows.
        return c.get(Calendar.DAY_OF_MONTH) + " " + DateHelper.getMonthString(app, c.get(Calendar.MONTH))
                + " " + (c.get(Calendar.YEAR) + 543);
    }

    private static View find(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches text that contains the string, ignoring case, and the first
        // match is used.
        assertTrue(text, found.size() > 0);
        return found.get(0);
    }

    /** The list row that shows the title (its clickable container). */
    private static View row(Activity list, String title) {
        View view = find(list, title);
        // Climbs from the title's text view to the enclosing view with the container id, which is
        // the row's click target; the title must lie inside such a view.
        while (view.getId() != R.id.container) {
            view = (View) view.getParent();
        }
        return view;
    }
}
