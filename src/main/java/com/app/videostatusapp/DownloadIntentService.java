/*
 * Runs as a started and bound service that prepares a video download. startAction packs a video
 * model and an action number into an intent and starts the service. onStartCommand unpacks them
 * and hands them to startDownload. startDownload takes a file name from the video path, asks
 * Utility.createFile for a destination and, when one comes back, tells the registered listener
 * that the download has begun. A client that binds gets a MyBinder that points back at this
 * service, which is how it can call setOnDownloadingStartListener. The callback fires only if that
 * listener was set before the start intent is handled.
 */
package com.app.videostatusapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.OnProgressDownloadInterface;
import com.app.videostatusapp.utility.Utility;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;

public class DownloadIntentService extends Service {

    public static final String EXTRA_VIDEO_MODEL = "video_model";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_PROGRESS = "extra_progress";

    /**
     * Built with this service, so a bound client can cast the returned IBinder to MyBinder and
     * read its service field.
     */
    private final IBinder mBinder = new MyBinder(this);
    AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Holds one listener at a time; each call to the setter replaces the previous one, and null
     * turns the callback off.
     */
    private OnDownloadingStartListener onDownloadingStartListener;

    public static void startAction(Context context, ModelVideo video, int action) {
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.putExtra(EXTRA_VIDEO_MODEL, video);
        intent.putExtra(EXTRA_ACTION, action);
        context.startService(intent);
    }

    private void startDownload(ModelVideo video, int action) {

        File file = null;

        // Keeps what follows the last slash, so "videos/a/clip.mp4" gives "clip.mp4"; with no
        // slash, lastIndexOf returns -1, the start becomes 0 and the whole path is kept.
        String videoName = video.getVideoPath().substring(video.getVideoPath().lastIndexOf('/') + 1);
        file = Utility.createFile(video.getVideoID(), videoName);
        // If createFile returns null or no listener is registered, the method returns with no
        // callback and no other effect.
        if (file != null) {
            if (onDownloadingStartListener != null)
                onDownloadingStartListener.onDownloadStart(video);
        }
    }

    public void initChannels(NotificationManager notificationManager) {
        // Channels exist only from Android O on, so older versions skip them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Re-creating a channel with an existing id does not add a second one, so calling this
        // more than once is harmless; notifications must use the id "default" to land in it.
        NotificationChannel channel = new NotificationChannel("default", "Download", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Video Download");
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // These extras are the ones written by startAction. The action falls back to 0 when the
        // extra is absent. A sticky restart by the system brings no intent and starts nothing.
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        ModelVideo video = (ModelVideo) intent.getSerializableExtra(EXTRA_VIDEO_MODEL);
        int action = intent.getIntExtra(EXTRA_ACTION, 0);
        startDownload(video, action);

        return super.onStartCommand(intent, flags, startId);
    }

    public void setOnDownloadingStartListener(OnDownloadingStartListener onDownloadingStartListener) {
        this.onDownloadingStartListener = onDownloadingStartListener;
    }

    public interface OnDownloadingStartListener {
        void onDownloadStart(ModelVideo video);
    }

    /**
     * Holds one download's state: its source video, destination file, action, listener, byte and
     * percent counters, notification objects and a cancel flag. The constructor is private, so
     * only the enclosing service can create one.
     */
    public class MyDownloadTask {

        final DownloadIntentService service;
        final String fileName;
        final File destinationFile;
        ModelVideo video;
        OnProgressDownloadInterface progressListener;
        int progressPercent = 0;
        int downloadedBytes = 0;

        /*
        Notification Builder
         */
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;
        boolean isCancelled = false;

        int action;

        private MyDownloadTask(DownloadIntentService service, ModelVideo video, File destinationFile, int action) {
            this.service = service;
            // Uses the same last-path-segment rule as startDownload, so both derive the same name
            // from one video.
            this.fileName = video.getVideoPath().substring(video.getVideoPath().lastIndexOf('/') + 1);
            this.destinationFile = destinationFile;
            this.video = video;
            this.action = action;
        }

        public void setOnProgressDownloadInterface(OnProgressDownloadInterface progressListener) {
            this.progressListener = progressListener;
        }

    }

    /**
     * Lets a bound client reach the running service instance through its service field.
     */
    public class MyBinder extends Binder {
        final DownloadIntentService service;

        public MyBinder(DownloadIntentService service) {
            this.service = service;
        }
    }
}
