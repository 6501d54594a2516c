/*
 * Shows one video, read from the launch intent or from saved state, as a tappable thumbnail header
 * that plays it, a title, a favorite toggle, download and share buttons, and a horizontal row of
 * related videos fetched from the server. initData binds all of this for the current model, and it
 * runs again when a related item is picked: that swaps the model and empties the list the adapter
 * shares. Every download or share tap goes through downloadFile. It checks storage permission,
 * then either shares an existing file or starts a Downloader task whose progress listener drives
 * the progress bar. The isDownloadActionClicked flag is cleared by a delayed handler and blocks
 * repeat taps for a short window. Orientation changes switch the header between a width/1.78 box
 * and full screen.
 */
package com.app.videostatusapp;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.videostatusapp.adapter.AdapterRelated;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.DatabaseHandler;
import com.app.videostatusapp.utility.Downloader;
import com.app.videostatusapp.utility.OnProgressDownloadInterface;
import com.app.videostatusapp.utility.PrefManager;
import com.app.videostatusapp.utility.Utility;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.myapp.video.apps.videostatus.R;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class VideoPlayerActivity extends BaseActivity {

    /**
     * The same key is used for the launch intent extra and for the saved-instance bundle. Under it
     * is a serialized ModelVideo, not a bare id.
     */
    public static final String EXTRA_MODEL_VIDEO = "video_id";
    private Toolbar toolbar;
    /**
     * This is the video now shown. Every listener reads this field when it fires, so after a
     * related item replaces it they act on the new video.
     */
    private ModelVideo model;
    private View layoutScrollContainer;
    private View layoutHeaderContainer;
    private PrefManager prefManager;
    private ProgressBar progressBarRelated;
    private ImageView imageViewThumbDetails;
    private TextView txtVideoTitleDetails;
    private ImageView imgIsFavUnFavDetails;
    private VideoView video_view;
    private RecyclerView recyclerViewRelated;
    private LinearLayout layoutShare;
    private View imgShareAction;

    private AdapterRelated adapterRelated;
    /**
     * Set to 1 after a portrait sensor reading and 0 after a non-portrait one, starting at 0. The
     * orientation listener only acts when a reading differs from this stored value.
     */
    private int savedOrientation;
    private OrientationEventListener myOrientationEventListener;
    /**
     * This instance is handed to adapterRelated in onCreate, so it is mutated in place and never
     * reassigned. getVideoDetails appends to it and the related-item click clears it.
     */
    private ArrayList<ModelVideo> list = new ArrayList<>();
    private DatabaseHandler db;
    private AdView mAdView;
    private ImageView imgDownloadVideoDetails;
    private ImageView imgPlayIco;
    private View layoutProgress;
    private NumberProgressBar progressBarDownloadNumber;
    private ImageView imgCancelDownload;
    private ImageView imgShareWhatsapp;

    /**
     * This is a debounce flag. A download or share click sets it, and startDownloadActionHandler
     * clears it after 500 or 2000 ms, so taps in between are ignored.
     */
    private boolean isDownloadActionClicked = false;

    /**
     * Returns true below API 23 or when write-storage permission is already granted. Otherwise it
     * starts one of three prompts and returns false. requestCode is the download type, so
     * onRequestPermissionsResult can call downloadFile again with the same type after a grant.
     */
    private boolean checkPermission(final Activity context, final int requestCode) {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // When the system wants a rationale shown, a dialog explains the need and its
                // Grant button asks again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setTitle("Need Storage Permission");
                    alertBuilder.setMessage("This app needs storage permission.");
                    alertBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                        }
                    });
                    alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else if (prefManager.getPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setTitle("Need Storage Permission");
                    alertBuilder.setMessage("This app needs storage permission.");
                    alertBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                            showToast("Go to Permissions to Grant Storage");
                        }
                    });
                    alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    // This is the first request, made without a dialog.
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
                // Each path that does not grant marks the permission as asked before, so later
                // calls with no rationale go to the settings branch.
                prefManager.setPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * type is a code chosen by the tapped button (0 to 6). The same code is passed as the
     * permission request code and to the Downloader and Utility share calls.
     */
    private void downloadFile(final int type) {
        loadads.getInstance().displayInterstitial(this, new loadads.MyCallback() {
            @Override
            public void callbackCall(String rcvdVal) {

            }
        });
        // && stops early, so the app check only runs once permission is held. When permission is
        // missing, the flow resumes from onRequestPermissionsResult.
        if (checkPermission(this, type) && Utility.checkIfAppInstallForAction(this, type)) {

            // If a task for this id is already running, a second one is refused with a toast.
            boolean isDownloadRunning = Downloader.isDownloadRunning(model.getVideoID());
            if (isDownloadRunning) {
                showToast("Please wait until video download");
            } else {
                // The file name is the text after the last '/'. A path ending in /v/clip.mp4 gives
                // clip.mp4, and a path with no '/' gives itself because lastIndexOf returns -1 and
                // the substring starts at 0.
                String fileName = model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1);
                File file = Utility.createFile(model.getVideoID(), fileName);
                if (file != null && file.exists()) {
                    // When the file is already on disk, no download happens and it is shared
                    // directly.
                    Utility.shareVideo(this, type, model.getVideoID(), fileName);
                } else {
                    Utility.postLike(model.getVideoID(), prefManager.getUniqueKey());

                    Utility.showAppRaterOnDownload(this);

                    Downloader.startAction(model, type, db);

                    // The bar is shown at 0 right away. The Downloader start listener registered
                    // in setDownload then attaches progress updates to the new task.
                    layoutProgress.setVisibility(View.VISIBLE);
                    progressBarDownloadNumber.setProgress(0);
                }
            }
        }
    }

    /**
     * Each share icon is budgeted 40dp plus 16dp, converted separately to pixels. At a density
     * where those are 120px and 48px, 5 icons need 5 × 168 = 840px.
     */
    private int getLayoutWidth(int childCount) {
        return Utility.convertDpToPixel(40, getApplicationContext()) * childCount + Utility.convertDpToPixel(16, getApplicationContext()) * childCount;
    }

    /**
     * Posts the user key and video id and expects a base64-encoded body that decodes to JSON.
     * Items in its "related" array are appended to list. The list is never cleared here, so the
     * caller must empty it first.
     */
    private void getVideoDetails() {
        progressBarRelated.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("UniqueKey", prefManager.getUniqueKey());
        params.put("VideoID", model.getVideoID());
        Utility.post("getVideoById/1", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                showToast("Failed To load Related videos.");
            }

            @Override
            public void onFinish() {
                // onFinish runs after either onSuccess or onFailure. Hiding the spinner and
                // notifying the adapter here refreshes the row once per request, whatever the
                // outcome.
                super.onFinish();
                progressBarRelated.setVisibility(View.GONE);
                adapterRelated.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(Utility.getJsonStringFromBase64(responseString));
                    // org.json's getString turns a boolean into text, so the flag works whether
                    // the server sends true or "true".
                    boolean success = jsonObject.getString("success").equals("true");
                    if (success) {
                        ArrayList<ModelVideo> videos = Utility.parseVideos(jsonObject.getJSONArray("related"), getApplicationContext());
                        list.addAll(videos);
                    } else {
                        showToast(jsonObject.getString("message"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showToast("Failed To load Related videos.");
                }

            }
        });
    }

    /**
     * Binds every view to the current model and resets the header to its thumbnail state. It is
     * called from onCreate and again on each related-item switch, so each call re-registers the
     * same listeners on the same views.
     */
    private void initData() {

        video_view.setVisibility(View.INVISIBLE);
        imageViewThumbDetails.setVisibility(View.VISIBLE);
        imgPlayIco.setVisibility(View.VISIBLE);
        layoutProgress.setVisibility(View.GONE);
        progressBarDownloadNumber.setMax(100);
        progressBarDownloadNumber.setProgress(0);
        adapterRelated.notifyDataSetChanged();

        // The favorite state is just whether the database holds a row for this id. The toggle in
        // setFavUnFavView adds and deletes the same row.
        model.setFav(db.checkIsDownload(model.getVideoID()));
        txtVideoTitleDetails.setText(model.getTitle());

        setHeaderImage();
        setFavUnFavView();
        setDownload();
        setAction();
        // Trimming is posted to the view's queue so it runs after initData returns. It uses the
        // row's child count at that moment, which already reflects trims from earlier runs.
        layoutShare.post(new Runnable() {
            @Override
            public void run() {
                manageShareView(layoutShare.getChildCount());
            }
        });
        // If this video is still downloading, for example after switching away and back, the
        // progress bar is shown again. setDownload has already reattached the progress listener.
        if (Downloader.isDownloadRunning(model.getVideoID())) {
            layoutProgress.setVisibility(View.VISIBLE);
        }

        getVideoDetails();

        // Selecting a related item with a different, non-null id stops playback, makes that item
        // the model and rebuilds the screen. Picking the current video does nothing, and any
        // exception, such as a stale position, is only logged.
        adapterRelated.setOnClickListenerItem(new AdapterRelated.OnClickListenerItem() {
            @Override
            public void onClickedItem(int position) {
                try {
                    ModelVideo tempModel = list.get(position);
                    if (tempModel != null && tempModel.getVideoID() != null && !tempModel.getVideoID().equals(model.getVideoID())) {
                        if(video_view.isPlaying()){
                            video_view.pause();
                        }
                        video_view.reset();
                        model = tempModel;
                        // getVideoDetails appends, so without this the new video's related row
                        // would also keep the old items.
                        list.clear();
                        initData();
                        loadads.getInstance().displayInterstitial(VideoPlayerActivity.this, new loadads.MyCallback() {
                            @Override
                            public void callbackCall(String rcvdVal) {

                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the heart icon from model.isFav and binds a toggle. Removing deletes the database row.
     * Adding checks the database first and only inserts when no row exists, so a stale in-memory
     * flag cannot create a duplicate.
     */
    private void setFavUnFavView() {
        imgIsFavUnFavDetails.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(VideoPlayerActivity.this));
        if (model.isFav()) {
            imgIsFavUnFavDetails.setImageResource(R.drawable.ic_fave_active);
        } else {
            imgIsFavUnFavDetails.setImageResource(R.drawable.ic_fave);
        }
        imgIsFavUnFavDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadads.getInstance().displayInterstitial(VideoPlayerActivity.this, new loadads.MyCallback() {
                    @Override
                    public void callbackCall(String rcvdVal) {

                    }
                });
                if (model.isFav()) {
                    model.setFav(false);
                    imgIsFavUnFavDetails.setImageResource(R.drawable.ic_fave);
                    db.deleteDownload(model.getVideoID());
                    showToast("Removed from favorites");
                } else {

                    boolean isDownload = db.checkIsDownload(model.getVideoID());
                    if (!isDownload) {
                        model.setFav(true);
                        imgIsFavUnFavDetails.setImageResource(R.drawable.ic_fave_active);
                        db.addToDownload(model);
                        Utility.showAppRaterIfNeeded(getApplicationContext());
                        showToast("Added to favorites");
                    }

                }
            }
        });


    }

    /**
     * The download icon shows complete only when the target file exists. This method also binds
     * the download (type 0), share (type 1) and cancel buttons. It is called again after a finish
     * or a cancel to refresh the icon, which also replaces these listeners.
     */
    private void setDownload() {
        String fileName = model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1);
        File file = Utility.createFile(model.getVideoID(), fileName);
        if (file != null && file.exists()) {
            imgDownloadVideoDetails.setImageResource(R.drawable.ic_download_complete);
        } else {
            imgDownloadVideoDetails.setImageResource(R.drawable.ic_download_1);
        }
        imgDownloadVideoDetails.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(VideoPlayerActivity.this));
        imgDownloadVideoDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isDownloadActionClicked) {
                    isDownloadActionClicked = true;
                    downloadFile(0);
                    // The plain download keeps the debounce flag for 500 ms, and the share paths
                    // keep it for 2000 ms.
                    startDownloadActionHandler(500);
                }
            }
        });


        imgShareWhatsapp.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(VideoPlayerActivity.this));
        imgShareWhatsapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isDownloadActionClicked) {
                    isDownloadActionClicked = true;
                    downloadFile(1);
                    startDownloadActionHandler(2000);
                }
            }
        });

        imgCancelDownload.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(VideoPlayerActivity.this));
        imgCancelDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean isDownloadRunning = Downloader.isDownloadRunning(model.getVideoID());
                if (isDownloadRunning) {
                    // After cancelling, the partly written file is deleted. Otherwise setDownload
                    // and downloadFile would see it exists and treat it as a finished download.
                    Downloader.cancelTask(model.getVideoID());
                    layoutProgress.setVisibility(View.GONE);
                    progressBarDownloadNumber.setProgress(0);

                    String fileName = model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1);
                    File file = Utility.createFile(model.getVideoID(), fileName);
                    if (file != null && file.exists()) {
                        file.delete();
                    }

                    setDownload();

                }
            }
        });

        // When any download starts, initProgressDownload attaches the progress listener to the new
        // task if it is this video's. The direct call after this covers a task already running
        // when the screen binds.
        Downloader.setOnDownloadingStartListener(new Downloader.OnDownloadingStartListener() {
            @Override
            public void onDownloadStart(ModelVideo mVideo) {
                initProgressDownload();
            }
        });
        initProgressDownload();
    }

    /**
     * Binds six share targets with type codes 6, 1, 2, 3, 5 and 4. All share the debounce flag and
     * a 2000 ms window. An exception, such as from an id missing in the layout, skips every
     * listener after the failing one.
     */
    private void setAction() {
        try {
            imgShareAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(6);
                        startDownloadActionHandler(2000);
                    }
                }
            });

            findViewById(R.id.imgWhtasAppAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(1);
                        startDownloadActionHandler(2000);
                    }
                }
            });
            findViewById(R.id.imgInstragramAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(2);
                        startDownloadActionHandler(2000);
                    }
                }
            });
            findViewById(R.id.imgFacebookAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(3);
                        startDownloadActionHandler(2000);
                    }
                }
            });
            findViewById(R.id.imgMessengerAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(5);
                        startDownloadActionHandler(2000);
                    }
                }
            });
            findViewById(R.id.imgHikeAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(4);
                        startDownloadActionHandler(2000);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing unless the Downloader's task map holds this video's id. onFinish hides the bar
     * and calls setDownload so the icon turns to complete.
     */
    private void initProgressDownload() {
        if (Downloader.getDownloadingTasksMap() != null && Downloader.getDownloadingTasksMap().size() > 0 && Downloader.getDownloadingTasksMap().containsKey(model.getVideoID())) {
            layoutProgress.setVisibility(View.VISIBLE);
            Downloader.getDownloadingTask(model.getVideoID()).setOnProgressDownloadInterface(new OnProgressDownloadInterface() {
                @Override
                public void onFinish() {
                    layoutProgress.setVisibility(View.GONE);
                    setDownload();
                }

                @Override
                public void onProgress(int progress) {
                    // Updates are ignored while the bar is hidden, so progress from a task the
                    // user just cancelled does not redraw it.
                    if (layoutProgress.getVisibility() == View.VISIBLE) {
                        progressBarDownloadNumber.setProgress(progress);
                    }
                }
            });
        }
    }

    /**
     * The listener puts a delivered AdView into the container and keeps it in mAdView so onPause
     * and onResume can forward to it. The container is emptied first so repeated deliveries do not
     * stack views, and a null view leaves the container unchanged.
     */
    private void loadAds() {
        final FrameLayout adsContainer = (FrameLayout) findViewById(R.id.layoutAdsContainer);
        Utility.setOnAdsLoadedListener(new Utility.OnAdsLoadedListener() {
            @Override
            public void onLoadedAds(AdView view) {
                mAdView = view;
                if (mAdView != null) {
                    adsContainer.removeAllViews();
                    adsContainer.setVisibility(View.VISIBLE);
                    adsContainer.addView(mAdView);
                }
            }
        });

        Utility.loadAds(this);
    }

    /**
     * Trims the share row until the icon budget fits the screen width minus 16dp. Each pass
     * removes the second-to-last child, which keeps the last one, then recurses with one fewer. On
     * a 1080px screen where 16dp is 48px the space is 1032px: 7 icons need 1176px, so one goes,
     * and 6 need 1008px, which fits.
     */
    private void manageShareView(int childCount) {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int screenWidth = (point.x - Utility.convertDpToPixel(16, getApplicationContext()));
        int layoutWidth = getLayoutWidth(childCount);
        Log.d("key", "Screen : " + screenWidth + "   Layout : " + layoutWidth);
        if (layoutWidth > screenWidth) {
            layoutShare.removeViewAt(layoutShare.getChildCount() - 2);
            manageShareView(childCount - 1);
        } else {
            Log.d("key", "complete");
        }
    }


    /**
     * Header height is screen width divided by 1.78, about 16:9. A 1080px-wide screen gives 606px
     * after the cast truncates 606.7. The height is changed in the header's existing params
     * object, and Picasso's fit sizes the image to the view while a placeholder shows.
     */
    private void setHeaderImage() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) layoutHeaderContainer.getLayoutParams());
        params.height = (int) (displaymetrics.widthPixels / 1.78);
        Picasso.with(getApplicationContext()).load(model.getThumbImage()).fit().placeholder(R.drawable.placeholder).into(imageViewThumbDetails);
    }

    /**
     * The Handler uses the calling thread's looper, here the main thread, so the flag is cleared
     * on the same thread the click handlers read it.
     */
    private void startDownloadActionHandler(int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isDownloadActionClicked = false;
            }
        }, time);
    }

    @Override
    public void onBackPressed() {
        // Back in landscape forces portrait instead of leaving, and a second back in portrait
        // leaves. The orientation listener later changes the request to USER so rotation works
        // again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This runs only when the activity is not recreated on rotation. Portrait shows the toolbar,
     * drops full screen and restores the width/1.78 header height. Landscape hides the toolbar,
     * goes full screen and makes the header fill the window.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("myOri", "" + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) layoutHeaderContainer.getLayoutParams());
            params.height = (int) (displaymetrics.widthPixels / 1.78);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) layoutHeaderContainer.getLayoutParams());
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * The saved bundle is read before the intent so a recreated activity keeps a video picked from
     * the related row. With no model, the activity finishes before any view is assigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_video);
        if (savedInstanceState != null) {
            model = (ModelVideo) savedInstanceState.getSerializable(VideoPlayerActivity.EXTRA_MODEL_VIDEO);
        } else {
            model = (ModelVideo) getIntent().getSerializableExtra(VideoPlayerActivity.EXTRA_MODEL_VIDEO);
        }
        if (model == null) {
            finish();
            return;
        }
        Log.d("myVid", model.toString());

        loadAds();
        toolbar = (Toolbar) findViewById(R.id.toolbar_video_details);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefManager = new PrefManager(this);
        db = new DatabaseHandler(this);

        layoutHeaderContainer = findViewById(R.id.layoutHeaderContainer);
        layoutScrollContainer = findViewById(R.id.layoutScrollContainer);
        layoutShare = (LinearLayout) findViewById(R.id.layoutShare);
        recyclerViewRelated = (RecyclerView) findViewById(R.id.recyclerViewRelated);
        imageViewThumbDetails = (ImageView) findViewById(R.id.imageViewThumbDetails);
        video_view = (VideoView) findViewById(R.id.video_view);
        imgPlayIco = (ImageView) findViewById(R.id.imgPlayIco);
        txtVideoTitleDetails = (TextView) findViewById(R.id.txtVideoTitleDetails);
        imgIsFavUnFavDetails = (ImageView) findViewById(R.id.imgIsFavUnFavDetails);
        progressBarRelated = (ProgressBar) findViewById(R.id.progressBarRelated);
        imgDownloadVideoDetails = (ImageView) findViewById(R.id.imgDownloadVideoDetails);
        imgShareWhatsapp = (ImageView) findViewById(R.id.imgShareWhatsapp);
        layoutProgress = findViewById(R.id.layoutProgress);
        progressBarDownloadNumber = (NumberProgressBar) findViewById(R.id.progressBarDownloadNumber);
        imgCancelDownload = (ImageView) findViewById(R.id.imgCancelDownload);
        imgShareAction = findViewById(R.id.imgShareAction);

        // The adapter wraps the list instance, and the row scrolls horizontally.
        adapterRelated = new AdapterRelated(this, list);
        recyclerViewRelated.setAdapter(adapterRelated);
        recyclerViewRelated.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // initData must run after every view field and the adapter are set, since it uses all of
        // them.
        initData();

        // Only logs, in dp, how much of the screen height lies below the scroll container's top
        // edge.
        layoutScrollContainer.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int[] out = new int[2];
                layoutScrollContainer.getLocationOnScreen(out);
                Log.d("myDp", "" + Utility.convertPixelsToDp(displaymetrics.heightPixels - out[1], getApplicationContext()));
            }
        });

        // A playback error returns to the thumbnail state, so the user can tap to try again.
        video_view.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Failed to play video", Toast.LENGTH_SHORT).show();
                imageViewThumbDetails.setVisibility(View.VISIBLE);
                imgPlayIco.setVisibility(View.VISIBLE);
                video_view.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        video_view.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                imageViewThumbDetails.setVisibility(View.VISIBLE);
                imgPlayIco.setVisibility(View.VISIBLE);
                video_view.setVisibility(View.INVISIBLE);
            }
        });

        // handle rotation
        myOrientationEventListener = new OrientationEventListener(getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {

                // determine our orientation based on sensor response
                boolean lastOrientationCorrect = isPortrait(orientation);

                if (!lastOrientationCorrect && savedOrientation == 1) {
                    savedOrientation = 0;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                } else if (lastOrientationCorrect && savedOrientation == 0) {
                    savedOrientation = 1;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
        };

        // The listener is only enabled when a sensor is present, and onDestroy disables it.
        if (myOrientationEventListener.canDetectOrientation()) {
            try {
                myOrientationEventListener.enable();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        // Tapping the thumbnail resets the player and plays the video. A downloaded file is used
        // when it exists and is longer than 0 bytes, so an empty file is skipped for the remote
        // path.
        findViewById(R.id.imageViewThumbDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(video_view.isPlaying()){
                    video_view.pause();
                }

                video_view.reset();

                imageViewThumbDetails.setVisibility(View.GONE);
                imgPlayIco.setVisibility(View.GONE);
                video_view.setVisibility(View.VISIBLE);

                String fileName = model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1);
                File file = Utility.createFile(model.getVideoID(), fileName);
                Uri url = null;
                if (file != null && file.exists() && file.length() > 0) {
                    url = Uri.fromFile(file);
                } else {
                    String path = model.getVideoPath();
                    try {
                        String head = model.getVideoPath().substring(0, model.getVideoPath().lastIndexOf("/"));
                        String tail = model.getVideoPath().substring(model.getVideoPath().lastIndexOf("/") + 1);

                        // Only the file name is encoded, so the slashes in the path stay.
                        // URLEncoder gives "+" for a space, which a path reads as a plus, so it
                        // becomes "%20": "my clip.mp4" becomes "my%20clip.mp4".
                        path = head + "/" + URLEncoder.encode(tail, "UTF-8").replace("+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    url = Uri.parse(path);
                    Log.d("myVideoPathDecoded", path);
                }

                // Playback starts in onPrepared because the player cannot start before the source
                // is prepared.
                video_view.setVideoURI(url);
                video_view.setMeasureBasedOnAspectRatioEnabled(true);
                video_view.setScaleType(ScaleType.FIT_CENTER);
                video_view.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        video_view.start();
                    }
                });
            }
        });
    }

    /**
     * The null checks cover the early finish in onCreate, where no views or listener were ever
     * assigned.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (video_view != null) {
            video_view.release();
        }
        if (myOrientationEventListener != null) {
            myOrientationEventListener.disable();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button reuses onBackPressed, so in landscape it also returns to portrait
                // first.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onResume resumes only the ad, so the video stays paused until the user taps the thumbnail
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
        if (video_view != null && video_view.isPlaying()) {
            video_view.pause();
        }
    }

    /**
     * The request code is the download type that checkPermission passed through. When permission
     * is now held, the same action is retried, and the state is read with checkSelfPermission
     * rather than from grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            downloadFile(requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This is stored under the key onCreate reads back, so a recreated activity reopens the
        // same video.
        outState.putSerializable(VideoPlayerActivity.EXTRA_MODEL_VIDEO, model);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * 30 and 320 count as portrait and 90 does not. The sensor's unknown value, -1, is below 45
     * and also counts as portrait.
     */
    private boolean isPortrait(int orientation) {
        return (orientation < 45 || orientation > 315);
    }

}
