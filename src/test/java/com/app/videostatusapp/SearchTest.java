/*
 * Robolectric tests of search from MainActivity's toolbar into SearchResult, of TagSearch, and of
 * a Latest row's language label opening CategoryListing, all against the test server. Search and
 * tag lists show ten videos a page, newest first, and scrolling to the end loads the next page.
 * searchBox opens the search view through the toolbar's menu item. Later queries go through the
 * result screen's own MaterialSearchView, where a new query replaces the list instead of adding to
 * it.
 */
package com.app.videostatusapp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.app.videostatusapp.SearchModule.MaterialSearchView;
import com.app.videostatusapp.fragment.FragmentVideosListLatest;
import com.myapp.video.apps.videostatus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, TagSearch and a row's language label. */
public class SearchTest extends BrowseRun {

    /**
     * Runs the toolbar's search menu item as a tap would, then asserts that the MaterialSearchView
     * is open before the caller types into it.
     */
    private static MaterialSearchView searchBox(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.app_bar_search, 0);
        MaterialSearchView box = (MaterialSearchView) main.findViewById(R.id.search_view);
        assertTrue(box.isSearchOpen());
        return box;
    }

    /**
     * Sixteen videos match status, shown ten on page 1 and six on page 2.
     */
    @Test
    public void searchFromMainPagesAndANewQueryReplacesTheResults() throws Exception {
        MainActivity main = launch(new Intent());
        search(searchBox(main), "status");
        SearchResult result = open(SearchResult.class);
        RecyclerView list = (RecyclerView) result.findViewById(R.id.recyclerViewSearchTag);
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107));
        scrollToEnd(list);
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107, 106, 105, 104, 103, 102, 101));

        MaterialSearchView box = (MaterialSearchView) result.findViewById(R.id.search_view);
        // A second query in the result screen's own box replaces all sixteen rows with the two
        // holi matches.
        search(box, "holi");
        shows(list, t(113, 112));

        // A new query while the old query's next page is on its way: that page is dropped.
        search(box, "status");
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107));
        // This scroll asks for page 2 of status.
        scrollToEnd(list);
        // Gives the page 2 request time to be on its way, so the holi query really overtakes it;
        // no status row may then show up in the holi list.
        Thread.sleep(500);
        search(box, "holi");
        shows(list, t(113, 112));
    }

    /** Empty text is refused in both search boxes; a query matching nothing shows "No data found". */
    @Test
    public void emptyQueryIsRefusedAndNoMatchSaysNoDataFound() throws Exception {
        MainActivity main = launch(new Intent());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        search(searchBox(main), "");
        assertEquals("Please enter search text", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // zebra matches nothing and is passed in the search_string extra that SearchResult reads.
        final SearchResult result = Robolectric.buildActivity(SearchResult.class,
                new Intent().putExtra("search_string", "zebra")).setup().get();
        // The no-result text becomes visible only after the reply, so its visibility is polled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result.findViewById(R.id.txtNoResultFoundTag).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("No data found", ((TextView) result.findViewById(R.id.txtNoResultFoundTag)).getText().toString());
        assertEquals(0, ((RecyclerView) result.findViewById(R.id.recyclerViewSearchTag)).getAdapter().getItemCount());
        // The result screen's own box refuses empty text as the main screen's box does.
        search((MaterialSearchView) result.findViewById(R.id.search_view), "");
        assertEquals("Please enter search text", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The tag from extra_tag_search is both the action bar title and the query, and it pages like
     * a search: 10 items, then 16, then no more.
     */
    @Test
    public void tagSearchListsTheTagsVideosPageByPage() throws Exception {
        launch(new Intent());
        TagSearch tag = Robolectric.buildActivity(TagSearch.class, new Intent().putExtra("extra_tag_search", "status")).setup().get();
        assertEquals("status", tag.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) tag.findViewById(R.id.recyclerViewSearchTag);
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107));
        scrollToEnd(list);
        shows(list, t(116, 115, 114, 113, 112, 111, 110, 109, 108, 107, 106, 105, 104, 103, 102, 101));
        scrollToEnd(list);
        assertEquals(16, list.getAdapter().getItemCount());

        // Narrowed to a category (Sad), it stays narrowed when the screen is recreated.
        ActivityController<TagSearch> sad = Robolectric.buildActivity(TagSearch.class,
                new Intent().putExtra("extra_tag_search", "status").putExtra("extra_tag_id", "2")).setup();
        // With extra_tag_id 2 the same tag keeps only three of its sixteen videos.
        shows((RecyclerView) sad.get().findViewById(R.id.recyclerViewSearchTag), t(115, 105, 104));
        // recreate builds the activity again from the same intent and saved state, and the
        // narrowed list must come back unchanged.
        sad.recreate();
        shows((RecyclerView) sad.get().findViewById(R.id.recyclerViewSearchTag), t(115, 105, 104));
    }

    @Test
    public void languageLabelListsAllVideosOfThatLanguage() throws Exception {
        MainActivity main = launch(new Intent());
        RecyclerView latest = videoList(fragment(main, FragmentVideosListLatest.class).getView());
        // Row 1 is the first video of the Latest list, and its label reads Hindi.
        TextView label = (TextView) row(latest, 1).findViewById(R.id.txtVideoLanguage);
        assertEquals("Hindi", label.getText().toString());
        label.performClick();
        CategoryListing listing = open(CategoryListing.class);
        assertEquals("All Hindi Videos", listing.getSupportActionBar().getTitle());
        // Only the seven Hindi videos, newest first.
        shows((RecyclerView) listing.findViewById(R.id.recyclerViewSearchTag), t(116, 112, 110, 108, 106, 104, 101));
    }
}
