/*
 * Handles a tap on a download notification. It collapses the notification shade and, if
 * Utility.createFile returns non-null for the video id and file path, opens VideoDetailNewActivity
 * for the video and cancels the notification by its id.
 */
package com.app.videostatusapp;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.Utility;

public class NotificationClickReceiver extends BroadcastReceiver {

    ModelVideo videoModel;
    public static final String EXTRA_NOTIFICATION_ID = "id";
    public static final String EXTRA_MODEL = "video_model";


    @Override
    public void onReceive(Context context, Intent intent) {

        // ACTION_CLOSE_SYSTEM_DIALOGS collapses the shade, so the screen opened below is visible.
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(it);

        String filePath = intent.getStringExtra("file_name");
        // Falls back to 0 when the extra is missing.
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        // The model extra must be present, since its id is read on the next line without a null
        // check.
        videoModel = (ModelVideo) intent.getSerializableExtra(EXTRA_MODEL);

        if (Utility.createFile(videoModel.getVideoID(), filePath) != null) {
            Intent detailIntent = new Intent(context, VideoDetailNewActivity.class);
            detailIntent.putExtra("video_id", videoModel);
            // Starting an activity from a receiver's context requires NEW_TASK.
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(detailIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }


    }
}
