/*
 * Lists the videos stored as downloads in the local database, lets the user open one in the detail
 * screen or delete it, and shows a banner ad under the list. Each load goes through getFavVideo,
 * which empties the shared list and starts LoadDownloadsTask; the task reads the database off the
 * main thread and refills that same list, which the adapter was built over. The list is rebuilt
 * with a null entry at index 0, so a one-element list holding only that null means there are no
 * downloads. A one-second click lock, set by item and delete taps and cleared by a posted
 * runnable, stops repeated taps from opening several screens or dialogs. Scroll callbacks drive
 * MainActivity's go-to-top button and its scroll-up and scroll-down actions.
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
import com.app.videostatusapp.adapter.AdapterVideoDownload;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentDownloaded extends BaseFragment {

    private RecyclerView recyclerViewVideo;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeToRefreshVideo;
    private TextView txtMessageFragmentDownload;
    private AdapterVideoDownload adapterVideo;
    private DatabaseHandler db;
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    View rootView;
    private AdView adView;

    AdmobExpressRecyclerAdapterWrapper.Builder adBuilder;
    /**
     * Set by item and delete taps and cleared by ClickUnlockRunnable about one second later; taps
     * that arrive while it is set are ignored.
     */
    boolean isClickLocked = false;
    /**
     * Becomes true on the first touch of the list and is reset in fragmentBecameVisible. Scroll
     * callbacks fire MainActivity actions only when it is true.
     */
    private boolean didUserTouchRecycler = false;
    /**
     * This flag and hasAnimatedUp make each scroll direction fire its MainActivity action once,
     * until the user scrolls the other way.
     */
    private boolean hasAnimatedDown = false;
    private boolean hasAnimatedUp = false;
    /**
     * The adapter holds this same instance, so it is cleared and refilled in place rather than
     * replaced. Index 0 is reserved for a null entry.
     */
    private List<ModelVideo> list = new ArrayList<>();

    /**
     * With no native ad unit id stored, the plain adapter is used. Otherwise the adapter is
     * wrapped so that ads are mixed into the rows, up to 20 of them. The stored threshold serves
     * as both the first ad index and the number of items between ads, and defaults to 5. A
     * non-numeric threshold makes parseInt throw.
     */
    private void initRecyclerViewItems() {
        if (sharedPrefreanceStatus.getString(sharedPrefreanceStatus.NATIVE_EXPRESS_AD, "").equals("")) {
            recyclerViewVideo.setAdapter(adapterVideo);
        } else {
            int counterAd = 5;
            if (!sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, "").equals("")) {
                counterAd = Integer.parseInt(sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, ""));
            }
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The ad is made 26 dp narrower than the screen, so a width that converts to 360 gives
            // a 334 dp wide ad with a fixed 132 dp height.
            int adWidth = Utility.convertPixelsToDp(metrics.widthPixels, getActivity()) - 20 - 4 - 2;
            int adHeight = 132;
            AdSize adSize = new AdSize(adWidth, adHeight);

            adBuilder = AdmobExpressRecyclerAdapterWrapper.builder(getActivity());

            adBuilder.setLimitOfAds(20);
            adBuilder.setFirstAdIndex(counterAd);
            adBuilder.setNoOfDataBetweenAds(counterAd);
            adBuilder.setAdapter(adapterVideo);
            adBuilder.setSingleAdSize(adSize);
            adBuilder.setSingleAdUnitId(sharedPrefreanceStatus.getString(sharedPrefreanceStatus.NATIVE_EXPRESS_AD, ""));
            adBuilder.setAdViewWrappingStrategy(new AdViewWrapperStrategy()).build();
            recyclerViewVideo.setAdapter(adBuilder.build());
        }
    }

    /**
     * A pull gesture reloads through the same path as resume and becoming visible.
     */
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            getFavVideo();
        }
    }

    /**
     * The list is cleared and the adapter notified before the load refills the same list. This
     * keeps the adapter from showing stale rows during the load.
     */
    private void getFavVideo() {
        txtMessageFragmentDownload.setVisibility(View.GONE);
        list.clear();
        recyclerViewVideo.getRecycledViewPool().clear();
        adapterVideo.notifyDataSetChanged();
        // The spinner stays on until LoadDownloadsTask.onPostExecute turns it off.
        swipeToRefreshVideo.setRefreshing(true);
        // A fresh task is created for each load because an AsyncTask instance can be executed only
        // once.
        new LoadDownloadsTask().execute();
    }

    /**
     * Clearing the recycled pool makes the RecyclerView build new view holders instead of
     * rebinding ones kept from the earlier contents.
     */
    private void notifyData() {
        recyclerViewVideo.getRecycledViewPool().clear();
        adapterVideo.notifyDataSetChanged();
    }

    /**
     * Each run reads the stored downloads in the background and then, on the main thread,
     * rebuilds the list with a null entry at index 0 followed by every stored download.
     */
    class LoadDownloadsTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {

            // Runs on a background thread, using the handler created in onCreateView.
            return db.getAllDownload();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            list.clear();
            list.add(0, null);
            // The result is cast without a check, so getAllDownload must return a List of
            // ModelVideo.
            list.addAll((List<ModelVideo>) result);
            swipeToRefreshVideo.setRefreshing(false);
            // Turns off the pull gesture after every load. Later reloads then come from onResume
            // and fragmentBecameVisible.
            swipeToRefreshVideo.setEnabled(false);
            notifyData();
            Log.e("FragmentDownload", "" + list.size());
            if (list.isEmpty()) {
                txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                txtMessageFragmentDownload.setText("You have no downloads");
            } else if (list.size() <= 1 && list.contains(null)) {
                txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                txtMessageFragmentDownload.setText("You have no downloads");
            }
        }
    }

    /**
     * Stores the page position under the "pos" key of the arguments bundle.
     */
    public static FragmentDownloaded newInstance(int pos) {
        FragmentDownloaded fragment = new FragmentDownloaded();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The Handler is bound to the calling thread's looper, which is the main thread for these
     * taps, so the unlock runs there after the delay.
     */
    private void startDownloadActionHandler(int milliseconds) {
        new Handler().postDelayed(new ClickUnlockRunnable(), milliseconds);
    }

    /**
     * Reloads the list and resets the scroll flags, so the first touched scroll after the page is
     * shown triggers the MainActivity actions again.
     */
    @Override
    public void fragmentBecameVisible() {
        getFavVideo();
        didUserTouchRecycler = false;
        hasAnimatedDown = false;
        hasAnimatedUp = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);

        db = new DatabaseHandler(getActivity());

        swipeToRefreshVideo = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeToRefreshVideo);

        recyclerViewVideo = (RecyclerView) rootView.findViewById(R.id.recyclerViewVideo);
        txtMessageFragmentDownload = (TextView) rootView.findViewById(R.id.txtMessageFragmentDownload);

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewVideo.setLayoutManager(mLayoutManager);
        recyclerViewVideo.setItemAnimator(new DefaultItemAnimator());
        recyclerViewVideo.setNestedScrollingEnabled(false);
        // The adapter wraps the shared list. The null is added before the first load so that row 0
        // exists even before any data arrives.
        adapterVideo = new AdapterVideoDownload(getContext(), list);

        list.add(0, null);
        Log.e("Add_ad", list.size() + "=====");
        recyclerViewVideo.setAdapter(adapterVideo);

        sharedPrefreanceStatus = new SharedPrefreanceStatus(getContext());

        recyclerViewVideo.setOnTouchListener(new TouchTrackingListener());                      //Tracks user touch
        recyclerViewVideo.addOnScrollListener(new ScrollFabListener());                                 //Scrolling action

        adapterVideo.setOnClickListenerItem(new ItemClickListener());
        swipeToRefreshVideo.setOnRefreshListener(new RefreshListener());

        // The banner must be loaded here, because onDestroyView destroys the adView found by
        // loadAds.
        loadAds(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume as well as when fragmentBecameVisible is called, so one page
        // change can start two loads.
        getFavVideo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the banner created in onCreateView when the view hierarchy goes away.
        adView.destroy();
    }

    @Override
    public void onFabGoToTopClicked() {

    }

    /**
     * Only records that a touch happened. Returning false leaves the RecyclerView to handle the
     * event normally.
     */
    class TouchTrackingListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            didUserTouchRecycler = true;
            return false;
        }
    }

    class ScrollFabListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Show the go-to-top button once the list is scrolled far enough
            int lastVisibleItemPos = mLayoutManager.findLastCompletelyVisibleItemPosition();
            // The go-to-top button shows once the 15th row (position 14) is fully visible. A
            // NO_POSITION result leaves the button as it was.
            if (lastVisibleItemPos != RecyclerView.NO_POSITION && lastVisibleItemPos >= 14) {
                ((MainActivity) getActivity()).showFabButton();
            } else if (lastVisibleItemPos != RecyclerView.NO_POSITION) {
                ((MainActivity) getActivity()).hideFabButton();
            }

            // A positive dy means the content moved up and calls onScrollUp. Zero or negative dy
            // takes the other branch and calls onScrollDown.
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

    class ItemClickListener implements AdapterVideoDownload.OnClickListenerItem {

        @Override
        public void onClickedItem(int position) {
            if (!isClickLocked) {
                // The adapter position is used as a direct index into the list, so it must match
                // the list's indexing.
                ModelVideo downloadVideo = list.get(position);
                Intent intent = new Intent(getActivity(), VideoDetailNewActivity.class);
                intent.putExtra("video_id", downloadVideo);
                startActivity(intent);
                // The lock is set after startActivity and released one second later, so a double
                // tap opens only one detail screen.
                isClickLocked = true;
                startDownloadActionHandler(1000);
            }
        }

        @Override
        public void onDeleteButtonClicked(final int position, ImageView imgDelete) {
            // The lock is taken before the dialog is built, so a second tap within one second
            // cannot open a second dialog.
            if (!isClickLocked) {
                isClickLocked = true;
                startDownloadActionHandler(1000);
            } else {
                return;
            }
            AlertDialog.Builder alertDialog;

            alertDialog = new AlertDialog.Builder(getActivity());

            alertDialog.setTitle("Delete");

            alertDialog.setMessage("Are you sure you want to delete?");

            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // position is the one captured when the delete button was tapped and is read
                    // again only when YES is pressed. The database row and the list entry are
                    // removed before the file.
                    ModelVideo downloadVideo = list.get(position);
                    db.deleteDownload(downloadVideo.getVideoID());
                    list.remove(position);
                    recyclerViewVideo.getRecycledViewPool().clear();
                    adapterVideo.notifyDataSetChanged();
                    if (list.isEmpty()) {
                        txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                        txtMessageFragmentDownload.setText("You have no downloads");
                    } else if (list.size() <= 1 && list.contains(null)) {
                        txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                        txtMessageFragmentDownload.setText("You have no downloads");
                    }
                    // The file name is the part of the stored path after the last '/'. For
                    // example, "/a/b/clip.mp4" gives "clip.mp4", which is passed to createFile
                    // with the video id.
                    File destFile = Utility.createFile(downloadVideo.getVideoID(), downloadVideo.getVideoPath().substring(downloadVideo.getVideoPath().lastIndexOf('/') + 1));
                    if (destFile != null)
                        if (destFile.exists()) {
                            // The result of delete is ignored, so the toast is shown whether or
                            // not the file was removed.
                            destFile.delete();
                        }
                    showToast("Removed from downloads");
                }
            });

            alertDialog.setNegativeButton("NO", new CancelDeleteListener());

            alertDialog.show();
        }

        /**
         * NO only closes the dialog; the list and database stay unchanged.
         */
        class CancelDeleteListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Runs on the Handler posted by startDownloadActionHandler and re-enables taps.
     */
    class ClickUnlockRunnable implements Runnable {
        @Override
        public void run() {
            isClickLocked = false;
        }
    }

    /**
     * Looks up the banner in the inflated layout and requests an ad with a default request.
     */
    private void loadAds(View rootView) {
        adView = (AdView) rootView.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Both callbacks only pass the event on to AdListener.
     */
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
     * Supplies the container layout used to wrap each native express ad row.
     */
    class AdViewWrapperStrategy extends AdViewWrappingStrategyBase {
        @Override
        @NonNull
        public ViewGroup getAdViewWrapper(ViewGroup parent) {
            return (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_express_ad_container, parent, false);
        }

        @Override
        public void recycleAdViewWrapper(@NonNull ViewGroup adViewWrapper,
                                         @NonNull NativeExpressAdView adView) {
            // Removes only the first NativeExpressAdView child of the ad container and then stops,
            // leaving the wrapper empty for the next ad.
            ViewGroup adContainer = (ViewGroup) adViewWrapper.findViewById(com.google.android.gms.R.id.ad_container);
            for (int i = 0; i < adContainer.getChildCount(); i++) {
                if (adContainer.getChildAt(i) instanceof NativeExpressAdView) {
                    adContainer.removeViewAt(i);
                    return;
                }
            }
        }

        @Override
        public void addAdViewToWrapper(@NonNull ViewGroup adViewWrapper,
                                       @NonNull NativeExpressAdView adView) {
            ViewGroup adContainer = (ViewGroup) adViewWrapper.findViewById(com.google.android.gms.R.id.ad_container);
            // The ad is added to the inner ad container, the same view that recycleAdViewWrapper
            // later empties.
            adContainer.addView(adView);
        }
    }
}
