package com.app.videostatusapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.app.videostatusapp.SearchModule.MaterialSearchView;
import com.app.videostatusapp.fragment.FragmentCategories;
import com.app.videostatusapp.fragment.FragmentVideosList;
import com.app.videostatusapp.fragment.FragmentVideosListLatest;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.app.videostatusapp.utility.Utility;
import com.google.gson.JsonElement;
import com.myapp.video.apps.videostatus.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What the browsing tests share: rows, scrolling, typing, going offline, expected titles. */
public abstract class BrowseRun extends AppRun {

    static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static RecyclerView latest(MainActivity main) {
        return (RecyclerView) fragment(main, FragmentVideosListLatest.class).getView().findViewById(R.id.recyclerViewVideo);
    }

    /** FragmentVideosList, which no screen hosts, in a plain FragmentActivity, once it holds videos. */
    static RecyclerView popularList() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragmentVideosList.newInstance(1)).commitNow();
        return videoList(fragment(host, FragmentVideosList.class).getView());
    }

    /** The names a grid shows, each cell bound by the grid's own adapter. */
    static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(grid, i).findViewById(R.id.txtCategoryName)).getText().toString());
        }
        return names;
    }

    static void tap(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View cell = row(grid, i);
            if (((TextView) cell.findViewById(R.id.txtCategoryName)).getText().toString().equals(name)) {
                cell.findViewById(R.id.layoutCategoryItem).performClick();
                return;
            }
        }
        throw new AssertionError("no " + name + " in " + names(grid));
    }

    static RecyclerView categories(MainActivity main) {
        ((android.view.ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(0).performClick();
        return (RecyclerView) fragment(main, FragmentCategories.class).getView().findViewById(R.id.recyclerViewVideo);
    }

    /** Waits for the app to ask for a screen of this type (passing over the others it asked for) and returns the Intent. */
    static Intent asked(final Class<? extends Activity> type) throws Exception {
        return waitFor(new Callable<Intent>() {
            public Intent call() {
                Intent intent;
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
                }
                return null;
            }
        });
    }

    /** Starts the screen of this type that the app asked for. */
    static <A extends Activity> A open(Class<A> type) throws Exception {
        return Robolectric.buildActivity(type, asked(type)).setup().get();
    }

    /** The user flings the list to its end: laid out on a phone-sized screen, touched, then scrolled. */
    static void scrollToEnd(RecyclerView list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollBy(0, 1000000);
    }

    /** Waits until the list shows exactly these titles. */
    static void shows(final RecyclerView list, final List<String> expected) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return titles(list).equals(expected);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("expected " + expected + " but shows " + titles(list));
        }
    }

    /** The shortened titles the lists show for these video ids, from the server's data. */
    List<String> t(int... ids) {
        List<String> titles = new ArrayList<>();
        for (int id : ids) {
            for (JsonElement v : server.data.getAsJsonArray("videos")) {
                if (v.getAsJsonObject().get("VideoID").getAsString().equals("" + id)) {
                    titles.add(Utility.getThreeWordTitle(v.getAsJsonObject().get("Title").getAsString()));
                }
            }
        }
        return titles;
    }

    /** Types into the search box and presses the keyboard's search key. */
    static void search(MaterialSearchView searchView, String text) {
        EditText box = (EditText) ((android.view.ViewGroup) searchView.getChildAt(0)).getChildAt(1);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static NetworkInfo network;

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    static SharedPrefreanceStatus prefs() {
        return new SharedPrefreanceStatus(RuntimeEnvironment.getApplication());
    }
}
