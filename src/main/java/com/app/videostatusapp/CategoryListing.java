/*
 * Shows a paged, sortable list of videos for a search string, category and language taken from the
 * launching intent or from saved state, and opens a detail screen when an item is tapped.
 * initSearchTagRecyclerView binds a fresh adapter over the shared listSearch, fetches the current
 * page through getVideo, and installs a scroll listener that appends a progress placeholder,
 * advances page and calls getVideo again near the end of the list. getVideo posts the page,
 * filters and sort choice, then decodes the reply and appends the parsed videos. Its callbacks
 * clear is_callOngoing and isLoading and show a message when the list is empty. The two sort
 * labels empty the list and start again from page one, but only while no request is running.
 */
package com.app.videostatusapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.videostatusapp.adapter.AdapterVideo;
import com.app.videostatusapp.api.URLPath;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.app.videostatusapp.utility.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.myapp.video.apps.videostatus.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class CategoryListing extends BaseActivity {

    /**
     * Keys shared by the launching intent and the saved-state bundle, so onCreate reads both
     * sources under the same names.
     */
    public static final String EXTRA_TAG_SEARCH = "extra_tag_search";
    public static final String EXTRA_TAG_TITLE = "extra_title";
    public static final String EXTRA_TAG_ID=  "extra_tag_id";
    public static final String EXTRA_LANGUAGE_ID=  "language_id";

    private AdapterVideo adapterVideo;
private  String cat_id="";

    // Placeholder item shown as a progress row while the next page loads
    private final ModelVideo dummyForProgress = new ModelVideo();

    /**
     * isPopular and sortType are exclusive sort modes: each label's click handler sets its own
     * value and empties the other, so getVideo sends at most one of sortpopular and sortby.
     */
    private String isPopular = "", searchString = "";
    /**
     * True from the moment a page request starts until onFinish runs; the scroll listener checks
     * it so only one extra page is requested at a time.
     */
    private boolean isLoading;
    private int lastVisibleItem;
    private ProgressBar progressBarSearchTag;
    private RecyclerView recyclerViewSearchTag;
    private TextView txtNoResultFoundTag;
    private Toolbar toolbar;
    private TextView txtPopular,txtSort;
    private RelativeLayout relSort;
    private AdView mAdView;
    private int totalItemCount;
    /**
     * Starts true so the sort labels ignore taps until the first request finishes; getVideo sets
     * it and every response callback clears it.
     */
    private boolean is_callOngoing = true;
    private String language_id = "",language_selected_ids="";
    private ArrayList<ModelVideo> listSearch = new ArrayList<>();
    /**
     * One-based page number appended to the request path. A failed request steps it back, so
     * failing on page 3 leaves 2 and the next scroll load asks for 3 again.
     */
    private int page = 1;
    private String sortType="newtoold";
    private String title = "";
    /**
     * Taken from total_videos in the last successful reply. It stays 0 until a reply carries it,
     * and while it is 0 the scroll listener never requests another page.
     */
    private int totalVideos = 0;
    /**
     * Rows before the end that trigger the next page: with 20 items and last visible position 14,
     * 20 <= 14 + 6 holds, so a load starts.
     */
    private int visibleThreshold = 6;
    private SharedPrefreanceStatus sharedPrefreanceStatus;

    @Override
    public void onBackPressed() {
        if (MyApplication.isActivityVisible()) {
            super.onBackPressed();
        } else {
            finish();
            super.onBackPressed();
        }

    }


    @Override
    public void onCreate(Bundle bundle) {
        Log.e("CategoryListing", "Search Called");
        super.onCreate(bundle);
        setContentView(R.layout.activity_tag_search);
        sharedPrefreanceStatus = new SharedPrefreanceStatus(getApplicationContext());

        loadAds();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A null bundle means a fresh launch, so the filters come from the intent; after
        // recreation they come from the values onSaveInstanceState stored.
        if (bundle == null) {
            searchString = getIntent().getStringExtra(EXTRA_TAG_SEARCH);
            title = getIntent().getStringExtra(EXTRA_TAG_TITLE);
            cat_id= getIntent().getStringExtra(EXTRA_TAG_ID);
            language_id= getIntent().getStringExtra(EXTRA_LANGUAGE_ID);

        } else {
            searchString = bundle.getString(EXTRA_TAG_SEARCH);
            title = bundle.getString(EXTRA_TAG_TITLE);
            cat_id= bundle.getString(EXTRA_TAG_ID);
            language_id= bundle.getString(EXTRA_LANGUAGE_ID);
        }

        Log.e("Language_id", " -- " + language_id);

        setTitleToolBar(title);

        relSort=(RelativeLayout)findViewById(R.id.relSort);
        txtPopular=(TextView)findViewById(R.id.txtPopular);
        txtSort=(TextView)findViewById(R.id.txtSort);

        relSort.setVisibility(View.VISIBLE);
        recyclerViewSearchTag = (RecyclerView) findViewById(R.id.recyclerViewSearchTag);
        progressBarSearchTag = (ProgressBar) findViewById(R.id.progressBarSearchTag);
        txtNoResultFoundTag = (TextView) findViewById(R.id.txtNoResultFoundTag);
        // Starts the first page request; is_callOngoing stays true until that request completes.
        initSearchTagRecyclerView();

        txtPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while a request is running, so a reset cannot interleave with a page
                // that is still being appended.
                if (!is_callOngoing) {
                    txtSort.setTextColor(Color.parseColor("#9FA4A6"));
                    sortType = "";
                    // The label text holds the toggle state: the up-pointing marker switches to
                    // the down-pointing one with asc, and any other text switches to the
                    // up-pointing one with desc.
                    if (txtPopular.getText().toString().equals("Popular \u25b4")) {
                        txtPopular.setTextColor(Color.parseColor("#152227"));
                        txtPopular.setText("Popular \u25be");
                        isPopular = "asc";
                    } else {
                        txtPopular.setTextColor(Color.parseColor("#152227"));
                        txtPopular.setText("Popular \u25b4");
                        isPopular = "desc";
                        txtPopular.setSelected(true);
                    }
                    // Starts over from page 1: the list is emptied and the old adapter notified
                    // before initSearchTagRecyclerView builds a new adapter and requests again.
                    page = 1;
                    listSearch.clear();
                    adapterVideo.notifyDataSetChanged();
                    initSearchTagRecyclerView();
                }
            }
        });

        txtSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!is_callOngoing) {
                    txtPopular.setTextColor(Color.parseColor("#9FA4A6"));
                    isPopular = "";
                    // Same text-as-state toggle: the old-to-new label becomes new-to-old with
                    // newtoold, and any other text becomes old-to-new with oldtonew.
                    if (txtSort.getText().toString().equals("Old to new \u25b4")) {
                        txtSort.setTextColor(Color.parseColor("#152227"));
                        txtSort.setText("New to old \u25be");
                        sortType = "newtoold";
                    } else {
                        txtSort.setTextColor(Color.parseColor("#152227"));
                        txtSort.setText("Old to new \u25b4");
                        sortType = "oldtonew";
                    }
                    page = 1;
                    listSearch.clear();
                    adapterVideo.notifyDataSetChanged();
                    initSearchTagRecyclerView();
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Stores the four filter values that onCreate reads back when the bundle is not null.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString(EXTRA_TAG_SEARCH, searchString);
        bundle.putString(EXTRA_TAG_TITLE, title);
        bundle.putString(EXTRA_TAG_ID, cat_id);
        bundle.putString(EXTRA_LANGUAGE_ID, language_id);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Requests the current page and appends its videos to listSearch. It returns at once; the
     * handler callbacks update state later on completion.
     */
    private void getVideo() {
         is_callOngoing = true;
        // A language passed in by the intent wins; otherwise the ids stored in preferences under
        // LANGUAGE_IDS are used, with empty as the fallback.
        language_selected_ids=(language_id != null && !language_id.equals("")) ? language_id : sharedPrefreanceStatus.getString(sharedPrefreanceStatus.LANGUAGE_IDS,"");
        // A new salt for every request, sent together with the value URLPath.pass derives from it.
        String salt = URLPath.salt();
        String sign = URLPath.pass("videostatus" + salt);
        isLoading = true;
        txtNoResultFoundTag.setVisibility(View.GONE);
        String url = "getSearchResults/" +
                page;
        RequestParams requestParams = new RequestParams();

        // Each filter is added only when present. Both branches below apply the same language
        // rule, skipping empty and "0", and differ only in whether cat_id is sent.
        if (searchString != null) {
            requestParams.put("SearchString", searchString);
        }
        if (cat_id != null) {
            requestParams.put("cat_id", cat_id);
            if(language_selected_ids!=null)
                if(!language_selected_ids.equals("")&&!language_selected_ids.equals("0")) {
                    requestParams.put("language_ids", language_selected_ids);
                    Log.e("FragmentCategory222_", language_selected_ids + " == ");
                }
        }else
        if(language_selected_ids!=null)
        if(!language_selected_ids.equals("")&&!language_selected_ids.equals("0")) {
            requestParams.put("language_ids", language_selected_ids);
            Log.e("FragmentCategory111_", language_selected_ids + " == ");
        }
        requestParams.put("udid", MyApplication.getAndroidId());
        requestParams.put("sign", sign);
        requestParams.put("salt", salt);
        requestParams.put("salt", salt);
        // Only the non-empty sort value is sent, which is at most one of the two.
        if(!isPopular.equals("")) {
            requestParams.put("sortpopular", isPopular);
        }
        if(!sortType.equals("")) {
            requestParams.put("sortby", sortType);
        }

        Utility.post(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                 is_callOngoing=false;
                throwable.printStackTrace();
                page = page - 1;
                if (listSearch.contains(dummyForProgress)) {
                    listSearch.remove(dummyForProgress);
                    adapterVideo.notifyItemRemoved(listSearch.size());
                }
            }

            // Runs after either success or failure, so the flags, the full adapter refresh and
            // hiding the progress bar happen in one place. An empty list shows a message chosen by
            // the current connectivity.
            public void onFinish() {
                super.onFinish();
                is_callOngoing = false;
                adapterVideo.notifyDataSetChanged();
                isLoading = false;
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

            // The body passes through Utility.getJsonStringFromBase64 before JSON parsing. Items
            // are appended only when success is the string true; a parse error is logged and adds
            // nothing, though the placeholder has already been removed.
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                is_callOngoing=false;
                Log.e(" JsonResponse", responseString + " === ");
                if (listSearch.contains(dummyForProgress)) {
                    listSearch.remove(dummyForProgress);
                    adapterVideo.notifyItemRemoved(listSearch.size());
                }
                try {
                    JSONObject jsonObject = new JSONObject(Utility.getJsonStringFromBase64(responseString));
                    if (jsonObject.getString("success").equals("true")) {
                        if (jsonObject.has("total_videos")) {
                            totalVideos = jsonObject.getInt("total_videos");
                        }
                        listSearch.addAll(Utility.parseVideos(jsonObject.getJSONArray("data"), getApplicationContext()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("JsonException", e.getMessage() + " ");
                }
            }
        });
    }

    /**
     * Each call creates a new adapter and layout manager over the same listSearch and fires a
     * request for the current page; it runs at creation and after every sort change.
     */
    private void initSearchTagRecyclerView() {
        adapterVideo = new AdapterVideo(this, listSearch, null);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewSearchTag.setLayoutManager(layoutManager);
        recyclerViewSearchTag.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSearchTag.setAdapter(adapterVideo);
        progressBarSearchTag.setVisibility(View.VISIBLE);
        getVideo();
        adapterVideo.setOnClickListenerItem(new AdapterVideo.OnClickListenerItem() {
            @Override
            public void onClickedItem(int position) {
                // position indexes listSearch directly, the list the adapter was built over.
                ModelVideo modelVideo = listSearch.get(position);
                Intent intent = new Intent(CategoryListing.this,VideoDetailNewActivity.class);
                intent.putExtra("video_id", modelVideo);
                startActivity(intent);
            }
        });

        // Loads the next page when the list is scrolled near its end; the listener of an earlier
        // call is dropped first.
        recyclerViewSearchTag.clearOnScrollListeners();
        recyclerViewSearchTag.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // No paging while offline; nothing is retried until another scroll event arrives.
                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                        // Stops once every reported video is in the list.
                        if (listSearch.size() >= totalVideos) {
                            isLoading = false;
                            return;
                        }
                        isLoading = true;
                        // The placeholder goes in before the request. notifyItemInserted is posted
                        // because RecyclerView rejects adapter change notifications made inside a
                        // scroll callback.
                        listSearch.add(dummyForProgress);
                        recyclerView.post(new Runnable() {
                            public void run() {
                                adapterVideo.notifyItemInserted(listSearch.size() - 1);
                            }
                        });
                        page = page + 1;
                        getVideo();
                    }
                }

            }
        });
    }

    /**
     * Loads a banner into the layout's adView; onPause, onResume and onDestroy forward the
     * lifecycle to it.
     */
    private void loadAds() {
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
