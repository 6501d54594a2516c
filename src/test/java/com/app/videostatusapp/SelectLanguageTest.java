package com.app.videostatusapp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.videostatusapp.fragment.FragmentCategories;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.myapp.video.apps.videostatus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 19: choosing the languages. */
public class SelectLanguageTest extends AppRun {

    /** Each row as "name" or "name ticked". */
    static List<String> rows(SelectlanguageActivity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_selectlanguage);
        List<String> rows = new ArrayList<>();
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
        for (int position : taps) row(list, position).findViewById(R.id.rel_select_category_item).performClick();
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
        SharedPrefreanceStatus prefs = new SharedPrefreanceStatus(RuntimeEnvironment.getApplication());
        return prefs.getString(prefs.LANGUAGE_IDS, "");
    }

    @Test
    public void punjabiOnlyIsSentAndTheMenuAndListingsCarryIt() throws Exception {
        launch(new Intent());
        SelectlanguageActivity screen = Robolectric.buildActivity(SelectlanguageActivity.class, new Intent()).setup().get();
        assertEquals(Arrays.asList("Hindi ticked", "English ticked", "Punjabi ticked"), rows(screen));

        screen = choose(0, 1);
        assertEquals("3", server.userLanguages.values().iterator().next());
        assertEquals("3", saved());
        final SharedPrefreanceStatus prefs = new SharedPrefreanceStatus(RuntimeEnvironment.getApplication());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !prefs.getString(prefs.MENUITEM, "").contains("Funny");
            }
        });
        MainActivity main = next(screen, MainActivity.class);
        RecyclerView categories = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentCategories) categories = (RecyclerView) f.getView().findViewById(R.id.recyclerViewVideo);
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(categories, i).findViewById(R.id.txtCategoryName)).getText().toString());
        }
        assertEquals(Arrays.asList("Love", "Sad", "Festivals"), names);
        row(categories, 0).findViewById(R.id.layoutCategoryItem).performClick();
        CategoryListing love = next(main, CategoryListing.class);
        final RecyclerView videos = (RecyclerView) love.findViewById(R.id.recyclerViewSearchTag);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !titles(videos).isEmpty();
            }
        });
        assertEquals(Arrays.asList("Pyaar Punjabi Love..."), titles(videos));
    }

    /** SplashScreen stores every language, last first; Done joins the ticked ones the same way. */
    @Test
    public void languageIdsJoined() throws Exception {
        launch(new Intent());
        assertEquals("3,2,1", saved());
        choose(1);
        assertEquals("3,1", saved());
        assertEquals("3,1", server.userLanguages.values().iterator().next());
        SelectlanguageActivity screen = Robolectric.buildActivity(SelectlanguageActivity.class, new Intent()).setup().get();
        assertEquals(Arrays.asList("Hindi ticked", "English", "Punjabi ticked"), rows(screen));
        choose(0, 2);
        assertEquals("", saved());
        assertTrue(server.userLanguages.containsValue(""));
    }
}
