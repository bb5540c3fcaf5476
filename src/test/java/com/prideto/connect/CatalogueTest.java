/*
 * Walks the product and service catalogues from Home in Robolectric, checking category lists, the
 * screen each category opens and the viewer intent for PDF items against what the test backend
 * serves. openProductsServices and categories reach a loaded category screen. names forces a
 * layout pass so the RecyclerView's rows exist and can be read, and click picks a row by the
 * position of its name in that list. assertItemShown and assertPdfOpened check the two places a
 * row can lead: an item screen or a view intent for a PDF.
 */
package com.prideto.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Jobs 10 and 11: the product and service catalogues, from Home through the real screens.
 */
public class CatalogueTest extends AppTestBase {
    /** Home's products and services button (it has no id) → ProductsServicesActivity. */
    private ProductsServicesActivity openProductsServices() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the label, ignoring case, and the
        // first match is clicked, so no earlier view in the tree may contain the label.
        home.getWindow().getDecorView().findViewsWithText(buttons,
                home.getString(R.string.btn_products_services), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        return next(ProductsServicesActivity.class);
    }

    /** Home → products and services → the given button's categories screen, its list loaded. */
    private <T extends Activity> T categories(int button, Class<T> screen, int count) {
        openProductsServices().findViewById(button).performClick();
        T activity = next(screen);
        // The list fills in asynchronously, so the test polls until exactly count rows are laid
        // out.
        waitUntil(() -> names(activity, R.id.category_list).size() == count);
        return activity;
    }

    /** The names shown in the list's rows, after a layout pass. */
    private static List<String> names(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        // Without a measure and layout the RecyclerView has no child rows; an exact 1080 by 4000
        // pass lays out as many rows as fit in that height, and names are read in child order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static void click(Activity activity, int listId, String name) {
        RecyclerView list = activity.findViewById(listId);
        // The index in names equals the child index because both come from the same layout; a name
        // that is not shown gives -1, getChildAt returns null and the click throws.
        list.getChildAt(names(activity, listId).indexOf(name)).performClick();
    }

    /** Waits for the item screen to show the name, the banner and the content page. */
    private static void assertItemShown(Activity item, String name, String contentPath) {
        ImageView banner = item.findViewById(R.id.banner);
        // The banner image arrives after the screen opens, so the checks wait for its drawable
        // first.
        waitUntil(() -> banner.getDrawable() != null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(name, ((TextView) item.findViewById(R.id.name)).getText().toString());
        WebView content = item.findViewById(R.id.content);
        // Only the tail of the URL is compared, so the check does not depend on the server's host.
        assertTrue(shadowOf(content).getLastLoadedUrl().endsWith("/v1/" + contentPath));
    }

    private void assertPdfOpened(String contentPath) {
        // Takes the next started activity from the application's queue; a PDF row starts a view
        // intent rather than one of the app's screens.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertTrue(intent.getData().toString().endsWith("/v1/" + contentPath));
    }

    @Test
    public void productCategoriesListTheServersCategories() {
        ProductCategoriesActivity screen = categories(R.id.btn_products, ProductCategoriesActivity.class, 5);
        assertEquals(Arrays.asList("Floor slabs", "Piles", "Beams", "Wall panels", "Accessories"),
                names(screen, R.id.category_list));
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void oneProductCategoryOpensTheProduct() {
        ProductCategoriesActivity screen = categories(R.id.btn_products, ProductCategoriesActivity.class, 5);
        click(screen, R.id.category_list, "Piles");
        // A category that holds a single product goes straight to that product's screen instead of
        // a list.
        assertItemShown(next(ProductActivity.class), "Spun pile", "products/content/201");
    }

    @Test
    public void severalProductCategoryOpensTheListAndAPdfProductOpensAViewer() {
        ProductCategoriesActivity screen = categories(R.id.btn_products, ProductCategoriesActivity.class, 5);
        click(screen, R.id.category_list, "Floor slabs");
        ProductListActivity list = next(ProductListActivity.class);
        waitUntil(() -> names(list, R.id.product_list).size() == 4);
        assertEquals(Arrays.asList("Hollow core slab", "Solid plank slab", "Prestressed slab", "Floor slab catalogue"),
                names(list, R.id.product_list));
        assertNotNull(app.getProductManager().getProduct(101).getThumbnail());

        // The PDF entry sits in the same list as the other products but opens a viewer instead of
        // a product screen.
        click(list, R.id.product_list, "Floor slab catalogue");
        assertPdfOpened("products/content/104");
    }

    @Test
    public void servicesTakeTheSamePaths() {
        ServiceCategoriesActivity screen = categories(R.id.btn_services, ServiceCategoriesActivity.class, 2);
        assertEquals(Arrays.asList("Installation", "Engineering"), names(screen, R.id.category_list));

        click(screen, R.id.category_list, "Installation");
        assertItemShown(next(ServiceActivity.class), "Slab installation", "services/content/11");

        // The category screen is still live after the service screen opened, so a second category
        // can be clicked on it.
        click(screen, R.id.category_list, "Engineering");
        ServiceListActivity list = next(ServiceListActivity.class);
        waitUntil(() -> names(list, R.id.service_list).size() == 3);
        assertEquals(Arrays.asList("Structural design", "Site survey", "Service brochure"), names(list, R.id.service_list));
        click(list, R.id.service_list, "Service brochure");
        assertPdfOpened("services/content/23");
    }

    @Test
    public void itemScreenLoadsItsOwnCatalogueWhenNotCached() {
        // Started directly with only an id, skipping the lists, so the catalogue has not been
        // loaded; the screen must fetch it itself and stay open.
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
                new Intent(app, ProductActivity.class).putExtra("productId", 302)).setup().get();
        assertItemShown(product, "I-beam", "products/content/302");
        assertFalse(product.isFinishing());

        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class,
                new Intent(app, ServiceActivity.class).putExtra("serviceId", 22)).setup().get();
        assertItemShown(service, "Site survey", "services/content/22");
        assertFalse(service.isFinishing());
    }

    @Test
    public void serverErrorShowsTheLoadError() {
        // Only the categories request fails, with status 500, and the screen must show the load
        // error in an alert.
        backend.setFailure("products/categories", 500);
        openProductsServices().findViewById(R.id.btn_products).performClick();
        next(ProductCategoriesActivity.class);
        waitUntil(() -> alertMessage() != null);
        assertEquals(app.getString(R.string.msg_err_cannot_load_data), alertMessage());
    }
}
