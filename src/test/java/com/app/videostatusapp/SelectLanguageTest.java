/*
 * Robolectric tests of SelectlanguageActivity: which languages it ticks, the ids it stores under
 * LANGUAGE_IDS and sends to the server, and how the choice narrows the app's lists and categories.
 * choose opens a fresh screen, taps rows to toggle their ticks, clears the server's record and
 * presses Done. It then waits until the server has stored something, so each test reads one new
 * submission. All three languages start ticked, so a tap unticks a row. By the stored values,
 * Hindi has id 1, English 2 and Punjabi 3.
 */
package com.app.videostatusapp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.myapp.video.apps.videostatus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Choosing the languages. */
public class SelectLanguageTest extends BrowseRun {

    /** Each row as "name" or "name ticked". */
    static List<String> rows(SelectlanguageActivity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_selectlanguage);
        List<String> rows = new ArrayList<>();
        // Reads every adapter position, not only the rows on screen, giving entries such as
        // "English ticked" or "English".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            rows.add(((TextView) row.findViewById(R.id.txt_lan_name)).getText()
                    + (((CheckBox) row.findViewById(R.id.checkBox_lan_item)).isChecked() ? " ticked" : ""));
        }
        return rows;
    }

    /** Taps the rows at these positions, then Done; waits for the server to store the choice. */
    SelectlanguageActivity choose(int... taps) throws Exception {
        SelectlanguageActivity screen = Robolectric.buildActivity(SelectlanguageActivity.class, new Intent()).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_selectlanguage);
        // Each tap on a row's item layout toggles that language's tick.
        for (int position : taps) row(list, position).findViewById(R.id.rel_select_category_item).performClick();
        // Cleared just before Done, so the wait below ends on this submission and not on an
        // earlier one.
        server.userLanguages.clear();
        screen.findViewById(R.id.btn_done).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.userLanguages.isEmpty();
            }
        });
        return screen;
    }

    static String saved() {
        SharedPrefreanceStatus prefs = prefs();
        // The stored LANGUAGE_IDS, or empty text when nothing is stored.
        return prefs.getString(prefs.LANGUAGE_IDS, "");
    }

    /**
     * The Latest tab, the popular list, a search and a listing carry the choice; the Categories tab
     * shows the new menu, also in the MainActivity that the launch opened before the choice.
     */
    @Test
    public void punjabiOnlyReachesTheListsAndTheCategoriesTab() throws Exception {
        MainActivity first = launch(new Intent());
        SelectlanguageActivity screen = Robolectric.buildActivity(SelectlanguageActivity.class, new Intent()).setup().get();
        assertEquals(Arrays.asList("Hindi ticked", "English ticked", "Punjabi ticked"), rows(screen));

        // Unticking Hindi and English leaves only Punjabi, id 3, which is both sent and stored.
        screen = choose(0, 1);
        assertEquals("3", server.userLanguages.values().iterator().next());
        assertEquals("3", saved());
        MainActivity main = next(screen, MainActivity.class);
        shows(latest(main), t(115, 111, 103));
        // The popular list orders the same three Punjabi videos by views, so their order differs
        // from Latest.
        shows(popularList(), t(115, 103, 111));
        SearchResult search = Robolectric.buildActivity(SearchResult.class, new Intent().putExtra("search_string", "status")).setup().get();
        shows((RecyclerView) search.findViewById(R.id.recyclerViewSearchTag), t(115, 111, 103));

        final SharedPrefreanceStatus prefs = prefs();
        // The menu string in MENUITEM is replaced after a reply, so the test waits until it no
        // longer holds Funny.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !prefs.getString(prefs.MENUITEM, "").contains("Funny");
            }
        });
        // The MainActivity opened before the choice shows the new menu too, not only the one Done
        // opened.
        assertEquals(Arrays.asList("Love", "Sad", "Festivals"), names(categories(first)));
        assertEquals(Arrays.asList("Love", "Sad", "Festivals"), names(categories(main)));
        tap(categories(main), "Love");
        // Love, narrowed to Punjabi, holds only video 103.
        shows((RecyclerView) open(CategoryListing.class).findViewById(R.id.recyclerViewSearchTag), t(103));
    }

    /** SplashScreen stores every language, last first; Done joins the ticked ones the same way. */
    @Test
    public void languageIdsJoined() throws Exception {
        launch(new Intent());
        // The splash stores the ids 1, 2 and 3 joined with commas, starting from the last.
        assertEquals("3,2,1", saved());
        // Unticking English, at position 1, keeps 3 and 1 in the same last-first order, both
        // stored and sent.
        choose(1);
        assertEquals("3,1", saved());
        assertEquals("3,1", server.userLanguages.values().iterator().next());
        SelectlanguageActivity screen = Robolectric.buildActivity(SelectlanguageActivity.class, new Intent()).setup().get();
        // A new screen ticks its rows from the stored choice.
        assertEquals(Arrays.asList("Hindi ticked", "English", "Punjabi ticked"), rows(screen));
        // Unticking the other two leaves none ticked; an empty id list is then stored and sent
        // rather than refused.
        choose(0, 2);
        assertEquals("", saved());
        assertTrue(server.userLanguages.containsValue(""));
    }
}
