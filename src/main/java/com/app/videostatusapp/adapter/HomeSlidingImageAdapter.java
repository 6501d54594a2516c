/*
 * Supplies the pages of the header slider: one view per ModelVideo, showing its thumbnail and
 * opening VideoDetailNewActivity when tapped. The ViewPager calls instantiateItem to build and
 * attach a page and destroyItem to remove it. Each page's own view serves as its key, which
 * isViewFromObject checks by equality. replaceSlider swaps the list and notifies the pager, and no
 * page state is saved or restored.
 */
package com.app.videostatusapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.videostatusapp.VideoDetailNewActivity;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.Utility;
import com.myapp.video.apps.videostatus.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HomeSlidingImageAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Replaced by the constructor's list; the pager's page count is its size.
     */
    List<ModelVideo> videos = new ArrayList<>();
    /**
     * Holds the image view of the most recently instantiated page and is overwritten on each call.
     */
    public ImageView imageView;
    Activity activity;

    public HomeSlidingImageAdapter(Context context,
                                   List<ModelVideo> videos) {
        this.context = context;
        this.videos = videos;
        inflater = LayoutInflater.from(context);
        this.activity = activity;
    }

    public void replaceSlider(List<ModelVideo> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Inflated against the container for layout params but not attached, so the addView below
        // attaches it once.
        View imageLayout = inflater.inflate(R.layout.header_slider_item, view, false);

        final ModelVideo video = videos.get(position);

        assert imageLayout != null;

        imageView = (ImageView) imageLayout.findViewById(R.id.imageViewThumbDetails);
        // Without a thumbnail URL, the page keeps whatever image the layout declares.
        if (video.getThumbImage() != null && !video.getThumbImage().equals("")) {
            Picasso.with(context)
                    .load(video.getThumbImage())
                    .placeholder(R.drawable.placeholder)
                    .transform(Utility.roundCornerTransformation())
                    .into(imageView);
        }
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoDetailNewActivity.class);
                // The whole ModelVideo is passed as the extra, so ModelVideo must be Serializable
                // or Parcelable for this call to compile.
                intent.putExtra("video_id", video);
                // Starting an activity from a context that is not an Activity requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Index 0 inserts the page at the front of the container's children.
        view.addView(imageLayout, 0);

        // The view itself is returned as the page key.
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null, together with the empty restoreState, means pages are rebuilt from the
        // list rather than restored.
        return null;
    }

}
