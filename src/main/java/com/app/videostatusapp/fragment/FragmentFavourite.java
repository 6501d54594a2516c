/*
 * Shows the user's favourite videos from a local database in a vertical list, and can interleave
 * native express ads when an ad unit id is stored in preferences. Every load goes through
 * getFavVideo, which empties the list given to the adapter, shows the refresh spinner and starts
 * LoadFavouritesTask. The task reads the database off the main thread, then rebuilds the list with
 * a leading null placeholder, refreshes the adapter and shows an empty-state message when nothing
 * came back. Deletion asks for confirmation, is throttled by a one-second flag, removes the row
 * and then reloads. Touch and scroll listeners drive the go-to-top button and the navigation
 * hide/show in MainActivity.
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

public class FragmentFavourite extends BaseFragment {
    private SwipeRefreshLayout swipeToRefreshVideo;
    private RecyclerView recyclerViewVideo;
    private AdapterVideoFavourite adapterVideo;
    private DatabaseHandler db;
    private LinearLayoutManager mLayoutManager;
    private AdView mAdView;
    private TextView txtMessageFragmentDownload;
    private SharedPrefreanceStatus sharedPrefreanceStatus;

    /**
     * When true, further delete taps are dropped; it is set on the first tap and cleared one
     * second later by ResetDeleteFlagRunnable.
     */
    boolean ignoreDeleteClicks = false;
    /**
     * Stays false until a finger touches the list, so scrolls caused by code alone never move the
     * navigation; reset each time the fragment becomes visible.
     */
    private boolean didUserTouchRecycler = false;
    private boolean hasAnimatedDown = false;
    private boolean hasAnimatedUp = false;

    /**
     * Mutated in place and passed to the adapter, so every change here must be followed by
     * notifyDataSetChanged on the adapter.
     */
    private List<ModelVideo> list = new ArrayList<>();


    AdmobExpressRecyclerAdapterWrapper.Builder adWrapperBuilder;

    /**
     * Chooses between the plain adapter and an ad-wrapping adapter from preferences: an empty
     * NATIVE_EXPRESS_AD value keeps the plain adapter.
     */
    private void initRecyclerViewItems() {
        if (sharedPrefreanceStatus.getString(sharedPrefreanceStatus.NATIVE_EXPRESS_AD, "").equals("")) {
            recyclerViewVideo.setAdapter(adapterVideo);
        } else {

            // Default spacing used when ADS_COUNTER_THRESHOLD is unset; a stored value that is not
            // an integer makes parseInt throw NumberFormatException.
            int adsCounterThreshold = 5;

            if (!sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, "").equals(""))
                adsCounterThreshold = Integer.parseInt(sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, ""));

            //GET SCREEN WIDTH
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int widthPixels = displayMetrics.widthPixels;
            int widthDp = Utility.convertPixelsToDp(widthPixels, getActivity());
            // Ad width is the screen width in dp less 26 dp, at a fixed height of 132 dp; for
            // example, a 360 dp wide screen gives a 334 by 132 ad.
            final AdSize adSize = new AdSize(widthDp - 20 - 4 - 2, 132);


            // Create the adapters.
            adWrapperBuilder = AdmobExpressRecyclerAdapterWrapper.builder(getActivity());
            adWrapperBuilder.setLimitOfAds(20);
            // The threshold serves both as the index of the first ad and as the item count between
            // ads, with at most 20 ads in the list.
            adWrapperBuilder.setFirstAdIndex(adsCounterThreshold);
            adWrapperBuilder.setNoOfDataBetweenAds(adsCounterThreshold);
            adWrapperBuilder.setAdapter(adapterVideo);
            adWrapperBuilder.setSingleAdSize(adSize);
            adWrapperBuilder.setSingleAdUnitId(sharedPrefreanceStatus.getString(sharedPrefreanceStatus.NATIVE_EXPRESS_AD, ""));
            adWrapperBuilder.setAdViewWrappingStrategy(new AdWrappingStrategy()).build();

            recyclerViewVideo.setAdapter(adWrapperBuilder.build());
        }
    }

    /**
     * Puts each ad inside the native_express_ad_container layout, which must contain a view with
     * the Play Services ad_container id for both methods below to find their placeholder.
     */
    class AdWrappingStrategy extends AdViewWrappingStrategyBase {

        @NonNull
        @Override
        public ViewGroup getAdViewWrapper(ViewGroup parent) {
            return (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.native_express_ad_container, parent, false);
        }

        @Override
        public void recycleAdViewWrapper(@NonNull ViewGroup wrapper, @NonNull NativeExpressAdView adView) {
            ViewGroup placeholder = (ViewGroup) wrapper.findViewById(com.google.android.gms.R.id.ad_container);
            // Removes only the first NativeExpressAdView child it finds, leaving any other views
            // in the placeholder untouched.
            for (int i = 0; i < placeholder.getChildCount(); ++i) {
                if (placeholder.getChildAt(i) instanceof NativeExpressAdView) {
                    placeholder.removeViewAt(i);
                    break;
                }
            }
        }

        @Override
        public void addAdViewToWrapper(@NonNull ViewGroup wrapper, @NonNull NativeExpressAdView adView) {
            ViewGroup placeholder = (ViewGroup) wrapper.findViewById(com.google.android.gms.R.id.ad_container);
            placeholder.addView(adView);
        }

    }


    /**
     * Needs onCreateView to have run first, since it uses the views and database created there.
     * The message is hidden here and shown again by the task only if the result is empty.
     */
    private void getFavVideo() {
        txtMessageFragmentDownload.setVisibility(View.GONE);
        list.clear();
        // Drops cached view holders so that every row is rebound from a new view rather than
        // reused.
        recyclerViewVideo.getRecycledViewPool().clear();
        adapterVideo.notifyDataSetChanged();
        swipeToRefreshVideo.setRefreshing(true);
        LoadFavouritesTask loadFavouritesTask = new LoadFavouritesTask();
        loadFavouritesTask.execute();

    }

    private void notifyData() {
        recyclerViewVideo.getRecycledViewPool().clear();
        adapterVideo.notifyDataSetChanged();
    }


    /**
     * Stores the given position in the arguments under the key "pos".
     */
    public static FragmentFavourite newInstance(int pos) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        FragmentFavourite frag = new FragmentFavourite();
        frag.setArguments(args);
        return frag;
    }


    /**
     * The Handler is bound to the calling thread's looper, so the reset runs on that thread after
     * the given delay.
     */
    private void startDownloadActionHandler(int milliseconds) {
        Handler startDownloadActionHandler = new Handler();
        startDownloadActionHandler.postDelayed(new ResetDeleteFlagRunnable(), milliseconds);
    }

    @Override
    public void fragmentBecameVisible() {
        // Reloads from the database on every visibility change; onResume also reloads, so both can
        // run back to back.
        getFavVideo();

        //Init Flags again when fragments load up
        didUserTouchRecycler = false;
        hasAnimatedDown = false;
        hasAnimatedUp = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        // Created here and read later by LoadFavouritesTask, so no load may start before this view
        // exists.
        db = new DatabaseHandler(getActivity());
        swipeToRefreshVideo = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefreshVideo);
        recyclerViewVideo = (RecyclerView) view.findViewById(R.id.recyclerViewVideo);
        txtMessageFragmentDownload = (TextView) view.findViewById(R.id.txtMessageFragmentDownload);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewVideo.setLayoutManager(mLayoutManager);
        recyclerViewVideo.setItemAnimator(new DefaultItemAnimator());
        recyclerViewVideo.setNestedScrollingEnabled(false);
        // The adapter gets the same list object that LoadFavouritesTask and the delete dialog
        // later change.
        adapterVideo = new AdapterVideoFavourite(getContext(), list);
        recyclerViewVideo.setAdapter(adapterVideo);
        sharedPrefreanceStatus = new SharedPrefreanceStatus(getContext());

        //Update the flag when user is actively scrolling
        recyclerViewVideo.setOnTouchListener(new TouchListener());

        // Scroll Listener to hide/show FAB
        recyclerViewVideo.addOnScrollListener(new ScrollListener());

        adapterVideo.setOnClickListenerItem(new ItemClickListener());

        swipeToRefreshVideo.setOnRefreshListener(new RefreshListener());

        // Requests a banner ad for the adView in this layout; the mAdView field is not assigned
        // here.
        loadAds(view);
        return view;


    }

    private void loadAds(View view) {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        ((AdView) view.findViewById(R.id.adView)).loadAd(adRequest);
    }


    class AdLoadListener extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getFavVideo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onFabGoToTopClicked() {
        // Guards against a tap arriving before onCreateView has created the list.
        if (recyclerViewVideo != null)
            recyclerViewVideo.scrollToPosition(0);
    }


    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            getFavVideo();
        }
    }


    class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            //Handle FAB visibility on scroll events
            int lastComplete = mLayoutManager.findLastCompletelyVisibleItemPosition();

            // NO_POSITION (-1) means no row is fully visible, so the button keeps its current
            // state. From row index 14 onward the go-to-top button is shown, and below that it is
            // hidden.
            if (lastComplete == RecyclerView.NO_POSITION) {
                //Do nothing
            }else if (lastComplete >= 14) {
                ((MainActivity) getActivity()).showFabButton();
            } else {
                ((MainActivity) getActivity()).hideFabButton();
            }


            //Hide Navigation based on scroll
            if (dy > 0) {
                //Scrolling down
                if (didUserTouchRecycler && !hasAnimatedDown) {
                    ((MainActivity) getActivity()).onScrollUp();
                    hasAnimatedDown = true;
                    hasAnimatedUp = false;
                }
            } else {
                //Scrolling up
                if (didUserTouchRecycler && !hasAnimatedUp) {
                    ((MainActivity) getActivity()).onScrollDown();
                    hasAnimatedUp = true;
                    hasAnimatedDown = false;
                }
            }


        }
    }


    class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returns false so the event is not consumed and the list still scrolls normally.
            didUserTouchRecycler = true;
            return false;
        }
    }

    /**
     * Raw AsyncTask: doInBackground reads all favourites from the database, and onPostExecute runs
     * on the main thread to update the views.
     */
    class LoadFavouritesTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return db.getAllFavourite();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Rebuilt here on the main thread. The placeholder goes first so that favourites start
            // at index 1.
            list.clear();
            list.add(0, null);
            // The unchecked cast assumes getAllFavourite returns a List of ModelVideo; any other
            // type throws ClassCastException here.
            list.addAll((List<ModelVideo>) o);
            swipeToRefreshVideo.setRefreshing(false);
            // Runs after every load, so after the first load a pull-down no longer triggers
            // RefreshListener; reloads then come only from resume, visibility or deletion.
            swipeToRefreshVideo.setEnabled(false); // This disables pull down to refresh
            notifyData();
            Log.e("FragmentDownload", list.size() + "");

            if (list.isEmpty()) {
                txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                txtMessageFragmentDownload.setText("You have not added video to favourites");
            } else if (list.size() <= 1 && list.contains(null)) {
                txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                txtMessageFragmentDownload.setText("You have not added video to favourites");
            }

        }
    }


    class ItemClickListener implements AdapterVideoFavourite.OnClickListenerItem {
        @Override
        public void onClickedItem(int position) {
            // The position is used directly as a list index, and index 0 holds the null
            // placeholder.
            ModelVideo mv = list.get(position);
            Intent intent = new Intent(getContext(), VideoDetailNewActivity.class);
            intent.putExtra("video_id", mv);
            startActivity(intent);
            Log.e("FavouriteActivity", "click");
        }

        @Override
        public void onDeleteButtonClicked(final int position, ImageView img) {

            // The first tap sets the flag and schedules its reset after 1000 ms; any tap within
            // that second returns before a dialog opens, so a double tap shows only one dialog.
            if (ignoreDeleteClicks == false) {
                ignoreDeleteClicks = true;
                startDownloadActionHandler(1000);
            } else {
                return;
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

            alertDialog.setTitle("Remove");
            alertDialog.setMessage("Are you sure you want to remove from favorite?");

            // Setting Positive "Yes" Button
            alertDialog.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();


                            // Deletes the database row before removing the list entry, because the
                            // row id is read from that entry; reversing the order would delete the
                            // wrong row.
                            db.deleteFavourite(list.get(position).getVideoID());
                            list.remove(position);
                            recyclerViewVideo.getRecycledViewPool().clear();
                            adapterVideo.notifyDataSetChanged();

                            if (list.isEmpty()) {
                                txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                                txtMessageFragmentDownload.setText("You have not added video to favourites");
                            } else if (list.size() <= 1 && list.contains(null)) {
                                txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                                txtMessageFragmentDownload.setText("You have not added video to favourites");
                            }

                            // Reloads from the database right after the local removal; the task
                            // rebuilds the list and the empty-state message from the stored data.
                            getFavVideo();
                            showToast("Removed from favourites");

                        }
                    });
            // Setting Negative "NO" Button
            alertDialog.setNegativeButton("NO", new CancelClickListener());

            // Showing Alert Message
            alertDialog.show();
        }

        class CancelClickListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }
    }

    class ResetDeleteFlagRunnable implements Runnable {
        @Override
        public void run() {
            // Runs one second after a delete tap and lets the next tap open a dialog again.
            ignoreDeleteClicks = false; //Allow delete clicks again
        }
    }
}
