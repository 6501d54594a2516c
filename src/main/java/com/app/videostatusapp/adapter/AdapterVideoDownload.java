/*
 * Feeds a RecyclerView from a list of ModelVideo entries. Each position becomes one of three row
 * kinds: a video row with thumbnail, short title, delete and share buttons; a banner ad row; or an
 * empty frame for a null entry. getItemViewType picks the kind, onCreateViewHolder builds a
 * RecyclerViewWraper for that kind inside a ViewWrapper, and onBindViewHolder fills only video
 * rows. Row and delete taps go to the listener set through setOnClickListenerItem, while sharing
 * runs inside the row through Utility. The context must be an Activity, because it is cast to one.
 */
package com.app.videostatusapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.DatabaseHandler;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.app.videostatusapp.utility.Utility;
import com.app.videostatusapp.utility.ViewWrapper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.myapp.video.apps.videostatus.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdapterVideoDownload extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes. TYPE_ADS is also compared with ModelVideo.getViewType(), so a data entry
     * can request an ad row; TYPE_OUR_ADS marks null entries.
     */
    public final static int TYPE_ADS = 0x04;
    public final static int TYPE_OUR_ADS = 0x05;
    private List<ModelVideo> list = new ArrayList<ModelVideo>();
    private Context context;
    private LayoutInflater layoutInflater;
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    private OnClickListenerItem onClickListenerItem;

    private static final int VIEW_TYPE_ITEM_LIST = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private static final int VIEW_TYPE_BANNER_ADS = 3;
    int itemWidth;
    private DatabaseHandler db;

    public AdapterVideoDownload(Context context, List<ModelVideo> list) {
        this.context = context;
        this.list = list;
        db = new DatabaseHandler(context);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen width minus 22 dp. For example, on a 1080 px wide screen where convertDpToPixel
        // gives 66, itemWidth is 1014.
        itemWidth = metrics.widthPixels - Utility.convertDpToPixel(22, context);
        layoutInflater = LayoutInflater.from(context);
        sharedPrefreanceStatus = new SharedPrefreanceStatus(context);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (list.get(position) == null)
            return TYPE_OUR_ADS;
        if (list.get(position).getViewType() == TYPE_ADS)
            return TYPE_ADS;
        else
            return VIEW_TYPE_ITEM_LIST;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder wraps a RecyclerViewWraper, so the cast holds. Only video rows are bound;
        // ad and empty rows keep what their constructor built.
        RecyclerViewWraper recyclerViewWraper = (RecyclerViewWraper) holder.itemView;
        ModelVideo modelVideo = list.get(position);
        if (getItemViewType(position) == VIEW_TYPE_ITEM_LIST)
            recyclerViewWraper.bind(modelVideo, position);
    }


    @Override
    public ViewWrapper<RecyclerViewWraper> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType chooses the layout inside the constructor, so RecyclerView reuses a holder
        // only for rows of the same kind.
        return new ViewWrapper<>(new RecyclerViewWraper(this, context, viewType));
    }

    /**
     * Row view that also serves as the holder's itemView. Its child fields are set only for
     * VIEW_TYPE_ITEM_LIST, and bind relies on them.
     */
    class RecyclerViewWraper extends FrameLayout {

        final AdapterVideoDownload outerAdapter;
        View thumbHolder;
        ImageView thumbImage, deleteButton, shareButton;
        TextView titleText;
        View clickLayout;


        public RecyclerViewWraper(AdapterVideoDownload adapter, Context context, int type) {
            super(context);
            this.outerAdapter = adapter;

            if (type == VIEW_TYPE_ITEM_LIST) {
                inflate(context, R.layout.list_item_video_new, this);
                thumbHolder = findViewById(R.id.layoutVideoThumbImgHolder);
                thumbImage = findViewById(R.id.imgThumbVideo);
                titleText = findViewById(R.id.txtVideoTitle);
                clickLayout = findViewById(R.id.layoutItemClicked);
                deleteButton = findViewById(R.id.imgDeleteVideo);
                shareButton = findViewById(R.id.imgShareWhatsappListItem);
            } else if (TYPE_ADS == type) {
                inflate(context, R.layout.list_item_ads, this);
                final String adUnitId = context.getString(R.string.ads_banner);
                final FrameLayout adContainer = findViewById(R.id.layoutAdsContaineradaptrer);
                // Each ad row owns its own smart-banner AdView. The listener is attached before
                // loadAd so both outcomes are caught.
                AdView mAdView = new AdView(context);
                mAdView.removeAllViews();
                mAdView.setAdUnitId(adUnitId + "");
                mAdView.setAdSize(AdSize.SMART_BANNER);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("5991851E4A7102CF370742AD44A825D9").build();
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        adContainer.setVisibility(GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adContainer.setVisibility(VISIBLE);
                    }
                });
                mAdView.loadAd(adRequest);
                adContainer.removeAllViews();
                Log.e("FrameLayout", adContainer + "");
                adContainer.addView(mAdView);
            }
        }

        /**
         * Runs on every rebind of a recycled row, so it resets button backgrounds, visibility and
         * all three listeners each time. Picasso fits the thumbnail, shows the placeholder while
         * loading and rounds the corners.
         */
        public void bind(final ModelVideo modelVideo, final int position) {

            deleteButton.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(outerAdapter.context));
            shareButton.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(outerAdapter.context));

            deleteButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);

            Picasso.with(outerAdapter.context).load(modelVideo.getThumbImage())
                    .fit()
                    .placeholder(R.drawable.placeholder)
                    .transform(Utility.roundCornerTransformation())
                    .into(thumbImage);

            titleText.setText(Utility.getThreeWordTitle(modelVideo.getTitle()));

            // The listeners capture this bind's position, so callbacks report the index the row
            // had when it was last bound.
            clickLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (outerAdapter.onClickListenerItem != null)
                        outerAdapter.onClickListenerItem.onClickedItem(position);
                }
            });

            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (outerAdapter.onClickListenerItem != null)
                        outerAdapter.onClickListenerItem.onDeleteButtonClicked(position, deleteButton);
                }
            });

            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing needs Utility to confirm the app for action 1 is installed. The file
                    // name is the text after the last slash: a path ending in /videos/clip.mp4
                    // gives clip.mp4, and a path with no slash gives the whole string. The share
                    // starts only if createFile returns an existing file.
                    if (Utility.checkIfAppInstallForAction((Activity) outerAdapter.context, 1))
                    {
                        String mediaPath = modelVideo.getVideoPath();
                        String strUrlName = mediaPath.substring(mediaPath.lastIndexOf('/') + 1);
                        File file = Utility.createFile(modelVideo.getVideoID(),strUrlName);
                        if (file != null && file.exists()) {
                            Utility.shareVideo((Activity) outerAdapter.context, 1,modelVideo.getVideoID(),strUrlName);
                        }
                    }
                }
            });

        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            // Width is forced to MATCH_PARENT whatever the layout manager supplies, so rows span
            // the list's full width.
            params.width = LayoutParams.MATCH_PARENT;
            super.setLayoutParams(params);
        }
    }

    /**
     * Replaces any earlier listener; while none is set, row and delete taps do nothing.
     */
    public void setOnClickListenerItem(OnClickListenerItem onClickListenerItem) {
        this.onClickListenerItem = onClickListenerItem;

    }

    public interface OnClickListenerItem {
        void onClickedItem(int pos);

        void onDeleteButtonClicked(int position, ImageView imageView);
    }

}
