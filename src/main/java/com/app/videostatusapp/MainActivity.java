/*
 * Hosts the home screen: a three-page ViewPager kept in step with a bottom bar, a toolbar search
 * box that hands submitted queries to a results screen, a go-to-top button forwarded to the
 * visible page, and a sort dialog for the latest-videos page. onCreate first forwards any video or
 * category carried in saved state or launch extras to another screen, then binds the views before
 * initView and initSearch run, since both use those views. Page changes and tab picks drive each
 * other, with currentTabId and pagerCount recording the page last shown. The chosen sort order is
 * stored in shared preferences and posted over EventBus.
 */
package com.app.videostatusapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.IdRes;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.app.videostatusapp.api.APIClient;
import com.app.videostatusapp.api.APIInterface;
import com.app.videostatusapp.fragment.FragmentCategories;
import com.app.videostatusapp.fragment.FragmentLibrary;
import com.app.videostatusapp.fragment.FragmentVideosListLatest;
import com.app.videostatusapp.model.MessageEvent;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.model.NotificationCatregories;
import com.app.videostatusapp.utility.Downloader;
import com.app.videostatusapp.utility.FragmentInterface;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.app.videostatusapp.utility.Utility;
import com.app.videostatusapp.SearchModule.MaterialSearchView;
import com.myapp.video.apps.videostatus.R;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity {

    /**
     * Bottom bar tab id of the page last shown, set in onPageSelected; the tab listener ignores a
     * tab equal to it, so the page-to-tab-to-page round trip stops after one pass.
     */
    private int currentTabId = 0;
    private boolean isBackPressDouble = false;
    private View layoutBottomBarContainer;
    private BottomBar bottomBar;
    private ViewPager pagerHome;
    private Toolbar toolbar;
    private View transparentSearchOverlay;
    private MaterialSearchView searchView;
    private ActionBarDrawerToggle toggle;
    private FloatingActionButton fabGoToTop;
    private APIInterface apiInterface;
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    Handler handler = new Handler();

    /**
     * Mirrors whether fabGoToTop is showing, so show() and hide() are called only when the state
     * really changes.
     */
    private boolean isFabButtonShown = false;

    private View getBottomBarContainer() {
        return layoutBottomBarContainer;
    }

    /**
     * While the search view is open, a dimming overlay covers the screen and a tap on it closes
     * the search.
     */
    private void initSearch() {
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        transparentSearchOverlay = findViewById(R.id.transparentSearchOverlay);
        searchView.setVoiceSearch(false);
        searchView.setBackIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back_black));
        searchView.setCloseIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_close_black));
        searchView.setHintTextColor(Color.DKGRAY);
        searchView.dismissSuggestions();
        searchView.setCursorDrawable(R.drawable.color_cursor_white);
        searchView.setEllipsize(true);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Empty text only gets a toast and the search stays open.
                if (query.equals("")) {
                    showToast("Please enter search text");
                } else {
                    // The overlay's click listener closes the search if it is still open, so this
                    // and the closeSearch below both end with the search closed.
                    transparentSearchOverlay.performClick();

                    searchView.closeSearch();
                    Intent i = new Intent(MainActivity.this, SearchResult.class);
                    i.putExtra("search_string", query);
                    startActivity(i);
                    // Clears the box after launching SearchResult, so the search opens empty next
                    // time.
                    searchView.setQuery("", false);

                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewClosed() {
                transparentSearchOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onSearchViewShown() {
                transparentSearchOverlay.setVisibility(View.VISIBLE);
            }
        });
        transparentSearchOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchView.isSearchOpen())
                    searchView.closeSearch();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 9999 with RESULT_OK is read as a speech recognizer result: the first match,
        // if non-empty, is put in the search box. Every other result goes to the superclass.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && matches.size() > 0) {
                String searchWrd = matches.get(0);
                if (!TextUtils.isEmpty(searchWrd)) {
                    searchView.setQuery(searchWrd, false);
                }
            }

            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pages are ordered categories (0), latest (1), library (2); the tab listener below maps each
     * bottom bar id to one of these indexes.
     */
    private void initView() {
        initTagSearchRecyclerView();

        final MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        pagerHome.setAdapter(adapter);
        // A limit of 3 on each side of the current page covers all three pages, so none is
        // destroyed while the user swipes.
        pagerHome.setOffscreenPageLimit(3);
        // Runs before the tab listener is registered, so this first selection moves no page.
        bottomBar.selectTabWithId(R.id.bb_menu_all);


        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                // Example: tapping Categories while Latest shows. currentTabId is bb_menu_all, so
                // the check passes, the menu is rebuilt so the sort item follows the tab, and the
                // pager moves to page 0. onPageSelected then sets currentTabId to
                // bb_menu_category, so its own selectTabAtPosition call does not move the pager
                // again.
                if (currentTabId != tabId) {
                    MainActivity.this.invalidateOptionsMenu();

                    switch (tabId) {
                        case R.id.bb_menu_all:
                            pagerHome.setCurrentItem(1);
                            break;
                        case R.id.bb_menu_category:
                            pagerHome.setCurrentItem(0);
                            break;
                        case R.id.bb_menu_liked:
                            pagerHome.setCurrentItem(2);

                            break;

                    }
                }

            }
        });

        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int tabId) {
            }
        });

        fabGoToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // instantiateItem on a FragmentPagerAdapter returns the fragment already attached
                // at that position, so this reaches the live page rather than a new one. Each page
                // fragment must implement FragmentInterface or the cast throws.
                FragmentInterface fi =
                        (FragmentInterface) adapter.instantiateItem(pagerHome, pagerHome.getCurrentItem());
                if (fi != null)
                    fi.onFabGoToTopClicked();
            }
        });

        pagerHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // pagerCount feeds onBackPressed. On every page change the bottom bar slides back
                // into view and the go-to-top button hides.
                pagerCount=position;
                onScrollDown();

                hideFabButton();

                // Each branch sets currentTabId before selecting its tab, so the tab listener sees
                // no change and does not move the pager back.
                if (position == 0) {
                    currentTabId = R.id.bb_menu_category;
                    bottomBar.selectTabAtPosition(0, true);

                    setTitleToolBar("Categories");

                } else if (position == 1) {
                    currentTabId = R.id.bb_menu_all;

                    bottomBar.selectTabAtPosition(1, true);

                    setTitleToolBar("Latest");

                } else if (position == 2) {
                    // Opening the library page asks loadads for an interstitial; the callback does
                    // nothing.
                    loadads.getInstance().displayInterstitial(MainActivity.this, new loadads.MyCallback() {
                        @Override
                        public void callbackCall(String message) {

                        }

                    });
                    currentTabId = R.id.bb_menu_liked;


                    bottomBar.selectTabAtPosition(2, true);

                    setTitleToolBar("Library");


                }

                // Tells the fragment now shown that it became visible; since the adapter keeps all
                // three pages alive, this call is what marks the switch.
                FragmentInterface fi = (FragmentInterface) adapter.instantiateItem(pagerHome, position);
                if (fi != null) {
                    fi.fragmentBecameVisible();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void hideFabButton() {
        if (fabGoToTop != null && isFabButtonShown == true) {
            fabGoToTop.hide();
            isFabButtonShown = false;
        }
    }

    /**
     * Index of the page last selected, starting at 1, the latest page.
     */
    private int pagerCount = 1;

    @Override
    public void onBackPressed() {

        // Back first closes an open search, then from any page other than latest returns to the
        // latest tab. Only on the latest page does it call showVersionDialogIfNeeded;
        // super.onBackPressed is not called here.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else if(pagerCount!=1) {
            // Selecting the tab fires the tab listener, which moves the pager to page 1;
            // onPageSelected then sets pagerCount back to 1.
            bottomBar.selectTabWithId(R.id.bb_menu_all);
        }
      else {
            Utility.showVersionDialogIfNeeded(this, "force");

        }
    }

    private Context mContex;
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_bottombar);

        Utility.getLanguageHashMap(getApplicationContext());

        // Runs before any view is bound, so a launch from a notification starts the target screen
        // right away while this activity finishes setting up underneath it.
        fromNotification(savedInstanceState);

        mActivity = MainActivity.this;
        mContex = getApplicationContext();

        apiInterface = APIClient.getClient("http://status-service.example/api2/").create(APIInterface.class);
        sharedPrefreanceStatus = new SharedPrefreanceStatus(mContex);
        // Each creation resets the stored sort to the first option, "New to old".
        sharedPrefreanceStatus.putString(sharedPrefreanceStatus.SORTTYPE, sortOptions[0]);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        setTitleToolBar("Latest");
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        pagerHome = (ViewPager) findViewById(R.id.pagerHome);
        layoutBottomBarContainer = (View) findViewById(R.id.layoutBottomBarContainer);
        fabGoToTop = (FloatingActionButton) findViewById(R.id.fabGoToTop);
        recyclerViewTags = (RecyclerView) findViewById(R.id.recyclerViewTags);
        // The go-to-top button starts hidden, matching isFabButtonShown being false.
        fabGoToTop.setVisibility(View.GONE);

        initView();
        initSearch();

        // Opens AlertMessageDialogActivity over this screen each time the activity is created,
        // marked as a first opening.
        MyApplication.alertBoxApp(mActivity,mContex);
    }


    private int[] tabIcons = {
            R.drawable.ic_category,
            R.drawable.ic_home,
            R.drawable.ic_file_download
    };

    /**
     * Builds the three page fragments by position. FragmentPagerAdapter calls getItem only when no
     * fragment exists yet for a position, and the count of 3 keeps the pager off the null default.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles stay empty because onPageSelected sets the toolbar title instead.
            return "";
        }

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return FragmentCategories.newInstance();
                case 1:
                    return FragmentVideosListLatest.newInstance(0);
                case 2:
                    return FragmentLibrary.newInstance(2);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        searchView.setMenuItem(menu.findItem(R.id.app_bar_search));
        menu.findItem(R.id.menu_list_grid).setVisible(false);
        // The sort action shows only on tab position 1, the latest page; tab changes call
        // invalidateOptionsMenu, so this reruns on each switch.
        if (bottomBar.getCurrentTabPosition() == 1) {
            menu.findItem(R.id.app_bar_sort).setVisible(true);
        } else {
            menu.findItem(R.id.app_bar_sort).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort opens the dialog. The item still passes to the superclass, as every other item
        // does.
        if (item.getItemId() == R.id.app_bar_sort) {
            sortingAlertDialog();
        }


        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onDestroy() {

        // Stops pending download requests and resets the static ad counters, so the next launch
        // counts ads from zero.
        Downloader.cancelAllRequest(MainActivity.this);


        Utility.ADS_COUNTER = 0;
        Utility.ADS_SHOW_COUNTER = 0;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void onScrollDown() {
        // Zero translation is the bar's resting place; onScrollUp pushes it 60dp down, converted
        // to pixels for this screen, to move it out of view.
        getBottomBarContainer().animate().translationY(Utility.convertDpToPixel(0, this));
    }

    public void onScrollUp() {
        getBottomBarContainer().animate().translationY(Utility.convertDpToPixel(60, this));
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private String unusedText;

    public void showFabButton() {
        // Shows the button once while it is hidden, and only on a tab position other than 3.
        if (fabGoToTop != null && isFabButtonShown == false && bottomBar.getCurrentTabPosition() != 3) {
            fabGoToTop.show();
            isFabButtonShown = true;
        }
    }


    /**
     * Reads the video or category from saved state when recreating, otherwise from the launch
     * intent. A video takes precedence over a category.
     */
    private void fromNotification(Bundle bundle) {
        ModelVideo videoModel = null;
        NotificationCatregories cat = null;
        if (bundle != null) {
            videoModel = (ModelVideo) bundle.getSerializable("video_id");
            cat = (NotificationCatregories) bundle.getSerializable("notification_cat");
        } else {
            videoModel = (ModelVideo) getIntent().getSerializableExtra("video_id");
            cat = (NotificationCatregories) getIntent().getSerializableExtra("notification_cat");
        }
        if (videoModel != null) {
            Intent intent = new Intent(MainActivity.this, VideoDetailNewActivity.class);
            if (videoModel != null)
                intent.putExtra("video_id", videoModel);
            // If the target activity already sits in this task, CLEAR_TOP removes the activities
            // above it instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (cat != null) {
            // A type of "subcategory", in any letter case, opens SubCategoryActivity by id and
            // name. Any other type opens CategoryListing, with the name used as both the search
            // tag and the title.
            if (cat.getType().equalsIgnoreCase("subcategory")) {
                Intent intent = new Intent(MainActivity.this, SubCategoryActivity.class);
                intent.putExtra("subcat_id", cat.getId());
                intent.putExtra("subcat_name", cat.getName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Log.e("Subacategory", "subcategor...");
            } else {
                Intent intent = new Intent(MainActivity.this, CategoryListing.class);
                intent.putExtra("extra_tag_search", cat.getName());
                intent.putExtra("extra_title", cat.getName());
                intent.putExtra("extra_tag_id", cat.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        }
    }

    private void initTagSearchRecyclerView() {

    }

    /**
     * Index into sortOptions of the choice in the open dialog. If the stored string matches no
     * option, the loop below leaves the index at its last value.
     */
    int sortIndex = 0;
    String[] sortOptions = {"New to old", "Old to new"};
    private RecyclerView recyclerViewTags;

    public void sortingAlertDialog() {
        for (int i = 0; i < sortOptions.length; i++) {
            // Example: a stored "Old to new" matches at i = 1, so the dialog opens with the second
            // option checked.
            if (sortOptions[i].equals(sharedPrefreanceStatus.getString(sharedPrefreanceStatus.SORTTYPE, sortOptions[0]))) {
                sortIndex = i;
                break;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sort Videos by");
        builder.setCancelable(true);
        // Picking an option only records the index. Cancelling the dialog leaves the preference
        // unchanged, and the next opening reloads the index from it.
        builder.setSingleChoiceItems(sortOptions, sortIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sortIndex = which;
            }
        })
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only on the latest tab is the new order posted to
                        // FragmentVideosListLatest and saved; on other tabs, Done just shows the
                        // chosen label.
                        if (bottomBar.getCurrentTabPosition() == 1) {
                            EventBus.getDefault().post(new MessageEvent("FragmentVideosListLatest", sortOptions[sortIndex]));
                            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.SORTTYPE, sortOptions[sortIndex]);
                        }

                        Toast.makeText(getApplicationContext(), sortOptions[sortIndex] + "", Toast.LENGTH_SHORT).show();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
