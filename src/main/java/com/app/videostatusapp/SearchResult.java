/*
 * Runs a paged video search and shows the results in a list, optionally with native ads mixed in
 * and a banner ad below. The query arrives as an intent extra or from saved state; getVideo posts
 * it with the current page number, and VideoListResponseHandler appends the parsed videos to the
 * shared list that the adapter renders. Scrolling near the end adds a placeholder row, bumps page
 * and requests again; submitting a new query clears the list and restarts at page 1. The fields
 * page, isLoading, totalVideos and latestHandler tie the scroll listener, the search box and the
 * reply handler together.
 */
package com.app.videostatusapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.videostatusapp.SearchModule.MaterialSearchView;
import com.app.videostatusapp.adapter.AdapterVideo;
import com.app.videostatusapp.api.URLPath;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.DatabaseHandler;
import com.app.videostatusapp.utility.MyLinearLayoutManager;
import com.app.videostatusapp.utility.PrefManager;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.app.videostatusapp.utility.Utility;
import com.clockbyte.admobadapter.expressads.AdViewWrappingStrategyBase;
import com.clockbyte.admobadapter.expressads.AdmobExpressRecyclerAdapterWrapper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.myapp.video.apps.videostatus.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResult extends BaseActivity {

    public static final String EXTRA_SEARCH_STRING = "search_string";
    /**
     * Any message sent here finishes the activity; onCreate reassigns it, so it refers to the most
     * recently created instance.
     */
    public static Handler closeSearch;
    AdmobExpressRecyclerAdapterWrapper.Builder adBuilder;
    private ArrayList<ModelVideo> list = new ArrayList<>();
    private PrefManager prefManager;
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    private String searchString;
    private AdapterVideo adapterVideo;
    private RecyclerView recyclerViewSearch;
    /**
     * The 1-based page requested next; it is incremented before a scroll-triggered request and
     * decremented when that request fails.
     */
    private int page = 1;
    /**
     * True while a request is in flight, so the scroll listener does not start a second one.
     */
    private boolean isLoading;
    private MaterialSearchView searchView;
    private TextView txtNoResultFound;
    private AdView mAdView;
    private Toolbar toolbar;
    private DatabaseHandler db;
    private ProgressBar progressBarSearch;
    /**
     * How many rows from the end the last visible row may be before the next page is loaded.
     */
    private int visibleThreshold = 6;
    private int lastVisibleItem, totalItemCount;
    /**
     * The server's total count; at 0 before the first reply, so the scroll listener requests no
     * further pages until a reply sets it.
     */
    private int totalVideos = 0;
    /**
     * A single shared instance appended as the loading row at the end of the list; the handler
     * finds and removes it by identity before adding new rows.
     */
    private final ModelVideo dummyForProgress = new ModelVideo();
    private View transparentSearchOverlay;
    /** The handler of the latest request; a reply to an earlier one (an old query) is dropped. */
    private VideoListResponseHandler latestHandler;

    /**
     * Builds the signed request for the current page and query and sends it. Assigning a fresh
     * handler to latestHandler makes any reply still pending for an earlier request be ignored.
     * For example, with page 2 the path becomes "getSearchResults/2".
     */
    private void getVideo() {
        String salt = URLPath.salt();
        // The signature is derived from a fixed key joined with a fresh salt; both the salt and
        // the sign are sent, so the two must come from the same call.
        String sign = URLPath.pass("YOUR_SECRET_KEY" + salt);
        isLoading = true;
        txtNoResultFound.setVisibility(View.GONE);
        final String getVideoCompleteUrl = "getSearchResults/" + page;
        RequestParams requestParams = new RequestParams();
        requestParams.put("SearchString", searchString);
        requestParams.put("udid", MyApplication.getAndroidId());
        requestParams.put("sign", sign);
        requestParams.put("salt", salt);
        latestHandler = new VideoListResponseHandler();
        Utility.post(getVideoCompleteUrl, requestParams, latestHandler);
    }

    /**
     * Installs either the plain adapter or an ad-wrapping adapter on the list, depending on
     * whether an ad unit id is stored.
     */
    private void initRecyclerViewItems() {
        int ads_counter_threshold = 5;
        // The stored threshold is a string; an empty value keeps the default of 5, and a
        // non-numeric value makes parseInt throw.
        if (!sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, "").equals("")) {
            ads_counter_threshold = Integer.parseInt(sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, ""));
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Ad width in dp is the screen width in dp less 26; if the screen converts to 360, the ad
        // is 334 by 132.
        int adWidth = Utility.convertPixelsToDp(displayMetrics.widthPixels, this) - 20 - 6;
        AdSize adSize = new AdSize(adWidth, 132);

        adBuilder = AdmobExpressRecyclerAdapterWrapper.builder(this);
        adBuilder.setLimitOfAds(20);
        // The first ad and the spacing between ads both use the threshold, so with 5, an ad
        // follows every 5 videos, up to 20 ads.
        adBuilder.setFirstAdIndex(ads_counter_threshold);
        adBuilder.setNoOfDataBetweenAds(ads_counter_threshold);
        adBuilder.setAdapter(adapterVideo);
        adBuilder.setSingleAdSize(adSize);
        adBuilder.setSingleAdUnitId(sharedPrefreanceStatus.getString(sharedPrefreanceStatus.NATIVE_EXPRESS_AD, ""));

        adBuilder.setAdViewWrappingStrategy(new NativeAdWrappingStrategy());
        adBuilder.build();

        //only set adapter once
        if (sharedPrefreanceStatus.getString(sharedPrefreanceStatus.NATIVE_EXPRESS_AD, "").equals("")) {
            recyclerViewSearch.setAdapter(adapterVideo);
        } else {
            recyclerViewSearch.setAdapter(adBuilder.build());
        }
    }

    /**
     * Configures the search box, its focus overlay and the row click handler. It must run after
     * adapterVideo exists, because it registers the item listener on it.
     */
    private void initSearch() {
        Log.e("initserach", "InitSearch called");
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        transparentSearchOverlay = findViewById(R.id.transparentSearchOverlay);
        searchView.setVoiceSearch(false);
        searchView.setBackIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back_black));
        searchView.setCloseIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_close_black));
        searchView.setHintTextColor(Color.DKGRAY);
        searchView.dismissSuggestions();
        searchView.setCursorDrawable(R.drawable.color_cursor_white);
        searchView.setEllipsize(true);
        // Opening the search box and filling in the query is posted so it runs once the view has
        // been attached and laid out.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                searchView.showSearch();
                searchView.setQuery(searchString, false);
            }
        });
        // While the box has focus, a transparent overlay covers the results; tapping it clears
        // focus, which hides the overlay again.
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    transparentSearchOverlay.setVisibility(View.VISIBLE);
                } else {
                    transparentSearchOverlay.setVisibility(View.GONE);
                }
            }
        });
        transparentSearchOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.clearFocus();
            }
        });
        // A click on the search view itself closes this screen.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submission only shows a message; otherwise the list, page and spinner
                // are reset before the new first page is requested.
                if (query.equals("")) {
                    showToast("Please enter search text");
                } else {
                    searchString = query;
                    list.clear();
                    adapterVideo.notifyDataSetChanged();
                    progressBarSearch.setVisibility(View.VISIBLE);
                    page = 1;
                    getVideo();
                    searchView.clearFocus();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the search view's default handling;
                // results update only on submit.
                return false;
            }
        });

        adapterVideo.setOnClickListenerItem(new AdapterVideo.OnClickListenerItem() {
            @Override
            public void onClickedItem(int position) {
                Log.e("SearchResult", "click - position " + position);
                // Looks up the video in list by the position the adapter reports and opens the
                // detail screen with it.
                ModelVideo modelVideo = list.get(position);
                Intent intent = new Intent(SearchResult.this, VideoDetailNewActivity.class);
                intent.putExtra("video_id", modelVideo);
                startActivity(intent);
            }
        });

    }

    /**
     * Creates a smart banner and places it in its container, which is shown only after an ad loads
     * and hidden if loading fails.
     */
    private void loadAds() {
        //Banner Ads
        String ads_banner = getString(R.string.ads_banner);
        final FrameLayout adContainer = (FrameLayout) findViewById(R.id.layoutAdsContainerSearchTag);

        mAdView = new AdView(this);
        mAdView.removeAllViews();
        mAdView.setAdUnitId("" + ads_banner);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("5991851E4A7102CF370742AD44A825D9")
                .build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
        });
        mAdView.loadAd(adRequest);
        adContainer.removeAllViews();
        adContainer.addView(mAdView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        closeSearch = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                finish();
            }
        };

        sharedPrefreanceStatus = new SharedPrefreanceStatus(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        db = new DatabaseHandler(this);
        prefManager = new PrefManager(this);
        // A saved query, which may be one submitted later in the search box, takes precedence over
        // the one in the launching intent.
        if (savedInstanceState != null) {
            searchString = savedInstanceState.getString(EXTRA_SEARCH_STRING);
        } else {
            searchString = getIntent().getStringExtra(EXTRA_SEARCH_STRING);
        }
        setTitleToolBar(searchString);
        loadAds();
        recyclerViewSearch = (RecyclerView) findViewById(R.id.recyclerViewSearchTag);
        progressBarSearch = (ProgressBar) findViewById(R.id.progressBarSearchTag);
        txtNoResultFound = (TextView) findViewById(R.id.txtNoResultFoundTag);
        adapterVideo = new AdapterVideo(this, list, null);

        final MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
        recyclerViewSearch.setLayoutManager(layoutManager);
        recyclerViewSearch.setItemAnimator(new DefaultItemAnimator());

        initRecyclerViewItems();

        progressBarSearch.setVisibility(View.VISIBLE);
        getVideo();

        recyclerViewSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Loads more when the last visible position is within visibleThreshold of the
                    // end: with 20 items and row 14 visible, 20 <= 14 + 6, so the next page is
                    // requested unless every video is already listed.
                    if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                        if (list.size() >= totalVideos) {
                            isLoading = false;
                            return;
                        }

                        isLoading = true;
                        list.add(dummyForProgress);
                        // The insert notification is posted instead of being sent directly, so the
                        // adapter is not changed while the RecyclerView is still dispatching the
                        // scroll.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapterVideo.notifyItemInserted(list.size() - 1);
                            }
                        });

                        page++;
                        getVideo();
                    }
                }
            }
        });
        initSearch();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current query so onCreate can restore it after the activity is recreated.
        outState.putString(EXTRA_SEARCH_STRING, searchString);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Handles the reply for one request. Each callback first checks that it belongs to
     * latestHandler, so replies to superseded queries change nothing.
     */
    class VideoListResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            throwable.printStackTrace();
            if (this != latestHandler) return;
            // Rolls back the page advanced by the scroll listener, so the same page is requested
            // on the next scroll.
            page--;
            if (list.contains(dummyForProgress)) {
                list.remove(dummyForProgress);
                // The placeholder was the last row, so after removal the list size equals its
                // former index: with 11 entries including it, index 10 is reported removed.
                adapterVideo.notifyItemRemoved(list.size());
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (this != latestHandler) return;
            adapterVideo.notifyDataSetChanged();
            isLoading = false;
            if (list.isEmpty()) {
                txtNoResultFound.setVisibility(View.VISIBLE);
                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    txtNoResultFound.setText("No data found");
                } else {
                    txtNoResultFound.setText("No internet connectivity");
                }
            }
            progressBarSearch.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            // A reply whose success field is not "true" shows the server message and keeps the
            // advanced page number.
            if (this != latestHandler) return;
            if (list.contains(dummyForProgress)) {
                list.remove(dummyForProgress);
                adapterVideo.notifyItemRemoved(list.size());
            }

            try {
                // The body is Base64-encoded JSON. Any parse or key error falls into the catch,
                // and the list keeps its previous rows; the page is rolled back as on a failure.
                JSONObject objResponse = new JSONObject(Utility.getJsonStringFromBase64(responseString));
                if (objResponse.getString("success").equals("true")) {
                    if (objResponse.has("total_videos")) {
                        totalVideos = objResponse.getInt("total_videos");
                    }

                    JSONArray arrData = objResponse.getJSONArray("data");
                    Collection<ModelVideo> tempList = Utility.parseVideos(arrData, getApplicationContext());

                    // Videos whose id appears among the stored favourite ids are marked as
                    // favourites before they are shown.
                    ArrayList<String> arrFavSmsId = db.getAllFavSmsIds();
                    if (!arrFavSmsId.isEmpty()) {
                        for (ModelVideo objSms : tempList) {
                            if (arrFavSmsId.contains(objSms.getVideoID())) {
                                objSms.setFav(true);
                            }
                        }
                    }

                    list.addAll(tempList);
                } else {
                    showToast(objResponse.getString("message"));
                }

            } catch (Exception e) {
                e.printStackTrace();
                page--;
            }
        }
    }

    /**
     * Supplies the container layout into which the ad wrapper places each native ad.
     */
    class NativeAdWrappingStrategy extends AdViewWrappingStrategyBase {
        @NonNull
        @Override
        public ViewGroup getAdViewWrapper(ViewGroup parent) {
            return (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.native_express_ad_container, parent, false);
        }

        @Override
        public void recycleAdViewWrapper(@NonNull ViewGroup wrapper, @NonNull NativeExpressAdView adView) {
            ViewGroup container = (ViewGroup) wrapper.findViewById(R.id.ad_container);
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) instanceof NativeExpressAdView) {
                    container.removeViewAt(i);
                    break;
                }
            }
        }

        @Override
        public void addAdViewToWrapper(@NonNull ViewGroup wrapper, @NonNull NativeExpressAdView adView) {
            // The ad goes into the inner ad_container view, not into the wrapper root, matching
            // where recycleAdViewWrapper looks for it.
            ViewGroup container = (ViewGroup) wrapper.findViewById(R.id.ad_container);
            container.addView(adView);
        }
    }

}
