/*
 * Shows a paged, pull-to-refresh list of videos from the server. The "pos" argument picks the
 * latest or the popular feed. onCreateView wires the views and listeners and requests page 1.
 * Scrolling near the end adds a progress row and requests the next page. A swipe refresh, the
 * retry button and a sort-change event each clear the list and start again at page 1. Each request
 * replaces currentHandler, whose callbacks remove the progress row, add the parsed videos, roll
 * the page back on failure and show the error layout when nothing loaded.
 */
package com.app.videostatusapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.videostatusapp.MainActivity;
import com.app.videostatusapp.MyApplication;
import com.app.videostatusapp.VideoDetailNewActivity;
import com.app.videostatusapp.adapter.AdapterVideoSlider;
import com.app.videostatusapp.api.URLPath;
import com.app.videostatusapp.model.MessageEvent;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.DatabaseHandler;
import com.app.videostatusapp.utility.MyLinearLayoutManager;
import com.app.videostatusapp.utility.PrefManager;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.app.videostatusapp.utility.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.myapp.video.apps.videostatus.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FragmentVideosListLatest extends BaseFragment {
    /**
     * Read from the "pos" argument in onCreateView. 0 selects getLatestVideos and any other value
     * selects getPopularVideos.
     */
    int position = 0;
    ModelVideo placeholderVideo = new ModelVideo();
    private SwipeRefreshLayout swipeToRefreshVideo;
    private RecyclerView recyclerViewVideo;
    private View layoutError;
    private Button btnErrorRetry;
    private ImageView imgError;
    private TextView txtMessage;
    private RecyclerView.LayoutManager mLayoutManager;
    private AdapterVideoSlider adapterVideo;
    /**
     * Stops the scroll listener from starting a second page request. Callers set it to true before
     * each request, and only onFinish of the current handler sets it back to false.
     */
    private boolean isLoading = false;
    /**
     * The adapter holds this same instance, so every change here needs a notify call. Index 0 may
     * hold a null ad slot, and while a page loads the last entry is dummyForProgress.
     */
    private ArrayList<ModelVideo> list = new ArrayList<>();
    private String method = "";
    /**
     * Pages start at 1. The page number goes up before a next-page request and back down on any
     * failure, so the same page is asked for again later.
     */
    private int page = 1;
    private ArrayList<ModelVideo> slider = new ArrayList<>();
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * The server's total count. It stays 0 until a successful response sets it.
     */
    private int totalVideos = 0;
    /**
     * A next page loads when the item count is at most the last visible index plus this value: 20
     * items with index 14 visible gives 20 <= 20, so it loads.
     */
    private int visibleThreshold = 6;
    private PrefManager prefManager;
    private DatabaseHandler db;
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    /**
     * Set only by a real touch, so scrolls caused by data loading do not call onScrollUp or
     * onScrollDown in MainActivity.
     */
    private boolean didUserTouchRecycler = false;
    /**
     * One shared instance appended as the loading row, so the response handlers can find and
     * remove it.
     */
    private final ModelVideo dummyForProgress = new ModelVideo();
    /**
     * With hasAnimatedUp, this makes MainActivity hear about each change of scroll direction once,
     * not on every scroll step.
     */
    private boolean hasAnimatedDown = false;
    private boolean hasAnimatedUp = false;
    // The handler of the latest request; replies to earlier ones are dropped.
    private VideoListResponseHandler currentHandler;

    /**
     * Stores "pos" in the arguments. onCreateView reads it through getArguments().getInt, so the
     * fragment must be created through this method.
     */
    public static FragmentVideosListLatest newInstance(int pos) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        FragmentVideosListLatest fragment = new FragmentVideosListLatest();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each call requests page `page` of `method`, and the result is handled by
     * VideoListResponseHandler. Callers set `page` and `isLoading` beforehand. A new call makes
     * the replies of the earlier ones void.
     */
    private void getVideoOnline() {
        final String url;
        final RequestParams params;

        // A new salt is appended to the fixed key, URLPath.pass turns the result into sign, and
        // the salt and sign are both sent.
        String salt = URLPath.salt();
        String secret_key = "videostatus";
        String key = secret_key + salt;
        String sign = URLPath.pass(key);
        // Hides any earlier error before the new request, so it does not stay over the new
        // results.
        layoutError.setVisibility(View.GONE);

        // For example, "getLatestVideos/2" for the second latest page.
        url = method + "/" + page;

        params = new RequestParams();
        params.put("UniqueKey", "YOUR_UNIQUE_KEY");
        params.put("udid", MyApplication.getAndroidId());
        params.put("sign", sign);
        params.put("salt", salt);
        // The default "New to old" sends newtoold, and any other stored value sends oldtonew. The
        // value is read on every request, so a changed sort takes effect on the next load.
        if (sharedPrefreanceStatus.getString(sharedPrefreanceStatus.SORTTYPE, "New to old").equals("New to old"))
            params.put("sortby", "newtoold");
        else
            params.put("sortby", "oldtonew");

        // Assigned before the post, so only callbacks from this request match currentHandler.
        currentHandler = new VideoListResponseHandler();
        Utility.post(url, params, currentHandler);
    }

    /**
     * Sets each video's favourite flag from the IDs stored in the local database. The null ad slot
     * is skipped. The adapter is not notified here.
     */
    private void invalidateView() {
        ArrayList<String> stringArrayList = db.getAllFavSmsIds();

        if (stringArrayList.isEmpty()) {
            for (ModelVideo video : list) {
                if (video != null) video.setFav(false);
            }
            return;
        }
        for (ModelVideo video : list) {
            if (video != null) {
                if (stringArrayList.contains(video.getVideoID())) video.setFav(true);
                else video.setFav(false);
            }
        }
    }

    /**
     * Clears the recycled view pool before the full rebind, so no cached view holder from the old
     * data is reused.
     */
    private void notifyData() {
        recyclerViewVideo.getRecycledViewPool().clear();
        adapterVideo.notifyDataSetChanged();
    }

    /**
     * Resets the touch and direction flags, so the page shown again does not drive MainActivity
     * until the user touches it.
     */
    @Override
    public void fragmentBecameVisible() {
        invalidateView();
        didUserTouchRecycler = false;
        hasAnimatedDown = false;
        hasAnimatedUp = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        sharedPrefreanceStatus = new SharedPrefreanceStatus(getContext());
        setHasOptionsMenu(true);

        prefManager = new PrefManager(getActivity());
        position = getArguments().getInt("pos");
        db = new DatabaseHandler(getActivity());

        if (position == 0) {
            method = "getLatestVideos";
        } else if (position == 1) {
            method = "getPopularVideos";
        } else {
            method = "getPopularVideos";
        }
        swipeToRefreshVideo = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefreshVideo);
        recyclerViewVideo = (RecyclerView) view.findViewById(R.id.recyclerViewVideo);

        layoutError = view.findViewById(R.id.layoutError);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        imgError = (ImageView) view.findViewById(R.id.imgError);
        btnErrorRetry = (Button) view.findViewById(R.id.btnErrorRetry);
        mLayoutManager = new MyLinearLayoutManager(getActivity());
        recyclerViewVideo.setLayoutManager(mLayoutManager);
        // The adapter gets the list and slider instances themselves, so they are changed in place
        // and never reassigned.
        adapterVideo = new AdapterVideoSlider(getActivity(), list, slider, "Latest Video Status");
        recyclerViewVideo.setAdapter(adapterVideo);

        // The spinner appears before the first request. onFinish of that request's handler hides
        // it.
        swipeToRefreshVideo.setRefreshing(true);
        getVideoOnline();

        btnErrorRetry.setOnClickListener(new RetryClickListener());
        swipeToRefreshVideo.setOnRefreshListener(new RefreshListener());
        recyclerViewVideo.setOnTouchListener(new TouchListener());
        recyclerViewVideo.addOnScrollListener(new ScrollListener());
        adapterVideo.setOnClickListenerItem(new ItemClickListener());

        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onFabGoToTopClicked() {
        if (recyclerViewVideo != null) {
            recyclerViewVideo.scrollToPosition(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_list_grid) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        invalidateView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so sort events arrive only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only events for this screen are handled. The new sort type is saved first, then the
        // retry click reloads page 1, and getVideoOnline reads the saved sort.
        if (event.getScreenName().equals("FragmentVideosListLatest")) {
            Log.e("FragmentLatest", event.getSortType() + "");
            sharedPrefreanceStatus.putString(sharedPrefreanceStatus.SORTTYPE, event.getSortType());
            btnErrorRetry.performClick();
        }
    }

    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // dy == 0 falls into the scroll-up branch.
            if (dy > 0) { // scroll down

                if (didUserTouchRecycler && !hasAnimatedDown) {
                    ((MainActivity) getActivity()).onScrollUp();
                    hasAnimatedDown = true;
                    hasAnimatedUp = false;
                }
            } else { // scroll up

                if (didUserTouchRecycler && !hasAnimatedUp) {
                    ((MainActivity) getActivity()).onScrollDown();
                    hasAnimatedUp = true;
                    hasAnimatedDown = false;
                }
            }

            // Without a network connection, neither the FAB state nor paging is updated.
            if (Utility.isNetworkAvailable(getActivity())) {
                totalItemCount = mLayoutManager.getItemCount();
                lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                int lastCompVisibleItemPos = ((LinearLayoutManager) mLayoutManager).findLastCompletelyVisibleItemPosition();

                // The FAB appears once the item at index 14 is fully visible. When no item is
                // fully visible (NO_POSITION), the FAB is left as it is.
                if (lastCompVisibleItemPos != RecyclerView.NO_POSITION && lastCompVisibleItemPos >= 14) {
                    ((MainActivity) getActivity()).showFabButton();
                } else if (lastCompVisibleItemPos != RecyclerView.NO_POSITION) {
                    ((MainActivity) getActivity()).hideFabButton();
                }

                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    // totalVideos starts at 0, so no further page is requested until a response
                    // has set it. The null ad slot is not a video.
                    if (list.size() - Collections.frequency(list, null) >= totalVideos) {
                        isLoading = false;
                        return;
                    }

                    isLoading = true;
                    list.add(dummyForProgress);
                    // The insert notice is posted, because RecyclerView throws if the adapter is
                    // notified inside a scroll callback.
                    recyclerView.post(new NotifyInsertRunnable());

                    // The page goes up before the request. Failure paths in
                    // VideoListResponseHandler take it back down.
                    page++;
                    getVideoOnline();
                }
            }
        }

        class NotifyInsertRunnable implements Runnable {

            @Override
            public void run() {
                // Runs later, when the placeholder is the last entry, so size minus one is its
                // index.
                adapterVideo.notifyItemInserted(list.size() - 1);
            }
        }
    }

    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            didUserTouchRecycler = true;
            // Returning false leaves the touch to the RecyclerView for normal scrolling.
            return false;
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            Log.e("Referesh11", "Yeah!");
            // isLoading blocks scroll paging during the reload. The lists are cleared and the
            // adapter notified before the request, so the adapter never rebinds old positions.
            isLoading = true;
            list.clear();
            slider.clear();
            notifyData();
            page = 1;
            getVideoOnline();
        }
    }

    class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The spinner is started by hand, because this reload does not come from a swipe.
            swipeToRefreshVideo.setRefreshing(true);
            isLoading = true;
            list.clear();
            slider.clear();
            notifyData();
            page = 1;

            getVideoOnline();
        }
    }

    class ItemClickListener implements AdapterVideoSlider.OnClickListenerItem {

        @Override
        public void onClickedItem(int position1) {
            // Positions past the end of the list are ignored.
            if (position1 <= list.size() - 1) {
                ModelVideo model = list.get(position1);
                Intent intent = new Intent(getActivity(), VideoDetailNewActivity.class);
                intent.putExtra("video_id", model);
                startActivity(intent);
            }
        }
    }

    class VideoListResponseHandler extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            throwable.printStackTrace();
            // Stale handlers return after printing the trace and leave page and list alone.
            if (this != currentHandler) return;
            page -= 1;

            if (list.contains(dummyForProgress)) {
                list.remove(dummyForProgress);
                // After the removal, list.size() equals the placeholder's old index: 21 entries
                // with the placeholder at 20 become 20, so item 20 is reported removed.
                adapterVideo.notifyItemRemoved(list.size());
                adapterVideo.notifyItemRangeChanged(list.size(), adapterVideo.getItemCount());
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (this != currentHandler) return;
            if (list.contains(dummyForProgress)) {
                list.remove(dummyForProgress);
                adapterVideo.notifyItemRemoved(list.size());
                adapterVideo.notifyItemRangeChanged(list.size(), adapterVideo.getItemCount());
            }
            try {
                // The body is base64 text wrapping JSON. Any parse error leaves the list as it
                // was and rolls the page back.
                JSONObject jsonObject = new JSONObject(Utility.getJsonStringFromBase64(responseString));

                // Any value other than "true" rolls the page back, and the list keeps its old
                // contents.
                if (jsonObject.getString("success").equals("true")) {
                    // total_videos is optional. When it is missing, the previous total stays.
                    if (jsonObject.has("total_videos")) totalVideos = jsonObject.getInt("total_videos");

                    ArrayList<ModelVideo> movieList = Utility.parseVideos(jsonObject.getJSONArray("data"), getContext());

                    // The null ad slot is added at index 0 only on page 1, only when the APPADS
                    // preference is non-empty, and before the videos are appended.
                    if (page == 1) {
                        String appAds = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.APPADS, "");

                        if (appAds != null && !appAds.equals("")) {
                            list.add(0, null);
                            Log.e("Add_ad", list.size() + "=====");
                        }
                    }

                    /*Sliders*/
                    if (jsonObject.has("slider")) {
                        ArrayList<ModelVideo> sliderList = Utility.parseSliderVideos(jsonObject.getJSONArray("slider"));
                        // Slider entries are kept only from page 1. Slider data on later pages is
                        // parsed and then dropped.
                        if (page == 1) {
                            slider.addAll(sliderList);
                        }
                    }

                    list.addAll(movieList);
                    // The whole list is rebound, because the ad slot may have been added at index
                    // 0 as well as items at the end.
                    notifyData();
                } else page -= 1;

            } catch (Exception e) {
                e.printStackTrace();
                page -= 1;
            }
        }

        @Override
        public void onFinish() {
            // onFinish runs after either onSuccess or onFailure, so the spinner and the isLoading
            // reset happen on every outcome.
            super.onFinish();
            if (this != currentHandler) return;
            swipeToRefreshVideo.setRefreshing(false);
            isLoading = false;
            // The error layout appears only when the list is empty. A page 1 holding just the ad
            // slot counts as non-empty. The message depends on connectivity at this moment.
            if (list.isEmpty() || list.size() <= 0) {
                list.clear();
                notifyData();
                layoutError.setVisibility(View.VISIBLE);
                if (Utility.isNetworkAvailable(getActivity())) {
                    txtMessage.setText("Server not responding");
                    imgError.setImageResource(R.drawable.ic_server);
                } else {
                    txtMessage.setText("No internet connectivity");
                    imgError.setImageResource(R.drawable.ic_no_wifi);
                }
            }
        }
    }
}
