/*
 * Full-screen activity that plays the single video described by the ModelVideo in its intent. It
 * first looks for a file from Utility.createFile, keyed by the video id and the path's last
 * segment, and plays that file if it exists and is not empty. Otherwise it streams the remote path
 * with the last segment URL-encoded. Listeners start playback once the video is prepared, and
 * close the screen on completion or on error (after a toast). onPause pauses a playing video and
 * onDestroy releases the player.
 */
package com.app.videostatusapp.utility;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.app.videostatusapp.model.ModelVideo;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.myapp.video.apps.videostatus.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VideoPlayer extends AppCompatActivity {


    /**
     * This key carries the whole ModelVideo as a Serializable extra, and callers must put one
     * under it, because onCreate reads the model straight away.
     */
    public static final String EXTRA_MODEL_VIDEO = "video_id";
    private VideoView videoView;
    private ModelVideo model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player_fullscreen);
        model = (ModelVideo) getIntent().getSerializableExtra(EXTRA_MODEL_VIDEO);
        Log.d("myVideoPath",model.getVideoPath());
        videoView = (VideoView) findViewById(R.id.video_view);
        // The file name is the text after the last '/', e.g. ".../v/clip.mp4" gives "clip.mp4".
        File vfile = Utility.createFile(model.getVideoID(),model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));
        Uri uri = null;
        // A missing or zero-length file falls back to streaming from the remote path.
        if (vfile != null && vfile.exists() && vfile.length() > 0) {
            uri = Uri.fromFile(vfile);
        } else {
            String myUrl = "";
            try {
                // Only the last segment is encoded, e.g. ".../v/my clip.mp4" becomes
                // ".../v/my%20clip.mp4" (URLEncoder's "+" means a plus in a path). A path with no
                // '/' makes substring(0, -1) throw.
                myUrl = model.getVideoPath().substring(0, model.getVideoPath().lastIndexOf("/")) + "/"
                        + URLEncoder.encode(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1), "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If encoding fails, the unencoded path is used as it is.
                myUrl = model.getVideoPath();
            }

            uri = Uri.parse(myUrl);
            Log.d("myVideoPathDecoded",myUrl);
        }
            Log.d("myVideoPathDecodedURI",uri.toString());
        videoView.setVideoURI(uri);
        videoView.setOnBufferUpdateListener(new OnBufferUpdateListener() {
            @Override
            public void onBufferingUpdate(@IntRange(from = 0, to = 100) int percent) {
            }
        });
        // The view sizes itself to the video's aspect ratio, and FIT_CENTER scales the whole frame
        // to fit inside it, leaving bars instead of cropping.
        videoView.setMeasureBasedOnAspectRatioEnabled(true);
        videoView.setScaleType(ScaleType.FIT_CENTER);
        // setVideoURI above only starts loading; playback begins here, once the player reports
        // that it is prepared.
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // When the video ends the activity is left as if Back were pressed, so it does not
                // loop.
                onBackPressed();
            }
        });
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                e.printStackTrace();
                // After a short toast, errors leave the screen the same way completion does.
                Toast.makeText(getApplicationContext(), "Failed to play video", Toast.LENGTH_SHORT).show();
                onBackPressed();
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // The player's resources are freed before super.onDestroy(); the view is not used after
        // this.
        videoView.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing video is paused, and onResume does not restart it, so coming back to the
        // screen leaves the video paused.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

}
