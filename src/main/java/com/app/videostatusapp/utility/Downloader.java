/*
 * Downloads videos over HTTP GET into local files and shows each download's progress in a system
 * notification, with a static map tracking every running task by video ID. startAction keeps the
 * first database handler it gets. startDownload then saves a timestamped file name in shared
 * preferences under the video ID, creates and starts a MyDownloadTask, adds it to the map and
 * tells the start listener. When a download succeeds, the task's response handler raises the
 * launcher badge count, swaps the video path's file name for the saved one, records the video in
 * the database and broadcasts completion. Cancel and finish callbacks remove a map entry only
 * while it still holds the same task.
 */
package com.app.videostatusapp.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.app.videostatusapp.MyApplication;
import com.app.videostatusapp.NotificationClickReceiver;
import com.app.videostatusapp.model.ModelVideo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.myapp.video.apps.videostatus.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import me.leolin.shortcutbadger.ShortcutBadger;

public final class Downloader {
    /**
     * Assigned by the first startAction call that finds it null; later handlers passed in are
     * ignored. onSuccess uses it to record finished downloads.
     */
    public static DatabaseHandler mDb;
    /**
     * One client is shared by every download.
     */
    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();
    /**
     * Keyed by video ID; isDownloadRunning, cancelTask and the handler callbacks all read or
     * change this map.
     */
    public static final HashMap<String, MyDownloadTask> listRunningTask = new HashMap<>();
    private static OnDownloadingStartListener mOnDownloadingStartListener;
    /**
     * Holds the timestamped file name for each video ID from the start of a download until
     * onSuccess reads it and removes it.
     */
    private static SharedPrefreanceStatus sharedPrefreanceStatus = new SharedPrefreanceStatus(MyApplication.getContext());


    

