/*
 * Shows one paged feed of videos in a pull-to-refresh list, choosing the latest or the popular
 * endpoint from the position given to newInstance. getVideoOnline posts a signed request for the
 * current page, and its handler appends the parsed videos to the list and slider that the adapter
 * shares with this fragment. The scroll listener asks for the next page near the end of the list,
 * adding a progress row first, while pull-to-refresh and the retry button clear both lists and
 * start again from page one. The fields page, isLoading, totalVideos and currentHandler are shared
 * between these paths and the async callbacks.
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
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.DatabaseHandler;
import com.app.videostatusapp.utility.MyLinearLayoutManager;
import com.app.videostatusapp.utility.PrefManager;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.app.videostatusapp.utility.Utility;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.myapp.video.apps.videostatus.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class FragmentVideosList extends BaseFragment {
    private AdapterVideoSlider adapterVideo;
    private Button btnErrorRetry;
    /**
     * Source of favourite ids that invalidateView compares against the loaded videos.
     */
    private DatabaseHandler db;
    private ImageView imgError;
    /**
     * Cached from the layout manager on each scroll and compared against totalItemCount to decide
     * when to paginate.
     */
    private int lastVisibleItem;
    private View layoutError;
    private RecyclerView.LayoutManager mLayoutManager;
    private PrefManager prefManager;
    private RecyclerView recyclerViewVideo;
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    private SwipeRefreshLayout swipeToRefreshVideo;
    private int totalItemCount;
    private TextView txtMessage;
    private String method = "";
    /**
     * One-based page number that is raised before a request and lowered again when the request
     * fails or is rejected, so a later scroll asks for the same page again.
     */
    private int page = 1;
    int position = 0;
    /**
     * Shared by reference with the adapter, so changes only appear after a notify call; null
     * entries are ad or header slots, not videos.
     */
    private ArrayList<ModelVideo> list = new ArrayList<>();
    private ArrayList<ModelVideo> slider = new ArrayList<>();
    ModelVideo placeholderVideo = new ModelVideo();
    /**
     * True while a page request is running, which stops the scroll listener from starting a second
     * one.
     */
    private boolean isLoading = false;
    /**
     * Stays false until the first touch, so scrolls caused by layout or code do not animate
     * MainActivity's chrome.
     */
    private boolean didUserTouchRecycler = false;
    // Appended to the list while the next page is loading
    private final ModelVideo dummyForProgress = new ModelVideo();
    /**
     * These two flags latch so that each scroll direction triggers its MainActivity animation once
     * until the direction reverses.
     */
    private boolean hasAnimatedDown = false;
    private boolean hasAnimatedUp = false;
    /**
     * Rows left below the last visible item at which the next page is requested.
     */
    private int visibleThreshold = 6;

    /**
     * Server-reported video count; zero until a response carries total_videos.
     */
    private int totalVideos = 0;
    // The handler of the latest request; replies to earlier ones are dropped.
    private TextHttpResponseHandler currentHandler;

    /**
     * Signs the call with a fresh salt and the hashed "videostatus" + salt, then posts to
     * method/page, for example "getLatestVideos/3". The handler is stored in currentHandler as it
     * is created, so starting a new request makes every callback from the older one a no-op.
     */
    private void getVideoOnline() {

        String salt = URLPath.salt();
        String sign = URLPath.pass("videostatus" + salt);

        layoutError.setVisibility(View.GONE);

        String requestMethod = method + "/" + page;
        Log.d("myPath", requestMethod);

        RequestParams params = new RequestParams();
        params.put("udid", MyApplication.getAndroidId());
        params.put("sign", sign);
        params.put("salt", salt);
        Utility.post(requestMethod, params, currentHandler = new TextHttpResponseHandler() {

            @Override
            public void onFinish() {
                // In the loopj library onFinish runs after onSuccess or onFailure, so the list is
                // already final here and an empty list means nothing loaded at all.
                super.onFinish();
                if (this != currentHandler) return;
                swipeToRefreshVideo.setRefreshing(false);
                swipeToRefreshVideo.setEnabled(true);
                isLoading = false;

                if (list.isEmpty() || list.size() <= 0) {
                    list.clear();
                    notifyData();
                    layoutError.setVisibility(View.VISIBLE);

                    // A missing network gives the offline message; otherwise the empty result is
                    // put down to the server.
                    if (Utility.isNetworkAvailable(getActivity())) {
                        txtMessage.setText("Server not responding");
                        imgError.setImageResource(R.drawable.ic_server);
                    } else {
                        txtMessage.setText("No internet connectivity");
                        imgError.setImageResource(R.drawable.ic_no_wifi);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (this != currentHandler) return;

                // The progress row was added last, so after removal list.size() is its former
                // index; for example, with 10 videos plus the dummy it is removed at 10.
                if (list.contains(dummyForProgress)) {
                    list.remove(dummyForProgress);
                    adapterVideo.notifyItemRemoved(list.size());
                    adapterVideo.notifyItemRangeChanged(list.size(), adapterVideo.getItemCount());
                }

                try {
                    // The body is Base64-encoded JSON; any decode or parse error reaches the catch
                    // below and rolls the page back.
                    JSONObject jsonResponse = new JSONObject(Utility.getJsonStringFromBase64(response));
                    Log.e("JsonResponse_popular", "" + jsonResponse);

                    if (jsonResponse.getString("success").equals("true")) {

                        if (jsonResponse.has("total_videos")) {
                            totalVideos = jsonResponse.getInt("total_videos");
                        }

                        ArrayList<ModelVideo> listTemp = Utility.parseVideos(jsonResponse.getJSONArray("data"), getContext());

                        // On page one a null slot is put at index 0 when an ads value is stored in
                        // preferences.
                        if (page == 1) {
                            String strAds = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.APPADS, "");
                            if (strAds != null && !strAds.equals("")) {
                                list.add(0,null);
                                Log.e("Add_ad", list.size() + "=====");
                            }
                        }
                        if (jsonResponse.has("slider")){
                            ArrayList<ModelVideo> listSlider = Utility.parseSliderVideos(jsonResponse.getJSONArray("slider"));
                            // Slider items are only kept from the first page, so later pages
                            // cannot duplicate them.
                            if (page == 1) {
                                slider.addAll(listSlider);
                                Log.e("Slider_size", slider.size() + "=====");
                            }
                        }
                        // Only the latest feed gets this second null at index 0, placed ahead of
                        // any ad slot inserted above.
                        if (page == 1 && position == 0) {
                            list.add(0, null);
                        }

                        list.addAll(listTemp);
                        notifyData();
                    } else {
                        // A reply whose success field is not "true" is treated as a failed page.
                        page = page - 1;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    page = page - 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, java.lang.Throwable throwable) {
                // The stack trace is printed even for stale handlers; only the state changes below
                // are skipped for them.
                throwable.printStackTrace();
                if (this != currentHandler) return;
                page = page - 1;
                if (list.contains(dummyForProgress)) {
                    list.remove(dummyForProgress);
                    adapterVideo.notifyItemRemoved(list.size());
                    adapterVideo.notifyItemRangeChanged(list.size(), adapterVideo.getItemCount());
                }
            }
        });
    }

    /**
     * Brings every loaded video's favourite flag into line with the database, for example after
     * returning from the detail screen; null slots are skipped.
     */
    private void invalidateView() {
        ArrayList<String> favs = db.getAllFavSmsIds();
        if (favs.isEmpty()) {
            for (ModelVideo item : list) {
                if (item != null) item.setFav(false);
            }
        } else {
            for (ModelVideo item : list) {
                if (item != null) {
                    if (favs.contains(item.getVideoID())) item.setFav(true);
                    else item.setFav(false);
                }
            }
        }
    }

    /**
     * The position goes into the arguments bundle so that onCreateView can read it back when the
     * fragment is recreated.
     */
    public static FragmentVideosList newInstance(int i) {
        FragmentVideosList frag = new FragmentVideosList();
        Bundle args = new Bundle();
        args.putInt("pos", i);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Clearing the recycled view pool stops old row views, such as the extra null-slot rows, from
     * being reused with a different view type.
     */
    private void notifyData() {
        recyclerViewVideo.getRecycledViewPool().clear();
        adapterVideo.notifyDataSetChanged();
    }

    /**
     * Resetting the latch flags lets the first scroll after the fragment is shown animate again.
     */
    public void fragmentBecameVisible() {
        invalidateView();
        didUserTouchRecycler = false;
        hasAnimatedDown = false;
        hasAnimatedUp = false;
    }

    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Position 0 selects the latest feed; every other position uses the popular feed.
        View view = layoutInflater.inflate(R.layout.fragment_video_list, viewGroup, false);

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

        swipeToRefreshVideo = view.findViewById(R.id.swipeToRefreshVideo);
        recyclerViewVideo = view.findViewById(R.id.recyclerViewVideo);
        layoutError = view.findViewById(R.id.layoutError);
        txtMessage = view.findViewById(R.id.txtMessage);
        imgError = view.findViewById(R.id.imgError);
        btnErrorRetry = view.findViewById(R.id.btnErrorRetry);

        mLayoutManager = new MyLinearLayoutManager(getActivity());
        recyclerViewVideo.setLayoutManager(mLayoutManager);
        // The adapter gets the same list and slider objects that the response handler fills, and
        // it must exist before getVideoOnline because the callbacks notify it.
        adapterVideo = new AdapterVideoSlider(getActivity(), this.list, this.slider, "Latest Popular Status");
        recyclerViewVideo.setAdapter(adapterVideo);

        // The spinner is shown by hand because the first load is not started by a pull gesture.
        swipeToRefreshVideo.setRefreshing(true);
        getVideoOnline();

        btnErrorRetry.setOnClickListener(new RetryClickListener());
        swipeToRefreshVideo.setOnRefreshListener(new PullRefreshListener());
        recyclerViewVideo.setOnTouchListener(new UserTouchListener());
        recyclerViewVideo.addOnScrollListener(new PaginationScrollListener());
        adapterVideo.setOnClickListenerItem(new VideoItemClickListener());
        return view;
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onFabGoToTopClicked() {
        // The view may not exist yet when MainActivity's FAB calls this.
        if (recyclerViewVideo != null) {
            Log.e("FragmentVideoList", "111");
            recyclerViewVideo.scrollToPosition(0);
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The grid menu item is consumed without any action.
        if (menuItem.getItemId() == R.id.menu_list_grid) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onResume() {
        super.onResume();
        invalidateView();
    }

    class VideoItemClickListener implements AdapterVideoSlider.OnClickListenerItem {
        VideoItemClickListener() {

        }

        public void onClickedItem(int pos) {
            // Positions past the end of the list are ignored, since the adapter may report rows
            // that the list does not hold.
            if (pos <= list.size() - 1) {
                ModelVideo item = list.get(pos);
                Intent intent = new Intent(getActivity(), VideoDetailNewActivity.class);
                intent.putExtra("video_id", item);
                startActivity(intent);
            }
        }
    }

    class PaginationScrollListener extends RecyclerView.OnScrollListener {

        PaginationScrollListener() {
        }

        /**
         * dy is the vertical delta: positive when the content scrolls toward later items.
         */
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // dy of zero, which RecyclerView reports on layout passes, falls into the else branch.
            if (dy > 0) {
                if (didUserTouchRecycler && getActivity() instanceof MainActivity) {
                    if (!hasAnimatedDown) {
                        ((MainActivity) getActivity()).onScrollUp();
                        hasAnimatedDown = true;
                        hasAnimatedUp = false;
                    }
                }
            } else {
                if (didUserTouchRecycler && getActivity() instanceof MainActivity) {
                    if (!hasAnimatedUp) {
                        ((MainActivity) getActivity()).onScrollDown();
                        hasAnimatedUp = true;
                        hasAnimatedDown = false;
                    }
                }
            }

            // Offline, pagination and the FAB update are skipped, so no request is sent that would
            // only fail.
            if (Utility.isNetworkAvailable(getActivity())) {
                totalItemCount = mLayoutManager.getItemCount();
                lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                int lastCompletelyVisibleItem = getActivity() instanceof MainActivity ? ((LinearLayoutManager) mLayoutManager).findLastCompletelyVisibleItemPosition() : RecyclerView.NO_POSITION;

                // The FAB shows from index 14 onward, and -1 (no fully visible row) leaves it
                // unchanged.
                if (lastCompletelyVisibleItem != RecyclerView.NO_POSITION && lastCompletelyVisibleItem >= 14) {
                    ((MainActivity) getActivity()).showFabButton();
                } else if (lastCompletelyVisibleItem != RecyclerView.NO_POSITION) {
                    ((MainActivity) getActivity()).hideFabButton();
                }

                // Loads when the item count is within six of the last visible index, for example
                // 20 items with item 14 visible gives 20 <= 20.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // Before the first response totalVideos is 0, so this returns and no extra
                    // page is requested. The null ad/header slots are not videos.
                    if (list.size() - Collections.frequency(list, null) >= totalVideos) {
                        isLoading = false;
                        return;
                    }

                    isLoading = true;
                    // The progress row is added to the list at once, but the adapter is told
                    // through post, because RecyclerView rejects adapter changes made inside a
                    // scroll callback.
                    list.add(dummyForProgress);
                    recyclerView.post(new InsertProgressRunnable());

                    // The page is raised before the request; both the failure and the rejection
                    // paths lower it again.
                    page++;
                    getVideoOnline();
                }
            }

        }

        class InsertProgressRunnable implements Runnable {
            public void run() {
                // Index list.size() - 1 is only the dummy if nothing was appended to the list
                // before this posted runnable runs.
                adapterVideo.notifyItemInserted(list.size() - 1);
            }

            InsertProgressRunnable() {

            }
        }
    }

    class UserTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            didUserTouchRecycler = true;
            // Returning false leaves the event to RecyclerView, so scrolling still works.
            return false;
        }
    }

    class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        public void onRefresh() {
            Log.e("Referesh", "Yeah!");
            // Setting isLoading blocks pagination until onFinish of the new request clears it;
            // replacing currentHandler also mutes any page request still running.
            isLoading = true;
            list.clear();
            slider.clear();
            notifyData();
            page = 1;
            getVideoOnline();
        }
    }

    class RetryClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // Unlike a pull gesture, a button press does not show the spinner on its own, so it is
            // shown here.
            swipeToRefreshVideo.setRefreshing(true);
            isLoading = true;
            list.clear();
            slider.clear();
            notifyData();
            page = 1;
            getVideoOnline();
        }
    }
}
