/*
 * Robolectric tests of VideoDetailNewActivity, VideoPlayer and VideoPlayerActivity against the
 * test server, built on VideoRun's helpers. They check the details a list tap shows, the related
 * list and switching to a related video, and the watched history in DatabaseHandler. They also
 * check the statistics the server records for download and share, and which URI each player gives
 * its platform VideoView. The shadow VideoView's listeners are fired by hand as prepared,
 * completion and error events, and later runs the main looper's delayed work. The last tests cover
 * the interstitial callback and how long the orientation sensor listener lives.
 */
package com.app.videostatusapp;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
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

import android.media.MediaPlayer;
import android.net.Uri;

import com.app.videostatusapp.utility.Utility;
import com.app.videostatusapp.utility.VideoPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoDetailTest extends VideoRun {

    private static String text(VideoDetailNewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the related list has items. It then creates and binds a new view holder for each
     * position through the list's adapter, so rows off screen are read too, and returns their
     * title texts.
     */
    private static List<String> related(final VideoDetailNewActivity a) throws Exception {
        final RecyclerView row = (RecyclerView) a.findViewById(R.id.recyclerViewRelated);
        return waitFor(new Callable<List<String>>() {
            public List<String> call() {
                // Null while the list is still empty, so a list that has not loaded yet is never
                // returned as a result.
                if (row.getAdapter().getItemCount() == 0) return null;
                List<String> titles = new ArrayList<>();
                for (int i = 0; i < row.getAdapter().getItemCount(); i++) {
                    // Every row is built with view type 0.
                    RecyclerView.ViewHolder h = row.getAdapter().createViewHolder(row, 0);
                    row.getAdapter().bindViewHolder(h, i);
                    titles.add(((TextView) h.itemView.findViewById(R.id.txtRelatedTitle)).getText().toString());
                }
                return titles;
            }
        });
    }

    /**
     * Polls the statistics the server recorded as "type video_id" strings, and returns them only
     * once exactly count have arrived.
     */
    private List<String> statistics(final int count) throws Exception {
        return waitFor(new Callable<List<String>>() {
            public List<String> call() {
                List<String> stats = new ArrayList<>();
                // Iterates over a copy of the server's shared list, not the list itself.
                for (JsonObject s : new ArrayList<>(server.statistics)) stats.add(s.get("type").getAsString() + " " + s.get("video_id").getAsString());
                return stats.size() == count ? stats : null;
            }
        });
    }

    /** A tap on a Latest row opens its details; a related tap switches video; both are watched. */
    @Test
    public void detailsFromListTap() throws Exception {
        MainActivity main = launch(new Intent());
        RecyclerView list = null;
        // Finds the Latest tab's fragment among the activity's fragments to reach its video list.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentVideosListLatest) list = videoList(f.getView());
        }
        tap(list, 1, R.id.layoutItemClicked);
        final VideoDetailNewActivity detail = next(main, VideoDetailNewActivity.class);

        assertEquals("Love Birds Romantic Status", text(detail, R.id.txtVideoTitleDetails));
        // The detail fields show the model's view count with a Views suffix, the duration as m:ss,
        // and the size in kB.
        assertEquals("7100 Views", text(detail, R.id.txt_views));
        assertEquals("0:27", text(detail, R.id.txt_duration));
        assertEquals("45.4 kB", text(detail, R.id.txtVideoSize));
        final ImageView thumb = (ImageView) detail.findViewById(R.id.imageViewThumbDetails);
        // Each poll runs 50 ms of main-looper work so Picasso's load can finish, after which the
        // thumbnail holds a PicassoDrawable.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                later(50);
                return thumb.getDrawable() != null && thumb.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
            }
        });
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_related).getVisibility());
        // Three related videos, each title cut to three words and an ellipsis.
        assertEquals("[Perfect Love Song..., Tum Hi Ho..., Pyaar Punjabi Love...]", related(detail).toString());

        RecyclerView row = (RecyclerView) detail.findViewById(R.id.recyclerViewRelated);
        // A related tap switches the details within the same screen, and the video left behind
        // takes the tapped one's place in the related list.
        tap(row, 0, R.id.layoutRelatedItem);
        assertEquals("Perfect Love Song Status", text(detail, R.id.txtVideoTitleDetails));
        assertEquals("[Love Birds Romantic..., Tum Hi Ho..., Pyaar Punjabi Love...]", related(detail).toString());

        List<String> watched = new ArrayList<>();
        // Both videos shown in this screen are stored as watched.
        for (ModelVideo v : new DatabaseHandler(detail).getAllWatched()) watched.add(v.getVideoID());
        assertEquals("[102, 116]", watched.toString());

        // Statistics for download and share (one call at a time: the reply comes before the next tap).
        detail.findViewById(R.id.imgDownloadVideoDetails).performClick();
        // Waits for the download statistic before the share tap, so only one call is open at a
        // time.
        statistics(1);
        Thread.sleep(300);
        // Runs the main looper's work due in the next 2.1 s, the screen's delayed reset, before
        // the share tap.
        later(2100);
        detail.findViewById(R.id.imgShareAction).performClick();
        // Both statistics name the video switched to, 102.
        assertEquals("[download 102, share 102]", statistics(2).toString());
    }

    /** The play icon streams the video, which starts when prepared; completion and error bring the thumbnail back. */
    @Test
    public void playFromDetails() throws Exception {
        VideoDetailNewActivity detail = detail("106");
        View thumb = detail.findViewById(R.id.imageViewThumbDetails);
        detail.findViewById(R.id.imgPlayIco).performClick();
        // platform takes the Android VideoView inside the exomedia one, whose shadow exposes the
        // URI and the listeners.
        ShadowVideoView video = shadowOf(platform(detail));
        // The stream is the model's VideoPath, which video() sets to /videos/<id>.mp4 on the test
        // server.
        assertEquals(server.url() + "/videos/106.mp4", video.getVideoURIString());
        assertEquals(View.GONE, thumb.getVisibility());
        // Playback starts only once onPrepared is fired.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // On completion the screen shows the thumbnail and the play icon again.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imgPlayIco).getVisibility());

        detail.findViewById(R.id.imgPlayIco).performClick();
        // An error during a second play shows a toast, brings the thumbnail back and makes the
        // video view INVISIBLE.
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("Failed to play video", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.video_view).getVisibility());
    }

    /**
     * Starts the given player screen with the video in the video_id extra.
     */
    private static Intent playIntent(Class<?> screen, ModelVideo video) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("video_id", video);
    }

    /** The file chosen for play (VideoPlayer, VideoPlayerActivity): the URL with its last segment encoded, the stored file once downloaded. */
    @Test
    public void playersChooseStoredFileElseEncodedUrl() throws Exception {
        ModelVideo spaced = video("107");
        // The space in the last path segment must reach the player as %20.
        spaced.setVideoPath(server.url() + "/videos/office comedy.mp4");
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, playIntent(VideoPlayer.class, spaced)).setup().get();
        ShadowVideoView video = shadowOf(platform(player));
        assertEquals(server.url() + "/videos/office%20comedy.mp4", video.getVideoURIString());
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnCompletionListener().onCompletion(null);
        // VideoPlayer finishes once the video completes.
        assertTrue(player.isFinishing());

        // Downloaded as Downloader stores it: the row names the time-stamped file.
        ModelVideo stored = video("108");
        // The stored row names a time-stamped file, the way Downloader saves it.
        stored.setVideoPath(server.url() + "/videos/108-1700000000.mp4");
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addToDownload(stored);
        // createFile for id 108 returns the name from the stored row, not the plain 108.mp4, as
        // the assertion below checks.
        File file = Utility.createFile("108", "108.mp4");
        new FileOutputStream(file).write(new byte[10]);
        assertEquals("108-1700000000.mp4", file.getName());

        // video("108") still carries the plain server path, yet the player must pick the stored
        // file.
        VideoPlayerActivity screen = Robolectric.buildActivity(VideoPlayerActivity.class, playIntent(VideoPlayerActivity.class, video("108"))).setup().get();
        // In VideoPlayerActivity, playback starts on a tap of the thumbnail.
        screen.findViewById(R.id.imageViewThumbDetails).performClick();
        video = shadowOf(platform(screen));
        assertEquals(Uri.fromFile(file).toString(), video.getVideoURIString());
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // VideoPlayer picks the same stored file as soon as it is set up, with no tap.
        player = Robolectric.buildActivity(VideoPlayer.class, playIntent(VideoPlayer.class, video("108"))).setup().get();
        assertEquals(Uri.fromFile(file).toString(), shadowOf(platform(player)).getVideoURIString());
    }

    /** The first interstitial request of a process opened at the player, before any ad exists, shows the ad and answers. */
    @Test
    public void firstInterstitialRequestShowsTheAdAndAnswers() throws Exception {
        // The interstitial is asked for while no ad has loaded in this process; the callback must
        // still be answered.
        VideoPlayerActivity screen = Robolectric.buildActivity(VideoPlayerActivity.class, playIntent(VideoPlayerActivity.class, video("108"))).setup().get();
        final List<String> answers = new ArrayList<>();
        loadads.getInstance().displayInterstitial(screen, new loadads.MyCallback() {
            public void callbackCall(String flag) {
                answers.add(flag);
            }
        });
        // Polls until the callback has run, then expects exactly one answer: close.
        assertEquals("[close]", waitFor(new Callable<String>() {
            public String call() {
                return answers.isEmpty() ? null : answers.toString();
            }
        }));
    }

    /** VideoPlayerActivity listens to the orientation sensor while it lives and stops when destroyed. */
    @Test
    public void playerScreenStopsListeningToTheSensorWhenDestroyed() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Gives the shadow SensorManager an accelerometer for the screen to register on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class,
                playIntent(VideoPlayerActivity.class, video("108"))).setup();
        // One listener is registered while the screen is set up.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        screen.pause().stop().destroy();
        // Pausing, stopping and destroying the screen must leave no listener.
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }
}
