package com.app.videostatusapp;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.app.videostatusapp.fragment.FragmentDownloaded;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.Downloader;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.myapp.video.apps.videostatus.R;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends VideoRun {

    private static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    /** Job 13: permission asked, file fetched into the download folder, play button, badge, notification tap, Library › Downloads. */
    @Test
    public void downloadAfterPermission() throws Exception {
        final VideoDetailNewActivity detail = detail("101");
        detail.findViewById(R.id.imgDownloadVideoDetails).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(detail).getLastRequestedPermission().requestedPermissions);
        assertTrue(downloads().isEmpty());

        grantStorage();
        detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutProgress).getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Downloader.isDownloadRunning("101");
            }
        });
        assertEquals(1, downloads().size());
        File file = new File(new File(android.os.Environment.getExternalStorageDirectory(), "VideoStatus"), downloads().get(0));
        assertTrue(file.getName().matches("101-\\d+\\.mp4"));
        assertEquals(48213, file.length());
        assertEquals(100, ((NumberProgressBar) detail.findViewById(R.id.progressBarDownloadNumber)).getProgress());
        assertEquals(View.GONE, detail.findViewById(R.id.layoutProgress).getVisibility());
        assertEquals(R.drawable.detail_download_complete, shadowOf(((ImageView) detail.findViewById(R.id.img_download)).getDrawable()).getCreatedFromResId());
        SharedPrefreanceStatus prefs = new SharedPrefreanceStatus(detail);
        assertEquals(1, prefs.getInteger(prefs.BADGE_COUNT, 0));

        // The button now plays the local file.
        later(600);
        detail.findViewById(R.id.imgDownloadVideoDetails).performClick();
        android.widget.VideoView platform = (android.widget.VideoView) ((com.devbrackets.android.exomedia.ui.widget.VideoView) detail.findViewById(R.id.video_view)).getChildAt(0);
        assertEquals(android.net.Uri.fromFile(file).toString(), shadowOf(platform).getVideoURIString());

        // The notification says done; its tap opens the video.
        Notification done = notification(101);
        assertEquals("Download complete", shadowOf(done).getContentText());
        done.contentIntent.send();
        Intent open = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        });
        assertEquals(VideoDetailNewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", ((ModelVideo) open.getSerializableExtra("video_id")).getVideoID());
        assertNull(notification(101));

        // Library › Downloads lists it.
        MainActivity main = launch(new Intent());
        ((BottomBar) main.findViewById(R.id.bottomBar)).selectTabWithId(R.id.bb_menu_liked);
        final MainActivity m = main;
        RecyclerView list = waitFor(new Callable<RecyclerView>() {
            public RecyclerView call() {
                later(50);
                for (Fragment f : m.getSupportFragmentManager().getFragments()) {
                    if (f instanceof FragmentDownloaded && f.getView() != null) {
                        RecyclerView r = (RecyclerView) f.getView().findViewById(R.id.recyclerViewVideo);
                        if (!titles(r).isEmpty()) return r;
                    }
                }
                return null;
            }
        });
        assertEquals("[Tum Hi Ho...]", titles(list).toString());
    }
}
