/*
 * Shows the user's favourite videos from the local database and lets them open or remove each one.
 * On every resume it rebuilds the banner ad and reloads the list. getFavVideo empties the list and
 * the view, then LoadFavouritesTask reads the database in the background and refills them. The
 * adapter is built over the same list object, so changing that list and calling
 * notifyDataSetChanged is what updates the screen. Removing an item asks for confirmation, deletes
 * it from the database and the list, then reloads everything.
 */
package com.app.videostatusapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.videostatusapp.adapter.AdapterVideoFavourite;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.DatabaseHandler;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.myapp.video.apps.videostatus.R;

import java.util.ArrayList;
import java.util.List;

public class FavouriteActivity extends BaseActivity {


    private LinearLayoutManager mLayoutManager;
    private TextView txtMessageFragmentDownload;
    private RecyclerView recyclerViewVideo;
    private AdapterVideoFavourite adapterVideo;
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    private DatabaseHandler db;
    /**
     * hasChangedFavourites becomes true on the first delete press, even if the user then answers
     * NO; didUserTouchRecycler becomes true on the first touch of the list. Neither is reset in
     * this class.
     */
    private boolean hasChangedFavourites = false, didUserTouchRecycler = false, hasAnimatedDown = false,
            hasAnimatedUp = false;
    /**
     * Shared with the adapter and never reassigned; replacing it with a new list would leave the
     * adapter showing the old one.
     */
    private List<ModelVideo> list = new ArrayList<>();

    private AdView mAdView;

    private Toolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Favourite");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {

        db = new DatabaseHandler(this);
        sharedPrefreanceStatus = new SharedPrefreanceStatus(this);
        recyclerViewVideo = findViewById(R.id.recyclerViewVideo);
        txtMessageFragmentDownload = findViewById(R.id.txtMessageFragmentDownload);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerViewVideo.setLayoutManager(mLayoutManager);
        recyclerViewVideo.setItemAnimator(new DefaultItemAnimator());
        adapterVideo = new AdapterVideoFavourite(this, list);
        recyclerViewVideo.setAdapter(adapterVideo);
        // Returns false so the touch is not consumed and the RecyclerView still scrolls and
        // delivers item clicks.
        recyclerViewVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                didUserTouchRecycler = true;
                return false;
            }
        });
        recyclerViewVideo.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        adapterVideo.setOnClickListenerItem(new AdapterVideoFavourite.OnClickListenerItem() {
            @Override
            public void onClickedItem(int index) {
                ModelVideo modelVideo = list.get(index);
                Intent intent = new Intent(FavouriteActivity.this, VideoDetailNewActivity.class);
                // The key says id, but the value is the whole serialized ModelVideo, so the
                // receiving screen must read it as a model.
                intent.putExtra("video_id", modelVideo);
                startActivity(intent);
                Log.e("FavouriteActivity", "click");
            }

            @Override
            public void onDeleteButtonClicked(final int position, ImageView imageView) {

                if (!hasChangedFavourites) {
                    hasChangedFavourites = true;
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(FavouriteActivity.this);
                alertDialog.setTitle("Remove");
                alertDialog.setMessage("Are you sure you want to remove from favorite?");
                alertDialog.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The position is the one captured when delete was pressed and is
                                // read again when YES is tapped; the list is not reloaded in
                                // between unless the activity resumes.
                                ModelVideo modelVideo = list.get(position);
                                db.deleteFavourite(modelVideo.getVideoID());
                                list.remove(position);
                                // Clears cached item views so every row is bound again from the
                                // changed list rather than reused.
                                recyclerViewVideo.getRecycledViewPool().clear();
                                adapterVideo.notifyDataSetChanged();
                                if (list.isEmpty()) {
                                    txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                                    txtMessageFragmentDownload.setText("You have not added video to favourites");
                                } else if (list.size() <= 1 && list.contains(null)) {
                                    txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                                    txtMessageFragmentDownload.setText("You have not added video to favourites");
                                }
                                // Reloads from the database. This clears the list again and hides
                                // the message, which onPostExecute then sets again from the fresh
                                // result.
                                getFavVideo();
                                showToast("Removed from favourites");
                            }
                        });
                alertDialog.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAds();
        // Reloading on every resume picks up favourites changed on the detail screen when the user
        // comes back.
        getFavVideo();
    }

    private void getFavVideo() {

        // Hides the empty message until the load finishes, so it does not show while the data is
        // still loading.
        txtMessageFragmentDownload.setVisibility(View.GONE);
        list.clear();
        recyclerViewVideo.getRecycledViewPool().clear();
        // Shows the emptied list right away; the rows come back only when LoadFavouritesTask
        // finishes.
        adapterVideo.notifyDataSetChanged();
        LoadFavouritesTask loadFavouritesTask = new LoadFavouritesTask();
        loadFavouritesTask.execute();
    }

    /**
     * doInBackground reads the favourites from the database. onPostExecute runs on the main
     * thread, puts them into the shared list, refreshes the adapter and shows the empty-state
     * message.
     */
    class LoadFavouritesTask extends AsyncTask {

        /**
         * A raw AsyncTask, so the result comes out as Object and is cast back in onPostExecute.
         */
        @Override
        protected Object doInBackground(Object[] objects) {

            return db.getAllFavourite();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A later load replaces what an earlier one put in.
            list.clear();
            // An unchecked cast that assumes getAllFavourite returns a List of ModelVideo;
            // anything else fails here on the main thread.
            list.addAll((List<ModelVideo>) o);
            recyclerViewVideo.getRecycledViewPool().clear();
            adapterVideo.notifyDataSetChanged();
            // Same empty-state rule as in the delete handler: no rows, or a single null row, shows
            // the message.
            if (list.isEmpty()) {
                txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                txtMessageFragmentDownload.setText("You have not added video to favourites");
            } else if (list.size() <= 1 && list.contains(null)) {
                txtMessageFragmentDownload.setVisibility(View.VISIBLE);
                txtMessageFragmentDownload.setText("You have not added video to favourites");
            }
        }
    }

    /**
     * Called from onResume, so each return to this screen builds a fresh banner and requests a new
     * ad.
     */
    private void loadAds() {
        String myPublisherId = getString(R.string.ads_banner);
        FrameLayout adContainerView = findViewById(R.id.layoutAdsContainerFavourite);
        // A new AdView is created on every resume, after the previous one is destroyed. Clearing
        // the container before addView keeps exactly one banner in it.
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = new AdView(this);
        mAdView.removeAllViews();
        // The ad unit id comes from the ads_banner string resource.
        mAdView.setAdUnitId("" + myPublisherId);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("5991851E4A7102CF370742AD44A825D9").build();
        // Both callbacks only call super, so a failed load leaves the container holding an empty
        // AdView.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        mAdView.loadAd(adRequest);
        // Removing the old child before adding the new AdView keeps exactly one banner in the
        // container.
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
    }
}
