/*
 * Binds each ModelVideo of the caller's list into an item_related row. The thumbnail goes through
 * Picasso with Utility's rounded-corner transform, and the title is cut by
 * Utility.getThreeWordTitle. A row tap calls the listener given to setOnClickListenerItem with the
 * position the row was bound at, so the caller can index the same list.
 */
package com.app.videostatusapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.Utility;
import com.myapp.video.apps.videostatus.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Horizontal row of related videos: thumbnail and title. A tap reports the list index.
 */
public class AdapterRelated extends RecyclerView.Adapter<AdapterRelated.ViewHolder> {

    /**
     * The caller's own list, held by reference: changes the caller makes show up after it calls a
     * notify method.
     */
    private ArrayList<ModelVideo> list;
    private Context context;
    private LayoutInflater layoutInflater;
    private OnClickListenerItem onClickListenerItem;

    public AdapterRelated(Context context, ArrayList<ModelVideo> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public View layoutRelatedItem;
        public ImageView imgRelatedThumb;
        public TextView txtRelatedTitle;

        public ViewHolder(View view) {
            super(view);
            layoutRelatedItem = view.findViewById(R.id.layoutRelatedItem);
            imgRelatedThumb = (ImageView) view.findViewById(R.id.imgRelatedThumb);
            txtRelatedTitle = (TextView) view.findViewById(R.id.txtRelatedTitle);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_related, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ModelVideo video = list.get(position);
        // A null or empty address skips Picasso, and the placeholder is set directly so a recycled
        // row does not keep another video's thumbnail.
        if (video.getThumbImage() != null && !video.getThumbImage().equals("")) {
            Picasso.with(context)
                    .load(video.getThumbImage())
                    .placeholder(R.drawable.placeholder)
                    .transform(Utility.roundCornerTransformation())
                    .into(holder.imgRelatedThumb);
        } else {
            holder.imgRelatedThumb.setImageResource(R.drawable.placeholder);
        }
        // A null title sets empty text, which clears the title a recycled row showed before.
        if (video.getTitle() != null) {
            holder.txtRelatedTitle.setText(Utility.getThreeWordTitle(video.getTitle()));
        } else {
            holder.txtRelatedTitle.setText("");
        }
        holder.layoutRelatedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set after rows are bound; with no
                // listener a tap does nothing.
                if (onClickListenerItem != null) {
                    onClickListenerItem.onClickedItem(position);
                }
            }
        });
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
}
