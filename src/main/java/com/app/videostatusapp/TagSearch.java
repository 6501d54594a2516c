/*
 * Searches videos by a tag string, optionally within a category, and lists them page by page with
 * infinite scrolling, under a banner ad. The search text, category id and language id come from
 * the intent, or from saved state after recreation, and are saved again in onSaveInstanceState.
 * getVideo posts the current page number with the search parameters; its handler records
 * total_videos, appends the parsed videos to listSearch, and in onFinish refreshes the adapter,
 * clears isLoading and shows an empty-result message when nothing was found. The scroll listener
 * asks for the next page near the end of the list and appends a placeholder row that the handler
 * removes on success or failure. isLoading keeps the listener from starting a second request while
 * one is running.
 */
package com.app.videostatusapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.videostatusapp.adapter.AdapterVideo;
import com.app.videostatusapp.api.URLPath;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.app.videostatusapp.utility.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.myapp.video.apps.videostatus.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class TagSearch extends BaseActivity {

    /**
     * These three keys are used both for intent extras and for the saved instance state.
     */
    public static final String EXTRA_TAG_SEARCH = "extra_tag_search";
    public static final String EXTRA_TAG_ID = "extra_tag_id";
    public static final String EXTRA_LANGUAGE_ID = "language_id";
    private Toolbar toolbar;
    private AdView mAdView;
    private String searchString = "", cat_id = "", language_id = "";
    private RecyclerView recyclerViewSearchTag;
    private AdapterVideo adapterVideo;
    private ProgressBar progressBarSearchTag;
    /**
     * Written by the scroll listener on each scroll and compared against visibleThreshold.
     */
    private int totalItemCount, lastVisibleItem;
    /**
     * page starts at 1, goes up before each scroll-triggered request and back down on failure;
     * totalVideos stays 0 until a response carries total_videos.
     */
    private int visibleThreshold = 6, page = 1, totalVideos = 0;
    private ArrayList<ModelVideo> listSearch = new ArrayList<>();
    /**
     * A single instance is appended as the loading row and later found and removed by the handler,
     * so at most one loading row is in the list.
     */
    private final ModelVideo dummyForProgress = new ModelVideo();
    /**
     * Set by getVideo and cleared in onFinish; while true the scroll listener requests nothing.
     */
    private boolean isLoading;
    private TextView txtNoResultFoundTag;
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    private String language_selected_ids = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("Searchdone", "Search Called");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_search);
        sharedPrefreanceStatus = new SharedPrefreanceStatus(getApplicationContext());
        loadAds();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Saved state is preferred over the intent so the search survives recreation; each value
        // may be null if neither source had it.
        if (savedInstanceState != null) {
            searchString = savedInstanceState.getString(EXTRA_TAG_SEARCH);
            cat_id = savedInstanceState.getString(EXTRA_TAG_ID);
            language_id = savedInstanceState.getString(EXTRA_LANGUAGE_ID);

        } else {
            searchString = getIntent().getStringExtra(EXTRA_TAG_SEARCH);
            cat_id = getIntent().getStringExtra(EXTRA_TAG_ID);
            language_id = getIntent().getStringExtra(EXTRA_LANGUAGE_ID);
        }
        Log.e("Language_id", " -- " + language_id);
        setTitleToolBar(searchString);
        recyclerViewSearchTag = findViewById(R.id.recyclerViewSearchTag);
        progressBarSearchTag = findViewById(R.id.progressBarSearchTag);
        txtNoResultFoundTag = findViewById(R.id.txtNoResultFoundTag);
        initSearchTagRecyclerView();
    }

    /**
     * init search tag recycler view with adapter
     */
    private void initSearchTagRecyclerView() {
        // Clicks come back as positions into listSearch through setOnClickListenerItem below.
        adapterVideo = new AdapterVideo(TagSearch.this, listSearch, null);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewSearchTag.setLayoutManager(layoutManager);
        recyclerViewSearchTag.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSearchTag.setAdapter(adapterVideo);
        // Spinner covers the first page only; onFinish hides it.
        progressBarSearchTag.setVisibility(View.VISIBLE);
        getVideo();

        adapterVideo.setOnClickListenerItem(new AdapterVideo.OnClickListenerItem() {
            @Override
            public void onClickedItem(int position) {
                // The whole ModelVideo is passed under the "video_id" key, so the detail screen
                // gets the object rather than an id.
                ModelVideo modelVideo = listSearch.get(position);
                Intent intent = new Intent(TagSearch.this, VideoDetailNewActivity.class);
                intent.putExtra("video_id", modelVideo);
                startActivity(intent);

            }
        });

        recyclerViewSearchTag.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // No page is requested while offline, so scrolling does nothing until the network
                // returns.
                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items, last visible position 14 and threshold 6, 20 <= 20
                    // triggers a load; at position 13, 20 <= 19 fails and nothing happens.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // All pages are loaded once the list holds totalVideos items; if no
                        // response ever set total_videos it stays 0 and no further page is
                        // requested.
                        if (listSearch.size() >= totalVideos) {
                            isLoading = false;
                        }
                        else {
                            isLoading = true;
                            // The notification is posted rather than made directly because
                            // RecyclerView rejects adapter change notifications made during a
                            // scroll callback.
                            listSearch.add(dummyForProgress);
                            recyclerView.post(new Runnable() {
                                public void run() {
                                    adapterVideo.notifyItemInserted(listSearch.size() - 1);
                                }
                            });
                            // Incremented before the call so getVideo asks for the next page.
                            page++;
                            getVideo();
                        }
                    }
                }
            }
        });
    }

    /**
     * get Videos
     */
    private void getVideo() {
        // Re-read on every request, so a language change applies to the next page without
        // restarting the screen.
        language_selected_ids = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.LANGUAGE_IDS, "");
        String salt = URLPath.salt();
        String sign = URLPath.pass("videostatus" + salt);
        // Set here as well as in the listener so the first page, started from
        // initSearchTagRecyclerView, also blocks scroll loads.
        isLoading = true;
        txtNoResultFoundTag.setVisibility(View.GONE);
        // The page number is part of the path, for example "getSearchResults/2" for the second
        // page.
        String url = "getSearchResults/" + page;
        RequestParams params = new RequestParams();
        params.put("SearchString", searchString);
        // cat_id is added only when present; in both branches language_ids is added only when it
        // is non-empty and not "0".
        if (cat_id != null) {
            params.put("cat_id", cat_id);
            if (language_selected_ids != null && !language_selected_ids.equals("") && !language_selected_ids.equals("0")) {
                params.put("language_ids", language_selected_ids);
                Log.e("FragmentCategory222_", language_selected_ids + " == ");
            }
        } else {
            if (language_selected_ids != null && !language_selected_ids.equals("") && !language_selected_ids.equals("0")) {
                params.put("language_ids", language_selected_ids);
                Log.e("FragmentCategory111_", language_selected_ids + " == ");
            }
        }
        // Device id, sign and salt go with every page request; the sign is derived from a fixed
        // prefix plus a fresh salt.
        params.put("udid", MyApplication.getAndroidId());
        params.put("sign", sign);
        params.put("salt", salt);
        params.put("salt", salt);

        Utility.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                // Rolling the page back lets the next scroll ask for the same page again.
                page--;
                if (listSearch.contains(dummyForProgress)) {
                    listSearch.remove(dummyForProgress);
                    // The placeholder was the last item, so its old index equals the new size:
                    // with 11 items it sat at 10, and after removal size is 10.
                    adapterVideo.notifyItemRemoved(listSearch.size());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so this refresh, the loading flag
                // reset and the spinner hide happen in every case.
                adapterVideo.notifyDataSetChanged();
                isLoading = false;
                // The empty message appears only when no page has produced any item, and its text
                // depends on connectivity at that moment.
                if (listSearch.isEmpty()) {
                    txtNoResultFoundTag.setVisibility(View.VISIBLE);
                    if (Utility.isNetworkAvailable(getApplicationContext())) {
                        txtNoResultFoundTag.setText("No data found");
                    } else {
                        txtNoResultFoundTag.setText("No internet connectivity");
                    }
                }
                progressBarSearchTag.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The placeholder is removed before new items are appended so it never ends up
                // between pages.
                if (listSearch.contains(dummyForProgress)) {
                    listSearch.remove(dummyForProgress);
                    adapterVideo.notifyItemRemoved(listSearch.size());
                }
                try {
                    // The body is Base64 text decoded by Utility before parsing; the success field
                    // is compared as the string "true".
                    JSONObject jsonObject = new JSONObject(Utility.getJsonStringFromBase64(responseString));
                    if (jsonObject.getString("success").equals("true")) {
                        if (jsonObject.has("total_videos")) {
                            totalVideos = jsonObject.getInt("total_videos");
                        }

                        // Parsed videos are appended to the existing pages; a parse error is only
                        // logged and leaves the list as it was.
                        listSearch.addAll(Utility.parseVideos(jsonObject.getJSONArray("data"), getApplicationContext()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Load ads
     */
    private void loadAds() {
        String ads_id = getString(R.string.ads_banner);
        // The container starts in its layout state and is shown or hidden by the listener once the
        // banner loads or fails.
        final FrameLayout layoutAdsContainerSearchTag = findViewById(R.id.layoutAdsContainerSearchTag);
        mAdView = new AdView(this);
        mAdView.removeAllViews();
        mAdView.setAdUnitId(ads_id + "");
        mAdView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("5991851E4A7102CF370742AD44A825D9")
                .build();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                layoutAdsContainerSearchTag.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layoutAdsContainerSearchTag.setVisibility(View.VISIBLE);
            }
        });

        // Loading starts before the view is attached; the listener toggles the container when the
        // result arrives.
        mAdView.loadAd(adRequest);
        layoutAdsContainerSearchTag.removeAllViews();
        layoutAdsContainerSearchTag.addView(mAdView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The AdView is paused, resumed and destroyed with the activity.
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null)
            mAdView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null)
            mAdView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Both branches end in the default back handling; when MyApplication reports the activity
        // not visible, finish is called first.
        if (MyApplication.isActivityVisible()) {
            super.onBackPressed();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed through onBackPressed, then the event still passes to
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the same three values read in onCreate so a recreated activity repeats the same
        // search.
        outState.putString(EXTRA_TAG_SEARCH, searchString);
        outState.putString(EXTRA_TAG_ID, cat_id);
        outState.putString(EXTRA_LANGUAGE_ID, language_id);
        super.onSaveInstanceState(outState);
    }


}
