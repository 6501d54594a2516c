package com.app.videostatusapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.app.videostatusapp.utility.Utility;

/**
 * Base of the app's screens: a toast helper, the toolbar title, and the share that follows a
 * download started with a share action. Downloader sends "com.video.app.my.video.download.complete"
 * once such a file is saved; the screen in front receives it and shares the file.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String ACTION_DOWNLOAD_COMPLETE = "com.video.app.my.video.download.complete";

    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Action 0 is a plain download; any other code names the app to share to.
            int action = intent.getIntExtra("action", 0);
            if (action != 0) {
                Utility.shareVideo(BaseActivity.this, action, intent.getStringExtra("file_id"), intent.getStringExtra("file_name"));
            }
        }
    };

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void setTitleToolBar(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Registered while the screen is visible, also under a dialog screen such as the rating
     * dialog, so only the screen in front shares the file.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(ACTION_DOWNLOAD_COMPLETE);
        // The broadcast comes from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadCompleteReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadCompleteReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        unregisterReceiver(downloadCompleteReceiver);
        super.onStop();
    }
}