    /**
     * Cancels every tracked request and deletes its file; does nothing when the map is empty. The
     * entries themselves are not removed here.
     */
    public static void cancelAllRequest(final Context context) {
        if (!listRunningTask.isEmpty()) {
            final Iterator iterator = listRunningTask.keySet().iterator();
            while (iterator.hasNext()) {
                final MyDownloadTask task = listRunningTask.get(iterator.next());
                task.cancelRequest(true);
                if (task.getFile().exists())
                    task.getFile().delete();
            }
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread. cancelAll clears every notification this app
            // has posted, not only download ones.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                }
            }, 1000);
        }
    }


    /**
     * Expects id to belong to a tracked task. Removing the entry first means the task's own
     * onCancel identity check finds nothing left to remove.
     */
    public static void cancelTask(final String id) {
        final MyDownloadTask task = listRunningTask.remove(id);
        task.cancelRequest(true);
        if (task.getFile().exists())
            task.getFile().delete();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                int notificationId;
                try {
                    // Numeric video IDs give the same notification ID as startDownload2; a
                    // non-numeric ID falls back to 0 here.
                    notificationId = Integer.parseInt(id);
                } catch (Exception e) {
                    e.printStackTrace();
                    notificationId = 0;
                }
                task.getNotifyManager().cancel(notificationId);
                // Deletes the file a second time in case it was recreated during the one-second
                // delay.
                if (task.getFile().exists())
                    task.getFile().delete();
            }
        }, 1000);
    }


    public static MyDownloadTask getDownloadingTask(String id) {
        return listRunningTask.get(id);
    }


    /**
     * Returns the live map itself, so callers see and affect later changes.
     */
    public static HashMap<String, MyDownloadTask> getDownloadingTasksMap() {
        return listRunningTask;
    }

    /**
     * The "default" channel ID must match the one passed to the builder in startDownload2. Low
     * importance and disabled vibration keep frequent progress updates quiet. Creating a channel
     * that already exists doesn't reset the user's settings for it.
     */
    private static void initChannels(NotificationManager mNotifyManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationChannel channel = new NotificationChannel("default",
                "Download",
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Video Download");
        channel.enableVibration(false);
        mNotifyManager.createNotificationChannel(channel);
    }


    /**
     * downloader to check video is downloading or not
     */
    public static boolean isDownloadRunning(String id) {
        return listRunningTask.containsKey(id);
    }


    public static void setOnDownloadingStartListener(OnDownloadingStartListener onDownloadingStartListener) {
        mOnDownloadingStartListener = onDownloadingStartListener;
    }

    public static void startAction(ModelVideo videoObject, int action, DatabaseHandler db) {
        if (mDb == null) {
            mDb = db;
        }
        startDownload(videoObject, action);
    }

    private static void startDownload(ModelVideo videoObject, int action) {

        // Seconds since the epoch make each download's name unique. For example, path
        // ".../clip.mp4" with unixTime 1000 gives "clip-1000.mp4". Every ".mp4" in the name is
        // replaced, and a name without ".mp4" stays unchanged.
        long unixTime = System.currentTimeMillis() / 1000L;
        sharedPrefreanceStatus.putString(videoObject.getVideoID(), videoObject.getVideoPath().substring(videoObject.getVideoPath().lastIndexOf("/") + 1).replace(".mp4", "-" + unixTime + ".mp4"));
        // When Utility.createFile returns null, no task starts and the listener is not called.
        File file = Utility.createFile(videoObject.getVideoID(), videoObject.getVideoPath().substring(videoObject.getVideoPath().lastIndexOf("/") + 1).replace(".mp4", "-" + unixTime + ".mp4"));
        if (file != null) {
            MyDownloadTask task = new MyDownloadTask(videoObject, file, action);
            task.startDownload2();
            // A second start for the same ID replaces the earlier entry. The earlier task's
            // onCancel and onFinish then leave the new entry alone because of their identity
            // checks.
            listRunningTask.put(videoObject.getVideoID(), task);
            if (mOnDownloadingStartListener != null) {
                mOnDownloadingStartListener.onDownloadStart(videoObject);
            }

        }
    }


    public interface OnDownloadingStartListener {
        void onDownloadStart(ModelVideo video);
    }

    /**
     * One download: it owns its notification, its request handle and an optional progress
     * listener.
     */
    public static class MyDownloadTask {
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;
        private String videopath = "";
        private SharedPrefreanceStatus sharedPrefreanceStatus = new SharedPrefreanceStatus(MyApplication.getContext());
        private File file;
        private ModelVideo modelVideo;
        private OnProgressDownloadInterface progressListener;
        private int action;
        private RequestHandle requestHandle;
        private Context context;
        private int notificationId = 0;
        /**
         * Set once the expected size turns out to be unknown. After that, progress shows no bar
         * and later progress calls return early.
         */
        private boolean isMinusLength = false;
        /**
         * Percentages are computed from the model's stated file size, not from the totalSize the
         * server reports.
         */
        private long totalSizeModel = 0;

        private MyDownloadTask(ModelVideo videoObject, File file, int action) {
            videopath = videoObject.getVideoPath().substring(videoObject.getVideoPath().lastIndexOf("/") + 1);
            this.file = file;
            this.modelVideo = videoObject;
            this.action = action;
            this.context = MyApplication.getContext();
            this.totalSizeModel = videoObject.getFileSize();
        }


        File getFile() {
            return this.file;
        }

        /**
         * requestHandle is only set in startDownload2, so this must be called after that.
         */
        void cancelRequest(boolean mayInterruptIfRunning) {
            this.requestHandle.cancel(mayInterruptIfRunning);
        }

        NotificationManager getNotifyManager() {
            return this.mNotifyManager;
        }



        void startDownload2() {




            try {
                // A numeric video ID becomes the notification ID. Otherwise the current
                // milliseconds, cut down to an int, are used.
                this.notificationId = Integer.parseInt(modelVideo.getVideoID());
            } catch (Exception ignored) {
                this.notificationId = (int) System.currentTimeMillis();
            }
            mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            initChannels(mNotifyManager);
            mBuilder = new NotificationCompat.Builder(context, "default");
            mBuilder.setContentTitle(Utility.capitaliseFirstLetterOfEachWord(this.file.getName()))
                    .setContentText("Download in progress")
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_noti))
                    .setSmallIcon(R.drawable.a_test_download_anim);
            // Shows a determinate bar from 0 to 100 before any bytes arrive.
            mBuilder.setProgress(100, 0, false);
            mBuilder.setOngoing(true);
            // No sound and no defaults, so the repeated notify calls during progress stay silent
            // on versions that use builder settings rather than channels.
            mBuilder.setSound(null);
            mBuilder.setDefaults(0);
            // Displays the progress bar for the first time.
            mNotifyManager.notify(notificationId, mBuilder.build());
            // The GET runs asynchronously and streams the body into file. The returned handle is
            // what cancelRequest uses.
            this.requestHandle = CLIENT.get(modelVideo.getVideoPath(), new FileAsyncHttpResponseHandler(file) {
                // Only ever increases, so the notification is posted again at most once per whole
                // percent.
                private int lastPercentage = 0;


                public void onCancel() {
                    super.onCancel();
                    // Removes the entry only if it still refers to this task and not to a newer
                    // download of the same video.
                    if (listRunningTask.get(modelVideo.getVideoID()) == MyDownloadTask.this)
                        listRunningTask.remove(modelVideo.getVideoID());
                    mNotifyManager.cancel(notificationId);
                }

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    mBuilder.setContentText("Failed Download");
                    // A maximum of 0 with indeterminate set to false hides the progress bar.
                    mBuilder.setProgress(0, 0, false);
                    mBuilder.setOngoing(false);
                    mBuilder.setSmallIcon(R.drawable.noti_icon_small);
                    mNotifyManager.notify(notificationId, mBuilder.build());
                    // Removes the partial file so a failed download leaves nothing behind.
                    if (file.exists()) {
                        file.delete();
                    }
                    throwable.printStackTrace();
                }

                // Runs after both success and failure, so the entry leaves the map either way,
                // unless a newer task for the same video has replaced it.
                public void onFinish() {
                    super.onFinish();
                    if (listRunningTask.get(modelVideo.getVideoID()) == MyDownloadTask.this)
                        listRunningTask.remove(modelVideo.getVideoID());
                    if (progressListener != null) {
                        progressListener.onFinish();
                    }
                }


                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // With totalSizeModel of 0, the first call sets the flag, posts the
                    // notification once without a bar and returns. Every later call returns at the
                    // isMinusLength check.
                    if (totalSizeModel <= 0) {
                        if (isMinusLength)
                            return;
                        isMinusLength = true;
                    }
                    if (isMinusLength) {
                        mBuilder.setProgress(0, 0, false);
                        mNotifyManager.notify(notificationId, mBuilder.build());
                        return;
                    }
                    // The multiplication is done in long to avoid int overflow. Example: 2,500,000
                    // bytes written of 10,000,000 gives 25.
                    int percentage = (int) ((bytesWritten * 100) / totalSizeModel);
                    if (lastPercentage < percentage) {
                        lastPercentage = percentage;
                        mBuilder.setProgress(100, lastPercentage, false);
                        mNotifyManager.notify(notificationId, mBuilder.build());
                        if (progressListener != null)
                            progressListener.onProgress(lastPercentage);
                    }
                }


                public void onSuccess(int statusCode, Header[] headers, File f) {


                    // Adds one to the stored badge count, then shows that count on the launcher
                    // icon through ShortcutBadger.
                    sharedPrefreanceStatus.putInteger(sharedPrefreanceStatus.BADGE_COUNT, sharedPrefreanceStatus.getInteger(sharedPrefreanceStatus.BADGE_COUNT, 0) + 1);
                    if (sharedPrefreanceStatus.getInteger(sharedPrefreanceStatus.BADGE_COUNT, 0) != 0) {
                        ShortcutBadger.applyCount(MyApplication.getContext(), sharedPrefreanceStatus.getInteger(sharedPrefreanceStatus.BADGE_COUNT, 0));
                    }


                    // NotificationClickReceiver receives the action, notification ID, file name,
                    // video ID and model when the completed notification is tapped.
                    Intent broadcastIntent = new Intent(context, NotificationClickReceiver.class);
                    broadcastIntent.putExtra("action", action);
                    broadcastIntent.putExtra("id", notificationId);
                    broadcastIntent.putExtra("file_name", f.getName());
                    broadcastIntent.putExtra("file_id", modelVideo.getVideoID());
                    broadcastIntent.putExtra("video_model", modelVideo);
                    // A time-based request code gives each completed download its own
                    // PendingIntent. With flag 0, an equal intent under the same code would reuse
                    // an existing PendingIntent that still carries old extras.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                            (int) System.currentTimeMillis(), broadcastIntent, 0);

                    String previousname = modelVideo.getVideoPath().substring(modelVideo.getVideoPath().lastIndexOf("/") + 1);
                    // A file name that already ends in "-<videoID>.mp4" is kept. Otherwise
                    // ".../clip.mp4" becomes ".../clip-1000.mp4" using the name saved at start, or
                    // the old name if none was saved. The saved key is then cleared.
                    if (previousname.contains("-" + modelVideo.getVideoID() + ".mp4")) {
                        //nothing
                    } else {
                        modelVideo.setVideoPath(modelVideo.getVideoPath().replace(previousname, sharedPrefreanceStatus.getString(modelVideo.getVideoID(), previousname)));
                        sharedPrefreanceStatus.removeString(modelVideo.getVideoID());
                    }

                    // Stores the model with its updated path, so the database points to the
                    // timestamped file.
                    mDb.addToDownload(modelVideo);

                    mBuilder.setContentText("Download complete");
                    mBuilder.setProgress(0, 0, false);
                    mBuilder.setContentIntent(pendingIntent);
                    mBuilder.setSmallIcon(R.drawable.noti_icon_small);
                    mBuilder.setOngoing(false);

                    mNotifyManager.notify(notificationId, mBuilder.build());

                    // Action 0 skips the completion broadcast; any other action is sent along with
                    // the file name and video ID.
                    if (action != 0) {
                        Intent intent = new Intent("com.video.app.my.video.download.complete");
                        intent.putExtra("action", action);
                        intent.putExtra("file_name", f.getName());
                        intent.putExtra("file_id", modelVideo.getVideoID());
                        context.sendBroadcast(intent);
                    }

                    Utility.scanMediaFile(context, f);

                }
            });
        }

        /**
         * Only onProgress and onFinish check this listener, so a listener set later misses earlier
         * updates.
         */
        public void setOnProgressDownloadInterface(OnProgressDownloadInterface onProgressDownloadInterface) {
            this.progressListener = onProgressDownloadInterface;
        }
    }
}
