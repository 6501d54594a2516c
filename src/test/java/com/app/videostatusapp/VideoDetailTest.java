package com.app.videostatusapp;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.videostatusapp.fragment.FragmentVideosListLatest;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.DatabaseHandler;
import com.myapp.video.apps.videostatus.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class VideoDetailTest extends VideoRun {

    private static String text(VideoDetailNewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> related(final VideoDetailNewActivity a) throws Exception {
        final RecyclerView row = (RecyclerView) a.findViewById(R.id.recyclerViewRelated);
        return waitFor(new Callable<List<String>>() {
            public List<String> call() {
                if (row.getAdapter().getItemCount() == 0) return null;
                List<String> titles = new ArrayList<>();
                for (int i = 0; i < row.getAdapter().getItemCount(); i++) {
                    RecyclerView.ViewHolder h = row.getAdapter().createViewHolder(row, 0);
                    row.getAdapter().bindViewHolder(h, i);
                    titles.add(((TextView) h.itemView.findViewById(R.id.txtRelatedTitle)).getText().toString());
                }
                return titles;
            }
        });
    }

    private List<String> statistics(final int count) throws Exception {
        return waitFor(new Callable<List<String>>() {
            public List<String> call() {
                List<String> stats = new ArrayList<>();
                for (JsonObject s : new ArrayList<>(server.statistics)) stats.add(s.get("type").getAsString() + " " + s.get("video_id").getAsString());
                return stats.size() == count ? stats : null;
            }
        });
    }

    /** Job 10: a tap on a Latest row opens its details; a related tap switches video; both are watched. */
    @Test
    public void detailsFromListTap() throws Exception {
        MainActivity main = launch(new Intent());
        RecyclerView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentVideosListLatest) list = videoList(f.getView());
        }
        tap(list, 1, R.id.layoutItemClicked);
        final VideoDetailNewActivity detail = next(main, VideoDetailNewActivity.class);

        assertEquals("Love Birds Romantic Status", text(detail, R.id.txtVideoTitleDetails));
        assertEquals("7100 Views", text(detail, R.id.txt_views));
        assertEquals("0:27", text(detail, R.id.txt_duration));
        assertEquals("45.4 kB", text(detail, R.id.txtVideoSize));
        final ImageView thumb = (ImageView) detail.findViewById(R.id.imageViewThumbDetails);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                later(50);
                return thumb.getDrawable() != null && thumb.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
            }
        });
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_related).getVisibility());
        assertEquals("[Perfect Love Song..., Tum Hi Ho..., Pyaar Punjabi Love...]", related(detail).toString());

        RecyclerView row = (RecyclerView) detail.findViewById(R.id.recyclerViewRelated);
        tap(row, 0, R.id.layoutRelatedItem);
        assertEquals("Perfect Love Song Status", text(detail, R.id.txtVideoTitleDetails));
        assertEquals("[Love Birds Romantic..., Tum Hi Ho..., Pyaar Punjabi Love...]", related(detail).toString());

        List<String> watched = new ArrayList<>();
        for (ModelVideo v : new DatabaseHandler(detail).getAllWatched()) watched.add(v.getVideoID());
        assertEquals("[102, 116]", watched.toString());

        // Statistics for download and share (one call at a time: the reply comes before the next tap).
        detail.findViewById(R.id.imgDownloadVideoDetails).performClick();
        statistics(1);
        Thread.sleep(300);
        later(2100);
        detail.findViewById(R.id.imgShareAction).performClick();
        assertEquals("[download 102, share 102]", statistics(2).toString());
    }
}
