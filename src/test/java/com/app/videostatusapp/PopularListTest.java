package com.app.videostatusapp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.app.videostatusapp.model.ModelVideo;
import com.myapp.video.apps.videostatus.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 27: FragmentVideosList, which no screen hosts, in a plain FragmentActivity. */
public class PopularListTest extends BrowseRun {

    @Test
    public void popularListPagesByViewsAndOpensATappedVideo() throws Exception {
        launch(new Intent());
        RecyclerView list = popularList();
        shows(list, t(106, 102, 110, 116, 112, 104, 101, 114, 108, 115));
        scrollToEnd(list);
        shows(list, t(106, 102, 110, 116, 112, 104, 101, 114, 108, 115, 107, 109, 103, 105, 111, 113));
        scrollToEnd(list);
        assertEquals(17, list.getAdapter().getItemCount());

        row(list, 1).findViewById(R.id.layoutItemClicked).performClick();
        assertEquals("106", ((ModelVideo) asked(VideoDetailNewActivity.class).getSerializableExtra("video_id")).getVideoID());
    }
}
