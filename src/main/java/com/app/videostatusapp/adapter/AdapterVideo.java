/*
 * Picks a view type for each position from the model itself: a video with an id gets a
 * list_item_video_new row, and one without gets item_loading. Only video rows are bound. Binding
 * sets the thumbnail, the three-word title and the language label, whose name comes from a map
 * Utility builds once per adapter. A tap on the language label opens CategoryListing for that
 * language. A tap on the row area calls the listener with the bound position.
 */
package com.app.videostatusapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.videostatusapp.CategoryListing;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.Utility;
import com.myapp.video.apps.videostatus.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plain video list with the same rows as AdapterVideoSlider's list rows. The callers' placeholder
 * for the next page, a bare ModelVideo with no video id, is shown as a loading row.
 */
public class AdapterVideo extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched again in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_LOADING = 1;
    private static final int VIEW_TYPE_ITEM_LIST = 2;
    private ArrayList<ModelVideo> list;
    private String headerTitle;
    private Context context;
    private LayoutInflater layoutInflater;
    private HashMap<String, String> languagesHashMap;
    private OnClickListenerItem onClickListenerItem;

    /**
     * Every caller passes null as headerTitle; this list has no header.
     */
    public AdapterVideo(Context context, ArrayList<ModelVideo> list, String headerTitle) {
        this.context = context;
        this.list = list;
        this.headerTitle = headerTitle;
        layoutInflater = LayoutInflater.from(context);
        // Built once here and read on every bind. It is keyed by the video's language code, and
        // the value is the name shown on the label.
        languagesHashMap = Utility.getLanguageHashMap(context);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type depends only on the video id. For example, a list of ten videos followed by
        // a bare ModelVideo gives nine-index type 2 rows and one type 1 row at index 10.
        return list.get(position).getVideoID() == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM_LIST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            // The loading row has no views to fill, so its holder only wraps the inflated layout.
            return new LoadingViewHolder(layoutInflater.inflate(R.layout.item_loading, parent, false));
        }
        return new VideoViewHolder(layoutInflater.inflate(R.layout.list_item_video_new, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading holders are skipped here, since they carry nothing to bind.
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bind(list.get(position), position);
        }
    }

    public void setOnClickListenerItem(OnClickListenerItem onClickListenerItem) {
        this.onClickListenerItem = onClickListenerItem;
    }

    /**
     * Item Click Listener
     */
    public interface OnClickListenerItem {
        void onClickedItem(int position);
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(View view) {
            super(view);
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbImage;
        private TextView titleText;
        private TextView languageText;
        private View itemClickArea;
        private ImageView deleteImage;
        private ImageView shareImage;

        VideoViewHolder(View view) {
            super(view);
            thumbImage = (ImageView) view.findViewById(R.id.imgThumbVideo);
            titleText = (TextView) view.findViewById(R.id.txtVideoTitle);
            languageText = (TextView) view.findViewById(R.id.txtVideoLanguage);
            itemClickArea = view.findViewById(R.id.layoutItemClicked);
            deleteImage = (ImageView) view.findViewById(R.id.imgDeleteVideo);
            shareImage = (ImageView) view.findViewById(R.id.imgShareWhatsappListItem);
        }

        void bind(final ModelVideo video, final int position) {
            // As in AdapterVideoSlider, the favourite and share icons stay hidden in this list.
            deleteImage.setVisibility(View.GONE);
            shareImage.setVisibility(View.GONE);
            // The thumbnail is loaded only when the address is non-null and non-empty.
            if (video.getThumbImage() != null && !video.getThumbImage().equals("")) {
                Picasso.with(context)
                        .load(video.getThumbImage())
                        .placeholder(R.drawable.placeholder)
                        .transform(Utility.roundCornerTransformation())
                        .into(thumbImage);
            }
            if (video.getTitle() != null) {
                titleText.setText(Utility.getThreeWordTitle(video.getTitle()));
            }
            // The label is shown only when the video has a language code and the map holds
            // entries; otherwise it is hidden.
            if (video.getLanguage() != null && !video.getLanguage().equals("") && languagesHashMap != null && languagesHashMap.size() > 0) {
                languageText.setVisibility(View.VISIBLE);
                languageText.setText(languagesHashMap.get(video.getLanguage()));
            } else {
                languageText.setVisibility(View.GONE);
            }
            // The language label lists all videos of that language.
            languageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same non-empty check guards the tap. The screen title is built from the
                    // mapped name; for example, a code that maps to "English" gives "All English
                    // Videos".
                    if (video.getLanguage() != null && !video.getLanguage().equals("")) {
                        Log.e("Language_id", video.getLanguage() + " ");
                        Intent intent = new Intent(context, CategoryListing.class);
                        // Prefixing with "" passes the code as a String extra.
                        intent.putExtra("language_id", "" + video.getLanguage());
                        intent.putExtra("extra_title", "All " + languagesHashMap.get(video.getLanguage()) + " Videos");
                        context.startActivity(intent);
                    }
                }
            });
            // The listener is read when the tap happens, so one set after binding still receives
            // taps.
            itemClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is the list index the callers read.
                    if (onClickListenerItem != null) {
                        onClickListenerItem.onClickedItem(position);
                    }
                }
            });
        }
    }
}
