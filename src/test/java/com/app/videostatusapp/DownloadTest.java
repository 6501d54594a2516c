/*
 * Tests the download path from the video detail screen against the stub server: the storage
 * permission request, the file written into the VideoStatus folder of external storage, the
 * progress bar, the badge count, the notification and its tap, and removal from Library ›
 * Downloads. Further tests check the limit of two running downloads, which
 * Downloader.listRunningTask holds, along with cancel, sharing to WhatsApp or to any app, and the
 * start listener of DownloadIntentService. AppRun resets Downloader's statics before each test, so
 * no download is running at the start of a test. Downloads finish asynchronously, so results are
 * awaited through waitFor, which runs the main looper.
 */
package com.app.videostatusapp;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.app.videostatusapp.fragment.FragmentDownloaded;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.Downloader;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.myapp.video.apps.videostatus.R;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.app.videostatusapp.utility.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

    /**
     * The tests look up a notification by the video's id (101, 103); null means it was cancelled
     * or was never posted.
     */
    private static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    /** Permission asked, file fetched into the download folder, play button, badge, notification tap, Library › Downloads. */
    @Test
    public void downloadAfterPermission() throws Exception {
        // Before permission is granted, the first tap only asks for WRITE_EXTERNAL_STORAGE and no
        // file is written.
        final VideoDetailNewActivity detail = detail("101");
        detail.findViewById(R.id.imgDownloadVideoDetails).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(detail).getLastRequestedPermission().requestedPermissions);
        assertTrue(downloads().isEmpty());

        grantStorage();
        // The permission result is delivered by hand with the request code the activity used,
        // which is what starts the download and shows the progress layout.
        detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutProgress).getVisibility());
        // The download is done once Downloader no longer lists 101 as running.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Downloader.isDownloadRunning("101");
            }
        });
        assertEquals(1, downloads().size());
        File file = new File(new File(android.os.Environment.getExternalStorageDirectory(), "VideoStatus"), downloads().get(0));
        // The file is named from the video id, a dash, a number and .mp4, and its 48213 bytes are
        // the size the stub server sends.
        assertTrue(file.getName().matches("101-\\d+\\.mp4"));
        assertEquals(48213, file.length());
        assertEquals(100, ((NumberProgressBar) detail.findViewById(R.id.progressBarDownloadNumber)).getProgress());
        assertEquals(View.GONE, detail.findViewById(R.id.layoutProgress).getVisibility());
        assertEquals(R.drawable.detail_download_complete, shadowOf(((ImageView) detail.findViewById(R.id.img_download)).getDrawable()).getCreatedFromResId());
        SharedPrefreanceStatus prefs = new SharedPrefreanceStatus(detail);
        assertEquals(1, prefs.getInteger(prefs.BADGE_COUNT, 0));

        // The button now plays the local file.
        later(600);
        // After the download the same button plays the file: the exomedia VideoView wraps a
        // platform VideoView as its first child, and the file's URI is set on that child.
        detail.findViewById(R.id.imgDownloadVideoDetails).performClick();
        android.widget.VideoView platform = (android.widget.VideoView) ((com.devbrackets.android.exomedia.ui.widget.VideoView) detail.findViewById(R.id.video_view)).getChildAt(0);
        assertEquals(android.net.Uri.fromFile(file).toString(), shadowOf(platform).getVideoURIString());

        // The notification says done; its tap opens the video.
        Notification done = notification(101);
        assertEquals("Download complete", shadowOf(done).getContentText());
        // Sending the content intent asks for VideoDetailNewActivity with the ModelVideo under
        // "video_id", and the notification is then gone.
        done.contentIntent.send();
        Intent open = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        });
        assertEquals(VideoDetailNewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", ((ModelVideo) open.getSerializableExtra("video_id")).getVideoID());
        assertNull(notification(101));

        // Library › Downloads lists it; delete, tapped twice, asks once and removes the row and the file.
        RecyclerView list = library(launch(new Intent()), FragmentDownloaded.class);
        assertEquals("[Tum Hi Ho...]", titles(list).toString());
        // The count of dialogs already shown is the baseline, so the two delete taps must add
        // exactly one confirmation dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(list, 1, R.id.imgDeleteVideo);
        tap(list, 1, R.id.imgDeleteVideo);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        confirm();
        // Confirming removes the row, the file on disk and the database entry.
        assertEquals("[]", titles(list).toString());
        assertFalse(file.exists());
        assertTrue(new DatabaseHandler(detail).getAllDownload().isEmpty());
    }

    /** Two downloads at a time; Cancel stops one and deletes its file, which lets the next start. */
    @Test
    public void twoAtATimeAndCancel() throws Exception {
        grantStorage();
        VideoDetailNewActivity d101 = detail(slowVideo("101"));
        VideoDetailNewActivity d102 = detail(slowVideo("102"));
        final VideoDetailNewActivity d103 = detail(slowVideo("103"));
        // The taps come in the order 103, 102, 101; the third is refused with a toast because two
        // downloads are already running.
        d103.findViewById(R.id.imgDownloadVideoDetails).performClick();
        d102.findViewById(R.id.imgDownloadVideoDetails).performClick();
        d101.findViewById(R.id.imgDownloadVideoDetails).performClick();
        assertEquals("Maximum 2 files can be downloaded at a time.", ShadowToast.getTextOfLatestToast());
        // A TreeSet sorts the running ids, so the string does not depend on the map's order.
        assertEquals("[102, 103]", new TreeSet<>(Downloader.listRunningTask.keySet()).toString());

        // Half of 103 has come: the screen and the notification show it.
        final NumberProgressBar bar = (NumberProgressBar) d103.findViewById(R.id.progressBarDownloadNumber);
        // Progress 49 shows that 103 is part way through; the notification shows the same value,
        // and each running download already has its file on disk, two in all.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bar.getProgress() == 49;
            }
        });
        assertEquals(49, shadowOf(notification(103)).getProgress());
        assertEquals(2, downloads().size());

        // Cancel stops the task at once and hides the progress layout; the notification is removed
        // after the later delay, and only 102's file is left on disk.
        d103.findViewById(R.id.imgCancelDownload).performClick();
        assertFalse(Downloader.isDownloadRunning("103"));
        assertEquals(View.GONE, d103.findViewById(R.id.layoutProgress).getVisibility());
        later(1100);
        assertNull(notification(103));
        assertEquals(1, downloads().size());
        assertTrue(downloads().get(0).startsWith("102-"));
        assertTrue(new DatabaseHandler(d103).getAllDownload().isEmpty());

        // With 103 cancelled a slot is free, so the refused 101 now starts.
        d101.findViewById(R.id.imgDownloadVideoDetails).performClick();
        assertTrue(Downloader.isDownloadRunning("101"));
    }

    /**
     * Drains the activity's started intents, passing over the others, and returns the first SEND
     * or CHOOSER intent, or null once none are left.
     */
    private static Intent shared(Activity activity) throws Exception {
        while (true) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null || Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_CHOOSER.equals(intent.getAction())) return intent;
        }
    }

    /** WhatsApp missing is told; a new video is downloaded, then shared to WhatsApp; a downloaded one goes to any app at once. */
    @Test
    public void share() throws Exception {
        grantStorage();
        final VideoDetailNewActivity detail = detail("104");
        // Without a com.whatsapp package installed, the tap only shows a toast and starts no
        // download.
        detail.findViewById(R.id.imgShareWhatsapp).performClick();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertFalse(Downloader.isDownloadRunning("104"));

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(detail.getPackageManager()).installPackage(whatsapp);
        later(2100);
        detail.findViewById(R.id.imgShareWhatsapp).performClick();
        // A video not yet downloaded is fetched first, so nothing is shared right after the tap;
        // the SEND intent comes once the download has finished.
        assertTrue(Downloader.isDownloadRunning("104"));
        assertNull(shared(detail));
        Intent send = waitFor(new Callable<Intent>() {
            public Intent call() throws Exception {
                return shared(detail);
            }
        });
        File file = new File(new File(android.os.Environment.getExternalStorageDirectory(), "VideoStatus"), downloads().get(0));
        // The share targets the WhatsApp package and streams the downloaded file's URI.
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        later(2100);
        // The video is now on disk, so the general share button opens a chooser at once, wrapping
        // a SEND intent for the same file, and no second download starts.
        detail.findViewById(R.id.imgShareAction).performClick();
        Intent chooser = shared(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.fromFile(file), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(Downloader.isDownloadRunning("104"));
        assertEquals(1, downloads().size());
    }

    /** DownloadIntentService.startAction tells a bound client's start listener of the video. */
    @Test
    public void serviceTellsBoundClient() throws Exception {
        DownloadIntentService service = Robolectric.buildService(DownloadIntentService.class).create().get();
        // The binder exposes the service itself, so the listener is registered on the same
        // instance that handles the start commands.
        DownloadIntentService.MyBinder binder = (DownloadIntentService.MyBinder) service.onBind(new Intent(RuntimeEnvironment.getApplication(), DownloadIntentService.class));
        final List<String> heard = new ArrayList<>();
        binder.service.setOnDownloadingStartListener(new DownloadIntentService.OnDownloadingStartListener() {
            public void onDownloadStart(ModelVideo video) {
                heard.add(video.getVideoID());
            }
        });
        // startAction only asks for the service; the test picks up that Intent from the shadow
        // application and hands it to onStartCommand itself.
        DownloadIntentService.startAction(RuntimeEnvironment.getApplication(), video("105"), 0);
        service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
        service.onStartCommand(null, 0, 2); // the system restarts the sticky service with no intent
        // Only the real start reaches the listener, so a restart with a null intent adds nothing.
        assertEquals("[105]", heard.toString());
    }
}
