package com.app.videostatusapp;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import com.myapp.video.apps.videostatus.R;
import com.roughike.bottombar.BottomBar;
import org.robolectric.shadows.ShadowDialog;
import java.util.concurrent.Callable;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.app.videostatusapp.utility.Utility;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the video tests: a fresh process's static state for the database and downloads, a
 * video as the server lists it, its detail screen as a list tap starts it, and a tap on a row.
 */
public abstract class VideoRun extends AppRun {

    /** The video as the server's lists give it. */
    protected ModelVideo video(String id) throws Exception {
        for (JsonElement e : server.data.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("VideoID").getAsString().equals(id)) {
                JsonObject o = v.deepCopy();
                o.addProperty("ThumbImage", server.url() + "/thumbs/" + id + ".png");
                o.addProperty("VideoPath", server.url() + "/videos/" + id + ".mp4");
                return Utility.parseVideos(new JSONArray("[" + o + "]"), RuntimeEnvironment.getApplication()).get(0);
            }
        }
        throw new AssertionError("no video " + id);
    }

    /**
     * The video on a slow network: half of its file arrives at once, the rest is held until the
     * test ends.
     */
    protected ModelVideo slowVideo(String id) throws Exception {
        ModelVideo video = video(id);
        final ServerSocket socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        held.add(socket);
        final int size = (int) video.getFileSize();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Socket s = socket.accept();
                        held.add(s);
                        OutputStream out = s.getOutputStream();
                        out.write(("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: " + size + "\r\n\r\n").getBytes("UTF-8"));
                        out.write(new byte[size / 2]);
                        out.flush();
                    }
                } catch (IOException ignored) {
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        video.setVideoPath("http://127.0.0.1:" + socket.getLocalPort() + "/videos/" + id + ".mp4");
        return video;
    }

    private final List<Closeable> held = Collections.synchronizedList(new ArrayList<Closeable>());

    @After
    public void closeHeld() throws IOException {
        for (Closeable c : new ArrayList<>(held)) c.close();
    }

    /** The files in the download folder. */
    public static List<String> downloads() {
        String[] names = new File(Environment.getExternalStorageDirectory(), "VideoStatus").list();
        List<String> list = new ArrayList<>(names == null ? Collections.<String>emptyList() : Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected VideoDetailNewActivity detail(String id) throws Exception {
        return detail(video(id));
    }

    /** The detail screen as a list tap opens it, with the server address SplashScreen caches. */
    protected VideoDetailNewActivity detail(ModelVideo video) throws Exception {
        SharedPrefreanceStatus prefs = new SharedPrefreanceStatus(RuntimeEnvironment.getApplication());
        prefs.putString(prefs.BASE_URL, server.url() + "/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailNewActivity.class);
        intent.putExtra("video_id", video);
        return Robolectric.buildActivity(VideoDetailNewActivity.class, intent).setup().get();
    }

    /** Binds row position with the list's own adapter and taps the view viewId in it. */
    public static void tap(RecyclerView list, int position, int viewId) {
        row(list, position).findViewById(viewId).performClick();
    }

    /** A page of Library (the third tab of MainActivity, its pages in its child manager), once its list shows videos. */
    public static RecyclerView library(final MainActivity main, final Class<? extends Fragment> page) throws Exception {
        ((BottomBar) main.findViewById(R.id.bottomBar)).selectTabWithId(R.id.bb_menu_liked);
        return waitFor(new Callable<RecyclerView>() {
            public RecyclerView call() {
                later(50);
                List<Fragment> pages = new ArrayList<>();
                for (Fragment f : main.getSupportFragmentManager().getFragments()) pages.addAll(f.getChildFragmentManager().getFragments());
                for (Fragment f : pages) {
                    if (page.isInstance(f) && f.getView() != null) {
                        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.recyclerViewVideo);
                        if (!titles(list).isEmpty()) return list;
                    }
                }
                return null;
            }
        });
    }

    /** Answers YES in the confirmation the screen shows. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The platform view that plays inside the screen's exomedia VideoView. */
    public static android.widget.VideoView platform(Activity activity) {
        return (android.widget.VideoView) ((com.devbrackets.android.exomedia.ui.widget.VideoView) activity.findViewById(R.id.video_view)).getChildAt(0);
    }

    /** Runs the main looper's work due in the next ms milliseconds (the screens' delayed resets). */
    public static void later(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
