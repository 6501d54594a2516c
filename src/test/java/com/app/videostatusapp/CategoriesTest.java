/*
 * Drives the category screens end to end against the stub server: each test launches the app
 * through the splash screen, opens the Categories tab, taps grid cells and starts whichever screen
 * the app asks for next. It checks what a user sees, namely toolbar titles, grid names and list
 * titles, with the expected titles derived from the server's own data through t. Replies arrive on
 * the paused main looper, so every check that depends on one polls with waitFor or shows. The
 * tests change the server's answers by editing server.data before a request, and they switch
 * connectivity with online.
 */
package com.app.videostatusapp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.myapp.video.apps.videostatus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The Categories tab, CategoryListing and SubCategoryActivity, with its error paths. */
public class CategoriesTest extends BrowseRun {

    /**
     * Polls until the adapter holds exactly count cells, because the children arrive in a later
     * reply and an earlier read would find the grid empty or partly bound.
     */
    private static RecyclerView grid(final SubCategoryActivity sub, final int count) throws Exception {
        final RecyclerView grid = (RecyclerView) sub.findViewById(R.id.recyclerViewCategories);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == count;
            }
        });
        return grid;
    }

    @Test
    public void categoriesTabShowsTheMenuAndOpensAListingOrSubCategories() throws Exception {
        MainActivity main = launch(new Intent());
        // categories clicks the first child of the bottom bar, which brings up the
        // FragmentCategories grid checked on the next line.
        RecyclerView grid = categories(main);
        assertEquals(Arrays.asList("Love", "Sad", "Funny", "Friendship", "Festivals"), names(grid));

        // A category without children asks for CategoryListing; open skips any other screens the
        // app asked for and starts that one with the app's own Intent.
        tap(grid, "Sad");
        CategoryListing listing = open(CategoryListing.class);
        assertEquals("Sad", listing.getSupportActionBar().getTitle());
        shows((RecyclerView) listing.findViewById(R.id.recyclerViewSearchTag), t(115, 105, 104));

        // Festivals has children, so the same tap asks for SubCategoryActivity instead, and that
        // screen shows the name in upper case.
        tap(grid, "Festivals");
        SubCategoryActivity sub = open(SubCategoryActivity.class);
        assertEquals("FESTIVALS", sub.getSupportActionBar().getTitle());
    }

    /** Love gets 8 more (older, little watched) videos so that it takes two pages. */
    @Test
    public void categoryListingPagesAndItsTogglesRefetchInTheirOrder() throws Exception {
        // Each copy starts from the first video, keeping its other fields, which puts it in the
        // Love listing below; the copies get IDs 201 to 208 and view counts 10, 20 up to 80.
        for (int i = 1; i <= 8; i++) {
            JsonObject v = server.data.getAsJsonArray("videos").get(0).getAsJsonObject().deepCopy();
            v.addProperty("VideoID", "" + (200 + i));
            v.addProperty("Title", "Love Clip " + i);
            v.addProperty("View", 10 * i);
            v.addProperty("date", "2023-01-0" + i);
            server.data.getAsJsonArray("videos").add(v);
        }
        MainActivity main = launch(new Intent());
        tap(categories(main), "Love");
        CategoryListing listing = open(CategoryListing.class);
        RecyclerView list = (RecyclerView) listing.findViewById(R.id.recyclerViewSearchTag);
        // The first page holds 10 of the 12 Love videos, newest first; the scroll fetches the
        // remaining 201 and 202, and a second scroll at the end leaves the count at 12.
        shows(list, t(116, 103, 102, 101, 208, 207, 206, 205, 204, 203));
        scrollToEnd(list);
        shows(list, t(116, 103, 102, 101, 208, 207, 206, 205, 204, 203, 202, 201));
        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getItemCount());

        TextView popular = (TextView) listing.findViewById(R.id.txtPopular);
        TextView sort = (TextView) listing.findViewById(R.id.txtSort);
        // The first Popular tap orders by views from most to least (102 first, the added clips
        // last), and a second tap reverses that order; the sort toggle then goes from old to new
        // and back, ending in the starting order.
        toggle(popular, list, t(102, 116, 101, 103, 208, 207, 206, 205, 204, 203, 202, 201));
        assertEquals("Popular \u25b4", popular.getText().toString());
        toggle(popular, list, t(201, 202, 203, 204, 205, 206, 207, 208, 103, 101, 116, 102));
        assertEquals("Popular \u25be", popular.getText().toString());
        toggle(sort, list, t(201, 202, 203, 204, 205, 206, 207, 208, 101, 102, 103, 116));
        assertEquals("Old to new \u25b4", sort.getText().toString());
        toggle(sort, list, t(116, 103, 102, 101, 208, 207, 206, 205, 204, 203, 202, 201));
    }

    /** Taps a toggle (the list is whole: taps during a request are ignored), then scrolls the new order to its end. */
    private static void toggle(TextView toggle, final RecyclerView list, List<String> expected) throws Exception {
        // After a tap, the first page of the new order must be bound before the scroll, so that
        // the scroll pages within that order; shows then compares all 12 titles.
        toggle.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !titles(list).isEmpty();
            }
        });
        scrollToEnd(list);
        shows(list, expected);
    }

    @Test
    public void subCategoriesShowTheChildrenAndATapListsItsVideos() throws Exception {
        MainActivity main = launch(new Intent());
        tap(categories(main), "Festivals");
        // Festivals is expected to have three children, so the helper waits for a full grid before
        // reading names.
        RecyclerView grid = grid(open(SubCategoryActivity.class), 3);
        assertEquals(Arrays.asList("Diwali", "Holi", "New Year"), names(grid));

        tap(grid, "Diwali");
        CategoryListing listing = open(CategoryListing.class);
        assertEquals("Diwali", listing.getSupportActionBar().getTitle());
        shows((RecyclerView) listing.findViewById(R.id.recyclerViewSearchTag), t(111, 110));
    }

    /** Offline: "No internet connectivity", Retry loads; a category without children: the server's message; a server error: "Server not responding". */
    @Test
    public void subCategoriesOfflineRetryNoChildrenAndServerError() throws Exception {
        launch(new Intent());
        // Going offline keeps the current NetworkInfo, which online(true) restores later.
        online(false);
        // The screen is started straight from an Intent carrying the extras a tap would pass, with
        // no grid tap.
        Intent festivals = new Intent()
                .putExtra("subcat_id", "5").putExtra("subcat_name", "Festivals");
        final SubCategoryActivity sub = Robolectric.buildActivity(SubCategoryActivity.class, festivals).setup().get();
        // Offline, the error layout is already visible when setup returns, so no wait is needed.
        assertEquals(View.VISIBLE, sub.findViewById(R.id.layoutError).getVisibility());
        assertEquals("No internet connectivity", ((TextView) sub.findViewById(R.id.txtMessage)).getText().toString());

        online(true);
        // Retry hides the error at once; the children then arrive through the looper, so grid
        // waits for them.
        sub.findViewById(R.id.btnErrorRetry).performClick();
        assertEquals(View.GONE, sub.findViewById(R.id.layoutError).getVisibility());
        assertEquals(Arrays.asList("Diwali", "Holi", "New Year"), names(grid(sub, 3)));

        // Love (id 1) has no children, so the server's reply leads to the "No sub categories
        // found" message instead of a grid.
        final SubCategoryActivity none = Robolectric.buildActivity(SubCategoryActivity.class,
                new Intent().putExtra("subcat_id", "1").putExtra("subcat_name", "Love")).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return none.findViewById(R.id.layoutError).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("No sub categories found", ((TextView) none.findViewById(R.id.txtMessage)).getText().toString());

        // Without "menu" in the server data the request fails, and the screen shows "Server not
        // responding"; the Festivals Intent is reused for the same request.
        server.data.remove("menu");
        final SubCategoryActivity failed = Robolectric.buildActivity(SubCategoryActivity.class, festivals).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return failed.findViewById(R.id.layoutError).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Server not responding", ((TextView) failed.findViewById(R.id.txtMessage)).getText().toString());
    }
}
