/*
 * Shows the videos recorded as watched in the local database as a vertical list, lets the user
 * open one in the detail screen or remove it after a confirmation, and loads a banner ad into the
 * layout. Loading always goes through getFavVideo, which empties the shared list and starts
 * LoadWatchedTask; that task reads the database off the main thread and refills the same list
 * object the adapter holds, so the adapter sees the new rows after a notify. Scroll and touch
 * listeners share three flags that decide when MainActivity's FAB and scroll callbacks fire. An
 * optional path wraps the adapter so native express ads sit between rows.
 */
package com.app.videostatusapp.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.videostatusapp.MainActivity;
import com.app.videostatusapp.VideoDetailNewActivity;
import com.app.videostatusapp.adapter.AdapterVideoFavourite;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.DatabaseHandler;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.app.videostatusapp.utility.Utility;
import com.clockbyte.admobadapter.expressads.AdViewWrappingStrategyBase;
import com.clockbyte.admobadapter.expressads.AdmobExpressRecyclerAdapterWrapper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.myapp.video.apps.videostatus.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentWatched extends BaseFragment {

    private RecyclerView recyclerViewVideo;
    private TextView txtMessageFragmentDownload;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeToRefreshVideo;
    private AdapterVideoFavourite adapterVideo;
    private DatabaseHandler db;
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    /**
     * Holds the ad-wrapping builder while initRecyclerViewItems builds the wrapped adapter.
     */
    AdmobExpressRecyclerAdapterWrapper.Builder adsBuilder;
    private AdView mAdView;
    /**
     * Debounce flag for the delete dialog; set on the first tap and cleared 1000 ms later by
     * ResetFlagRunnable.
     */
    boolean deleteDialogShown = false;
    /**
     * Stays false until the user touches the list, so scrolls the user did not start (such as
     * scrollToPosition) do not fire MainActivity's scroll callbacks.
     */
    private boolean didUserTouchRecycler = false;
    private boolean hasAnimatedDown = false;
    private boolean hasAnimatedUp = false;

    /**
     * Shared by reference with adapterVideo, so every change here must be followed by a notify on
     * that adapter.
     */
    private List<ModelVideo> list = new ArrayList<>();


    /**
     * With no native express ad unit stored, the plain adapter is used; otherwise it is wrapped so
     * ads appear among the rows.
     */
    private void initRecyclerViewItems() {

        if (sharedPrefreanceStatus.getString(sharedPrefreanceStatus.NATIVE_EXPRESS_AD, "").equals("")) {

            recyclerViewVideo.setAdapter(adapterVideo);

        } else {

            // Defaults to 5; a stored value that is not a number makes Integer.parseInt throw.
            int threShold = 5;
            if (!sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, "").equals(""))
                threShold = Integer.parseInt(sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, ""));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Ad width is the screen width in dp minus 26, e.g. a 360 dp screen gives 334 dp,
            // paired with a fixed 132 dp height.
            int widthSize = Utility.convertPixelsToDp(displayMetrics.widthPixels, getActivity()) - 20 - 4 - 2;
            AdSize adSize = new AdSize(widthSize, 132);



            adsBuilder = AdmobExpressRecyclerAdapterWrapper.builder(getActivity());
            // At most 20 ads; the first goes at index threShold and one follows every threShold
            // data rows.
            adsBuilder.setLimitOfAds(20);
            adsBuilder.setFirstAdIndex(threShold);
            adsBuilder.setNoOfDataBetweenAds(threShold);
            adsBuilder.setAdapter(adapterVideo);

            adsBuilder.setSingleAdSize(adSize);
            adsBuilder.setSingleAdUnitId(sharedPrefreanceStatus.getString(sharedPrefreanceStatus.NATIVE_EXPRESS_AD, ""));
            adsBuilder.setAdViewWrappingStrategy(new AdWrapperStrategy()).build();
            recyclerViewVideo.setAdapter(adsBuilder.build());

        }
    }


    private void getFavVideo() {

        txtMessageFragmentDownload.setVisibility(View.GONE);
        // Cleared before every reload, so no old rows show while the load runs.
        list.clear();
        // Discards cached row views so rows are inflated fresh rather than reused from the pool.
        recyclerViewVideo.getRecycledViewPool().clear();
        adapterVideo.notifyDataSetChanged();
        // The spinner stays on until LoadWatchedTask's onPostExecute turns it off.
        swipeToRefreshVideo.setRefreshing(true);
        new LoadWatchedTask().execute();

    }

    private void notifyData() {
        recyclerViewVideo.getRecycledViewPool().clear();
        adapterVideo.notifyDataSetChanged();
    }

    /**
     * Runs a fresh load and resets the scroll flags, so the next direction change fires a callback
     * again and nothing fires before the user touches the list.
     */
    @Override
    public void fragmentBecameVisible() {
        getFavVideo();
        didUserTouchRecycler = false;
        hasAnimatedDown = false;
        hasAnimatedUp = false;
    }

    public static FragmentWatched newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("pos", position);
        FragmentWatched fragment = new FragmentWatched();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        db = new DatabaseHandler(getActivity());
        swipeToRefreshVideo = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefreshVideo);
        recyclerViewVideo = (RecyclerView) view.findViewById(R.id.recyclerViewVideo);
        txtMessageFragmentDownload = (TextView) view.findViewById(R.id.txtMessageFragmentDownload);

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewVideo.setLayoutManager(mLayoutManager);
        recyclerViewVideo.setItemAnimator(new DefaultItemAnimator());
        recyclerViewVideo.setNestedScrollingEnabled(false);
        // The adapter gets the list object itself, not a copy of its contents.
        adapterVideo = new AdapterVideoFavourite(getContext(), list);
        recyclerViewVideo.setAdapter(adapterVideo);
        sharedPrefreanceStatus = new SharedPrefreanceStatus(getContext());

        // The touch listener sets the flag the scroll listener checks before it calls onScrollUp
        // or onScrollDown.
        recyclerViewVideo.setOnTouchListener(new TouchListener());
        recyclerViewVideo.addOnScrollListener(new ScrollListener());
        adapterVideo.setOnClickListenerItem(new ItemClickListener());
        swipeToRefreshVideo.setOnRefreshListener(new RefreshListener());

        loadAds(view);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so rows changed on another screen show when the user comes
        // back.
        getFavVideo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onFabGoToTopClicked() {
        // Guards against a call before onCreateView has created the list.
        if (recyclerViewVideo != null) {
            recyclerViewVideo.scrollToPosition(0);
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        FragmentWatched fragment;

        @Override
        public void onRefresh() {
            getFavVideo();
        }
    }

    private void loadAds(View view) {
        mAdView = (AdView) view.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

    }

    class AdLoadListener extends AdListener {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }

    /**
     * Item positions index straight into list, so the null kept at index 0 by LoadWatchedTask
     * counts as a position.
     */
    class ItemClickListener implements AdapterVideoFavourite.OnClickListenerItem {
        @Override
        public void onClickedItem(int position) {

            ModelVideo modelVideo = list.get(position);
            Intent intent = new Intent(getContext(), VideoDetailNewActivity.class);
            // The whole ModelVideo object goes under the key video_id, not just its ID.
            intent.putExtra("video_id", modelVideo);
            startActivity(intent);
            Log.e("WatchActivity", "click");

        }

        @Override
        public void onDeleteButtonClicked(final int position, ImageView ivDownloadVideo) {
            // A second tap within 1000 ms returns without a dialog; after the delay a new dialog
            // can open even if one is still showing.
            if (!deleteDialogShown) {
                deleteDialogShown = true;
                startDownloadActionHandler(1000);
            } else {
                return;
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle("Remove");
            alertDialog.setMessage("Are you sure you want to remove from watch?");
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The row is deleted by its video ID; the list and adapter are updated at
                    // once, then getFavVideo reloads everything from the database.
                    db.deleteWatched(list.get(position).getVideoID());
                    list.remove(position);
                    recyclerViewVideo.getRecycledViewPool().clear();
                    adapterVideo.notifyDataSetChanged();
                    // The first branch is kept beside the second, which shows the empty message
                    // when only the null slot is left.
                    if (list.isEmpty()) {
                        txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                        txtMessageFragmentDownload.setText("You have not watched any video");
                    } else if (list.size() <= 1 && list.contains(null)) {
                        txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                        txtMessageFragmentDownload.setText("You have not watched any video");
                    }
                    getFavVideo();
                    showToast("Removed from watchlist");
                }
            });
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }


    }

    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The FAB shows once the last fully visible position is 14 or higher and hides below
            // that; NO_POSITION leaves it as it is.
            int currVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
            if (currVisibleItem != RecyclerView.NO_POSITION && currVisibleItem >= 14) {
                ((MainActivity) getActivity()).showFabButton();
            } else if (currVisibleItem != RecyclerView.NO_POSITION) {
                ((MainActivity) getActivity()).hideFabButton();
            }

            // Each direction fires its callback once and arms the opposite one, so a run of
            // same-direction scroll events gives a single call. A dy of 0 takes the else branch.
            if (dy > 0) {
                if (didUserTouchRecycler && !hasAnimatedDown) {
                    ((MainActivity) getActivity()).onScrollUp();
                    hasAnimatedDown = true;
                    hasAnimatedUp = false;
                }

            } else {
                if (didUserTouchRecycler && !hasAnimatedUp) {
                    ((MainActivity) getActivity()).onScrollDown();
                    hasAnimatedUp = true;
                    hasAnimatedDown = false;
                }
            }
        }
    }

    class AdWrapperStrategy extends AdViewWrappingStrategyBase {
        @NonNull
        @Override
        public ViewGroup getAdViewWrapper(ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return (ViewGroup) layoutInflater.inflate(R.layout.native_express_ad_container, parent, false);
        }

        @Override
        public void recycleAdViewWrapper(@NonNull ViewGroup nativeExpressAdViewWrapper, @NonNull NativeExpressAdView adView) {
            // Removes only the first NativeExpressAdView inside ad_container so the wrapper can be
            // reused for another ad.
            ViewGroup adCardView = (ViewGroup) nativeExpressAdViewWrapper.findViewById(com.google.android.gms.R.id.ad_container);

            for (int j = 0; j < adCardView.getChildCount(); j++) {
                View child = adCardView.getChildAt(j);
                if (child instanceof NativeExpressAdView) {
                    adCardView.removeViewAt(j);
                    break;
                }
            }
        }

        @Override
        public void addAdViewToWrapper(@NonNull ViewGroup nativeExpressAdViewWrapper, @NonNull NativeExpressAdView adView) {
            // Puts the ad into the same ad_container view that recycleAdViewWrapper clears.
            ViewGroup adCardView = (ViewGroup) nativeExpressAdViewWrapper.findViewById(com.google.android.gms.R.id.ad_container);
            adCardView.addView(adView);
        }
    }

    class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            didUserTouchRecycler = true;
            // Returning false leaves the event unconsumed, so the list still scrolls and handles
            // taps.
            return false;  // <-- allows other touch events to still work
        }
    }

    class ResetFlagRunnable implements Runnable {
        @Override
        public void run() {
            deleteDialogShown = false;
        }
    }

    private void startDownloadActionHandler(int delay) {
        // The Handler binds to the looper of the calling thread, which here is the main thread
        // from the click callback, so the flag is reset there.
        Handler handler = new Handler();
        handler.postDelayed(
                new ResetFlagRunnable(),
                delay
        );
    }

    class LoadWatchedTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a worker thread; the result comes back untyped and onPostExecute casts it to
            // List of ModelVideo.
            return db.getAllWatched();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Rebuilt here on the main thread. Slot 0 always holds null, so database rows start at
            // index 1 and the list is never empty after a load.
            list.clear();
            list.add(0, null);
            list.addAll((List<ModelVideo>) o);

            swipeToRefreshVideo.setRefreshing(false);
            // The pull gesture is turned off after a load, and no code in this class turns it back
            // on.
            swipeToRefreshVideo.setEnabled(false);
            notifyData();
            Log.e("FragmentDownload", "" + list.size());
            if (list.isEmpty()) {
                txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                txtMessageFragmentDownload.setText("You have not watched any video");
            } else if (list.size() <= 1 && list.contains(null)) {
                txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                txtMessageFragmentDownload.setText("You have not watched any video");
            }

        }
    }
}
