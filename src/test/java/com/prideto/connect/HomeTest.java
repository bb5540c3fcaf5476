/*
 * Tests the Home screen in Robolectric against the test backend: banner slides, the unread news
 * count on the News button and in the launcher badge, overlapping banner loads, answers that
 * arrive after logout, and the buttons and side menu. openHome signs in and waits for loading to
 * end. slideCount, newsBadge and launcherBadge read the state the screen and its broadcasts
 * expose. The overlap tests hold backend requests and release them in a chosen order, so that
 * answers arrive late.
 */
package com.prideto.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.prideto.connect.model.HomeBanner;
import com.prideto.connect.ui.BadgeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestBase {
    private HomeActivity openHome() {
        // A launcher that takes ShortcutBadger's default badge broadcast.
        ComponentName launcher = new ComponentName(app.getPackageName(), "LauncherBadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        signIn("somchai01", "password123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home loads in the background, and the loading view going away is taken as the sign that
        // loading finished.
        waitUntil(() -> home.findViewById(R.id.loading).getVisibility() == View.GONE);
        return home;
    }

    private static int slideCount(HomeActivity home) {
        SliderLayout slider = home.findViewById(R.id.banner);
        ViewPagerEx pager = slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // The slider wraps its adapter in an InfinitePagerAdapter, so the number of slides is read
        // from the real adapter inside it.
        return ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter().getCount();
    }

    /** The badge BadgeView puts beside the News button. */
    private static BadgeView newsBadge(HomeActivity home) {
        ViewGroup container = (ViewGroup) home.findViewById(R.id.btn_news).getParent();
        // Relies on the badge being the second child of the News button's parent.
        return (BadgeView) container.getChildAt(1);
    }

    /** The count of the last launcher badge broadcast, or -1. */
    private int launcherBadge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks from the newest broadcast back, so the latest count wins; broadcasts without the
        // badge_count extra are skipped.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).hasExtra("badge_count")) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    private static View button(HomeActivity home, int textId) {
        ArrayList<View> found = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(found, home.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text contains the label, ignoring case; the get throws if no
        // such view is shown.
        return found.get(0);
    }

    @Test
    public void homeShowsServerBannersAndUnreadCount() {
        HomeActivity home = openHome();

        assertEquals(3, slideCount(home));
        for (HomeBanner banner : app.getBannerManager().getHomeBannerCollection()) {
            assertTrue(banner.getBanner().length() > 0);
        }
        BadgeView badge = newsBadge(home);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        // Three unread news items show as "3" on the button badge and in the last launcher
        // broadcast.
        assertEquals(3, launcherBadge());
    }

    @Test
    public void bannersLoadedAgainAreReportedWithTheirOwnFiles() {
        backend.hold("banners/home/");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Three held requests under banners/home/ show that the first load's banner files are
        // waiting.
        waitUntil(() -> backend.requests("banners/home/") == 3);
        backend.hold("banners/home/");
        List<Boolean> complete = new ArrayList<>();
        app.getBannerManager().loadHomeBannerCollection(home, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A completion counts as full only when what equals 200 and every banner in the
                // collection has its file.
                boolean all = msg.what == 200;
                for (HomeBanner banner : app.getBannerManager().getHomeBannerCollection()) {
                    all &= banner.getBanner() != null;
                }
                complete.add(all);
            }
        });
        waitUntil(() -> backend.requests("banners/home/") == 6);
        // The first load's files answer after the second list, then the second load's own.
        backend.release();
        long answered = System.currentTimeMillis() + 1000;
        // Gives a completion up to a second to arrive after the first release. Exactly one true
        // entry must result overall, so a completion reported before the second load's own files
        // arrive would leave a false entry or two entries in the list.
        waitUntil(() -> !complete.isEmpty() || System.currentTimeMillis() > answered);
        backend.release();
        waitUntil(() -> !complete.isEmpty());
        assertEquals(Collections.singletonList(true), complete);
    }

    @Test
    public void answersAfterLogOutAreDropped() {
        signIn("somchai01", "password123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Robolectric.buildActivity(ArticleListActivity.class).setup();
        Robolectric.buildActivity(ProductCategoriesActivity.class).setup();
        // Log out (as the side menu does) while the banner, article and product lists are on their way.
        app.getUserManager().logout(home);
        // Waits until all three requests have reached the backend, then a further second for their
        // answers.
        waitUntil(() -> backend.requests("banners/home") > 0 && backend.requests("articles") > 0
                && backend.requests("products/categories") > 0);
        long answered = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > answered);
        // Answers that arrive after logout must not fill the managers' collections.
        assertNull(app.getBannerManager().getHomeBannerCollection());
        assertNull(app.getArticleManager().getArticleCollection());
        assertNull(app.getProductManager().getProductCategoryCollection());
    }

    @Test
    public void openingNewsMarksAllRead() {
        HomeActivity home = openHome();

        home.findViewById(R.id.btn_news).performClick();
        next(NewsListActivity.class);
        // Both the server's count and the badge must clear; the badge changes only after the
        // answer, so both are polled together.
        waitUntil(() -> backend.findUser("somchai01").optInt("unreadNewsCount") == 0
                && newsBadge(home).getVisibility() == View.GONE);
        assertEquals(0, app.getUserManager().getUser().getUnreadNewsCount());
        assertEquals(0, launcherBadge());
    }

    @Test
    public void buttonsOpenSectionsAndMenuOpensSideMenu() {
        HomeActivity home = openHome();
        int[] texts = {R.string.btn_products_services, R.string.btn_articles, R.string.btn_calculator,
                R.string.btn_order, R.string.btn_payment, R.string.btn_contact};
        Class<?>[] screens = {ProductsServicesActivity.class, ArticleListActivity.class, CalculatorListActivity.class,
                OrderListActivity.class, PaymentMethodsActivity.class, ContactActivity.class};
        for (int i = 0; i < texts.length; i++) {
            button(home, texts[i]).performClick();
            // Each tap must start the matching screen; getNextStartedActivity also removes the
            // intent, so each loop step sees only its own tap's intent.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        shadowOf(home).clickMenuItem(R.id.action_menu);
        // The menu action opens the right-side drawer.
        assertEquals(View.VISIBLE, home.findViewById(R.id.right_drawer).getVisibility());
    }
}
