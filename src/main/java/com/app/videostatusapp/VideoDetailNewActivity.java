/*
 * Shows the details screen for one video: a thumbnail header that turns into an inline player, the
 * title, views, duration and size, a favourite toggle, download and share buttons, and a
 * horizontal row of related videos fetched from the server. The video arrives as a serialized
 * ModelVideo from the intent or saved state. initData binds it to the views, and it runs again
 * with a new model when a related item is tapped. Download and share taps go through downloadFile,
 * which checks the storage permission and then either shares an existing local file or hands the
 * video to Downloader, whose progress callbacks drive the progress bar. Taps also reload the
 * banner ad, request interstitials through loadads, and report download or share events to a
 * statistics endpoint.
 */
package com.app.videostatusapp;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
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
import com.app.videostatusapp.api.APIClient;
import com.app.videostatusapp.api.APIInterface;
import com.app.videostatusapp.api.Base64;
import com.app.videostatusapp.api.URLPath;
import com.app.videostatusapp.model.Home;
import com.app.videostatusapp.model.ModelVideo;
import com.app.videostatusapp.utility.DatabaseHandler;
import com.app.videostatusapp.utility.Downloader;
import com.app.videostatusapp.utility.OnProgressDownloadInterface;
import com.app.videostatusapp.utility.PaddingItemDecoration;
import com.app.videostatusapp.utility.PrefManager;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.app.videostatusapp.utility.Utility;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.myapp.video.apps.videostatus.R;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every click handler reads the model field at tap time, not when it was created, so replacing
 * model in the related-item click also retargets handlers that are already bound.
 */
public class VideoDetailNewActivity extends BaseActivity {
    /**
     * Key for the serialized ModelVideo, used both for the launching intent extra and for the
     * saved instance state.
     */
    public static final String EXTRA_MODEL_VIDEO = "video_id";
    /**
     * Static, so all instances in the process share it. onCreate flips it each time and requests
     * an interstitial only on the true-to-false flip. Opening the screen three times therefore
     * shows an ad on the second opening only.
     */
    public static boolean b_latest;
    public String TAG = VideoDetailNewActivity.class.getSimpleName();
    NestedScrollView nestedScrollView;
    /**
     * -1 means no permission result has arrived yet, so checkPermission asks the system.
     * onRequestPermissionsResult overwrites it with the current check, and because
     * PERMISSION_DENIED is also -1, a denial leaves it at -1 and the next tap asks again.
     */
    int permissionStatus = -1;
    /**
     * Action code kept across the permission dialog, so the same download (0) or share (1 or 6)
     * can be retried once access arrives.
     */
    private int permissionActionCode;
    private AdapterRelated adapterRelated;
    private SharedPrefreanceStatus sharedPrefreanceStatus;
    private Toolbar toolbar;
    private VideoView video_view;
    private ProgressBar progressBarRelated;
    private PrefManager prefManager;
    private DatabaseHandler db;
    private NumberProgressBar progressBarDownloadNumber;
    private TextView txtVideoSize;
    private View layoutProgress;
    private FrameLayout frm_title;
    /**
     * Set to 1 by the orientation listener after it sees portrait and to 0 after landscape; it
     * starts at 0.
     */
    private int savedOrientation;
    /**
     * Debounce flag for download and share taps. A tap sets it, and startDownloadActionHandler
     * clears it after 500 ms for download or 2000 ms for shares, so repeated taps inside that
     * window are ignored.
     */
    private boolean isDownloadActionClicked = false;
    private TextView txtVideoTitleDetails, txt_favourites, txt_duration, txt_viewscount;
    private ImageView imgIsFavUnFavDetails;
    private View layoutHeaderDetails;
    private ImageView imgPlayIco, img_download;
    private APIInterface apiInterface;
    private View imgShareAction;
    private LinearLayout imgShareWhatsapp, imgDownloadVideoDetails, lin_favourite, lin_recyclerview, lin_share;
    private ImageView imgCancelDownload;
    private ModelVideo model;
    private TextView txt_related;
    private ImageView imageViewThumbDetails;
    /**
     * Backing data for the related row, passed to AdapterRelated at creation. getVideoDetails
     * appends to it, the related-item click indexes into it by position, and it is cleared before
     * switching videos so results do not pile up.
     */
    private ArrayList<ModelVideo> list = new ArrayList<>();
    private RecyclerView recyclerViewRelated;
    /**
     * True while an updateStatistics request is in flight; updateStatics drops new reports until a
     * response or failure clears it.
     */
    private boolean isCallRuning = false;
    private AdView mAdView;
    /**
     * True when this video's file already exists locally. setDownload sets it, and it makes the
     * download button act as a play button.
     */
    private boolean isPlay = false;

    /**
     * Restores the video from saved state first, so a recreated screen keeps a video picked from
     * the related list, and falls back to the intent extra. It finishes without building views
     * when neither holds a model. It then binds the views, sets up the horizontal related list and
     * calls initData last, because initData touches most of these views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_detail_new);
        if (b_latest == false) {
            b_latest = true;
        } else {
            b_latest = false;
            loadads.getInstance().displayInterstitial(VideoDetailNewActivity.this, new loadads.MyCallback() {
                @Override
                public void callbackCall(String result) {

                }
            });
        }
        Utility.showAlertsIfNeed(this, getApplicationContext());
        // Retrofit client used only for the statistics call; the related-videos request goes
        // through Utility.post instead.
        apiInterface = APIClient.getClient("http://api.example/api2/").create(APIInterface.class);
        if (savedInstanceState != null) {
            model = (ModelVideo) savedInstanceState.getSerializable(EXTRA_MODEL_VIDEO);
        } else {
            model = (ModelVideo) getIntent().getSerializableExtra(EXTRA_MODEL_VIDEO);
        }
        // Returning here, before any findViewById, leaves video_view null, which is why onDestroy
        // checks it.
        if (model == null) {
            finish();
            return;
        }
        mAdView = (AdView) findViewById(R.id.adView);
        toolbar = (Toolbar) findViewById(R.id.toolbar_video_details);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPrefreanceStatus = new SharedPrefreanceStatus(getApplicationContext());
        prefManager = new PrefManager(this);
        db = new DatabaseHandler(this);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedscrollview);
        recyclerViewRelated = (RecyclerView) findViewById(R.id.recyclerViewRelated);
        recyclerViewRelated.setHasFixedSize(true);
        recyclerViewRelated.setNestedScrollingEnabled(false);
        imageViewThumbDetails = (ImageView) findViewById(R.id.imageViewThumbDetails);
        layoutHeaderDetails = findViewById(R.id.layoutHeaderDetails);
        video_view = (VideoView) findViewById(R.id.video_view);
        imgPlayIco = (ImageView) findViewById(R.id.imgPlayIco);
        txtVideoTitleDetails = (TextView) findViewById(R.id.txtVideoTitleDetails);
        txtVideoTitleDetails.setSelected(true);
        txt_favourites = (TextView) findViewById(R.id.txt_favourites);
        txt_duration = (TextView) findViewById(R.id.txt_duration);
        txt_viewscount = (TextView) findViewById(R.id.txt_views);
        txtVideoSize = (TextView) findViewById(R.id.txtVideoSize);
        imgIsFavUnFavDetails = (ImageView) findViewById(R.id.imgIsFavUnFavDetails);
        progressBarRelated = (ProgressBar) findViewById(R.id.progressBarRelated);
        imgDownloadVideoDetails = (LinearLayout) findViewById(R.id.imgDownloadVideoDetails);
        lin_favourite = (LinearLayout) findViewById(R.id.lin_favourite);
        imgShareWhatsapp = (LinearLayout) findViewById(R.id.imgShareWhatsapp);
        layoutProgress = findViewById(R.id.layoutProgress);
        progressBarDownloadNumber = (NumberProgressBar) findViewById(R.id.progressBarDownloadNumber);
        imgCancelDownload = (ImageView) findViewById(R.id.imgCancelDownload);
        imgShareAction = findViewById(R.id.imgShareAction);
        adapterRelated = new AdapterRelated(this, list);
        recyclerViewRelated.setAdapter(adapterRelated);
        recyclerViewRelated.setLayoutManager(new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false));
        recyclerViewRelated.addItemDecoration(new PaddingItemDecoration(this));
        getResources().getDimensionPixelOffset(R.dimen._6dp);
        img_download = (ImageView) findViewById(R.id.img_download);
        txt_related = (TextView) findViewById(R.id.txt_related);
        lin_recyclerview = (LinearLayout) findViewById(R.id.lin_recyclerview);
        lin_share = (LinearLayout) findViewById(R.id.lin_share);
        frm_title = (FrameLayout) findViewById(R.id.frm_title);
        // The up arrow goes through onBackPressed, so in landscape it first returns to portrait
        // instead of closing the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initData();
    }

    /**
     * Returns true only when the storage permission is already held. Otherwise it either starts
     * the system request and returns false, so the caller stops and waits for
     * onRequestPermissionsResult, or retries downloadFile when a result has already been recorded.
     */
    private boolean checkPermission(Activity activity, int actionCode) {
        /**First checking if the android version is greater than M, if not then simply return true as already permission is granted with android manifest*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            /**If the permission is not granted and no result was received yet, request the permission.
             * Else retry the action directly*/

            if (permissionStatus == -1) {
                // Saved so onRequestPermissionsResult can repeat this exact action once access is
                // granted.
                permissionActionCode = actionCode;
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            } else {
                downloadFile(actionCode);
            }
            return false;
        }
        /**Already permission is granted
         * Proceed with the operation*/
        return true;
    }

    /**
     * Shared entry for download (0), WhatsApp share (1) and share-to-all (6). After the permission
     * check and Utility.checkIfAppInstallForAction pass, a video that is already downloading only
     * gets a toast. A finished local copy is shared straight away with actionCode. Otherwise the
     * video is queued in Downloader and the progress bar is shown from 0.
     */
    private void downloadFile(int actionCode) {
        loadads.getInstance().displayInterstitial(VideoDetailNewActivity.this, new loadads.MyCallback() {
            @Override
            public void callbackCall(String result) {

            }
        });
        if (checkPermission(this, actionCode) && Utility.checkIfAppInstallForAction(this, actionCode)) {
            if (Downloader.isDownloadRunning(model.getVideoID())) {
                showToast("Please wait until video download");
                return;
            }
            Log.e(TAG, "Orinal path = " + model.getVideoPath() + "  ");
            // The file name is the last path segment, e.g. ".../videos/clip.mp4" gives "clip.mp4".
            // With no slash, lastIndexOf returns -1, so substring(0) keeps the whole path.
            String videonamee = model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1);
            Log.e(TAG, "Orignal name = " + model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1) + " converted " + videonamee + " downloadFile()");
            // The same createFile(videoID, name) call is used in setDownload, the play button and
            // the cancel button to find this video's local file.
            File file = Utility.createFile(model.getVideoID(), videonamee);
            if (file != null && file.exists()) {
                Utility.shareVideo(this, actionCode, model.getVideoID(), videonamee);
            } else {
                Utility.showAppRaterOnDownload(this);
                // A new download starts only while fewer than two tasks are running; with two
                // running, the user gets the limit toast and nothing is queued.
                if (Downloader.listRunningTask.isEmpty() || Downloader.listRunningTask.size() < 2) {
                    Downloader.startAction(model, actionCode, db);
                    layoutProgress.setVisibility(View.VISIBLE);
                    progressBarDownloadNumber.setProgress(0);
                } else {
                    Toast.makeText(getApplicationContext(), "Maximum 2 files can be downloaded at a time.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fetches related videos for the current model. It posts VideoID with a fresh salt and its
     * sign, decodes the Base64 response into JSON and, when "success" is "true", appends the
     * "related" array to list.
     */
    private void getVideoDetails() {
        String salt = URLPath.salt();
        String sign = URLPath.pass("videostatus" + salt);
        progressBarRelated.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("VideoID", model.getVideoID());
        params.put("sign", sign);
        params.put("salt", salt);
        Utility.post("getVideoById/1", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                showToast("Failed To load Related videos.");
            }

            // Runs after either callback, so the spinner is hidden and the adapter refreshed on
            // success and failure alike. The "related" label shows only when the list has items.
            @Override
            public void onFinish() {
                super.onFinish();
                progressBarRelated.setVisibility(View.GONE);
                adapterRelated.notifyDataSetChanged();
                if (list != null && list.size() > 0) {
                    txt_related.setVisibility(View.VISIBLE);
                } else {
                    txt_related.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(Utility.getJsonStringFromBase64(responseString));
                    Log.e("VideoDetailRelated", jsonObject + " --");
                    if (jsonObject.getString("success").equals("true")) {
                        list.addAll(Utility.parseRelatedVideos(jsonObject.getJSONArray("related")));
                    } else {
                        showToast(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Failed To load Related videos.");
                }
            }
        });
    }

    /**
     * Request code shared by checkPermission and onRequestPermissionsResult to recognise this
     * screen's storage request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Resets the screen for the current model and runs again whenever a related video is picked.
     * The player is hidden behind the thumbnail and play icon, the text fields are filled, and the
     * download, favourite and share handlers are rebound. Related videos are requested last. A
     * blank duration or a size of 0 hides its view rather than showing an empty value.
     */
    private void initData() {
        video_view.setVisibility(View.INVISIBLE);
        imageViewThumbDetails.setVisibility(View.VISIBLE);
        imgPlayIco.setVisibility(View.VISIBLE);
        txtVideoTitleDetails.setText(model.getTitle());
        layoutProgress.setVisibility(View.GONE);
        progressBarDownloadNumber.setMax(100);
        progressBarDownloadNumber.setProgress(0);
        adapterRelated.notifyDataSetChanged();
        model.setFav(db.checkIsDownload(model.getVideoID()));
        txtVideoTitleDetails.setText(model.getTitle());
        if (model.getmVideoViews() != null && !model.getmVideoViews().equals("")) {
            txt_viewscount.setText(model.getmVideoViews() + " Views");
        }
        if (model.getmVideoDuration() != null && !model.getmVideoDuration().equals("")) {
            txt_duration.setText(model.getmVideoDuration() + "");
            txt_duration.setVisibility(View.VISIBLE);
        } else {
            txt_duration.setVisibility(View.GONE);
        }
        // Size is formatted by readableFileSize, e.g. 1536 becomes "1.5 kB".
        if (model.getFileSize() != 0) {
            txtVideoSize.setVisibility(View.VISIBLE);
            txtVideoSize.setText(readableFileSize(model.getFileSize()));
        } else {
            txtVideoSize.setVisibility(View.GONE);
        }



        setHeaderImage();
        setFavUnFavView();
        setDownload();
        setAction();

        // Shows the progress again when returning to a video whose download is still running,
        // because layoutProgress was hidden above.
        if (Downloader.isDownloadRunning(model.getVideoID())) {
            layoutProgress.setVisibility(View.VISIBLE);
        }
        getVideoDetails();
        // Records the video in the watch history each time it is shown.
        db.addToWatch(model);
        adapterRelated.setOnClickListenerItem(new AdapterRelated.OnClickListenerItem() {
            @Override
            public void onClickedItem(int pos) {
                try {
                    loadads.getInstance().displayInterstitial(VideoDetailNewActivity.this, new loadads.MyCallback() {
                        @Override
                        public void callbackCall(String result) {

                        }
                    });
                    Utility.showAlertsIfNeed(VideoDetailNewActivity.this, getApplicationContext());
                    loadAds();
                    // The item is read and added to history before the ID check, so tapping the
                    // video already on screen only reloads ads and history.
                    ModelVideo videoItemModel = list.get(pos);
                    db.addToWatch(videoItemModel);
                    // Switching happens only for a non-null, different ID. Playback is stopped and
                    // reset, model is replaced, and list is cleared so the next getVideoDetails
                    // starts empty; initData then rebinds everything to the new video.
                    if (videoItemModel != null && videoItemModel.getVideoID() != null && !videoItemModel.getVideoID().equals(model.getVideoID())) {
                        if (video_view.isPlaying()) {
                            video_view.pause();
                        }
                        video_view.reset();
                        model = videoItemModel;
                        list.clear();
                        initData();
                    }
                } catch (Exception e) {
                    // An out-of-range position or any other failure during the switch is only
                    // logged.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows or hides the share row, related list and title together; passing GONE in landscape
     * leaves only the player area.
     */
    private void visibleControl(int visible) {
        lin_share.setVisibility(visible);
        lin_recyclerview.setVisibility(visible);
        frm_title.setVisibility(visible);


    }

    /**
     * Portrait restores the action bar, clears fullscreen and gives the header a height of width /
     * 1.78, e.g. a 1080 px wide screen gives (int)(1080 / 1.78) = 606 px. Landscape hides the bar,
     * goes fullscreen and lets the header fill the window while the other sections are hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Adjusts the player layout for portrait and landscape
        Log.d("myOri", newConfig.orientation + "");
        video_view.requestFocus();

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            getSupportActionBar().show();

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);


            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutHeaderDetails.getLayoutParams();
            params.height = (int) (displayMetrics.widthPixels / 1.78);

            visibleControl(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutHeaderDetails.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            visibleControl(View.GONE);

        }
    }

    /**
     * Uses the same width / 1.78 height rule as the portrait branch of onConfigurationChanged.
     * Picasso's fit() scales the thumbnail to the ImageView, and the placeholder shows while it
     * loads.
     */
    private void setHeaderImage() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutHeaderDetails.getLayoutParams();
        params.height = (int) (displayMetrics.widthPixels / 1.78);
        Picasso.with(getApplicationContext()).load(model.getThumbImage()).fit().placeholder(R.drawable.placeholder).into(imageViewThumbDetails);
    }

    /**
     * For this screen's request, the grant is re-read with checkSelfPermission rather than taken
     * from grantResults. A denial opens the settings dialog, and a grant retries the saved action.
     * Other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                permissionStatus = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionStatus == PackageManager.PERMISSION_DENIED) {
                    alert();
                } else {
                    downloadFile(permissionActionCode);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Explains the missing storage permission. Grant opens this app's system details page,
     * addressed by a package: URI, where the user can enable storage by hand.
     */
    private void alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Need Storage Permission");
        builder.setMessage("This app needs storage permission.");
        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", VideoDetailNewActivity.this.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                showToast("Go to Permissions to Grant Storage");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Sets the download icon and isPlay from whether the local file exists, then binds the player
     * and button handlers for the current model. It runs again after a cancel and when a download
     * finishes, so the icon flips state and the download button turns into a play button. An
     * exception in the try is logged, and the share, cancel and progress wiring after it still
     * runs.
     */
    private void setDownload() {
        try {
            File file = Utility.createFile(model.getVideoID(), model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));
            if (file != null && file.exists()) {
                img_download.setImageResource(R.drawable.detail_download_complete);
                Uri myUri = Uri.fromFile(file);
                isPlay = true;
                Log.e("PlayVideo", myUri.toString());
            } else {
                img_download.setImageResource(R.drawable.detail_download_btn);
                isPlay = false;
            }

            // Both error and completion put the thumbnail and play icon back over the hidden
            // player, so the next play tap starts from the same state as a fresh screen.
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
            OrientationEventListener myOrientationEventListener = new OrientationEventListener(getApplicationContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    boolean isPortrate = isPortrait(orientation);
                    if (!isPortrate && savedOrientation == 1) {
                        savedOrientation = 0;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    } else if (isPortrate && savedOrientation == 0) {
                        savedOrientation = 1;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                }
            };

            // With a local copy (isPlay), this button plays it through the play icon's handler.
            // Otherwise it starts action 0, locks taps for 500 ms and reports a "download" event.
            imgDownloadVideoDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    loadAds();
                    if (!isDownloadActionClicked) {
                        if (isPlay) {
                            imgPlayIco.performClick();
                        } else {
                            isDownloadActionClicked = true;
                            downloadFile(0);/*Download Action*/
                            startDownloadActionHandler(500);
                            updateStatics("download");
                        }
                    }

                }
            });
            // Stops and resets any current playback before choosing a source, so each tap restarts
            // the video from the beginning.
            imgPlayIco.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    loadAds();
                    if (video_view.isPlaying()) {
                        video_view.pause();
                    }
                    video_view.reset();
                    imageViewThumbDetails.setVisibility(View.GONE);
                    imgPlayIco.setVisibility(View.GONE);
                    video_view.setVisibility(View.VISIBLE);
                    File file = Utility.createFile(model.getVideoID(), model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));
                    Uri uri = null;


                    // A local copy is used only when it is non-empty and storage permission is
                    // held; otherwise the remote path is streamed with only its last segment
                    // URL-encoded, so ".../a/my clip.mp4" becomes ".../a/my%20clip.mp4" while the
                    // directory part stays as it is.
                    if (file != null && file.exists() && file.length() > 0) {
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            uri = Uri.fromFile(file);
                        } else {
                            String videoPathEncoded;
                            try {
                                videoPathEncoded = model.getVideoPath().substring(0, model.getVideoPath().lastIndexOf("/")) + "/" + URLEncoder.encode(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1), "UTF-8").replace("+", "%20");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                videoPathEncoded = model.getVideoPath();
                            }
                            uri = Uri.parse(videoPathEncoded);
                            Log.d("myVideoPathDecoded", videoPathEncoded);
                        }
                    } else {
                        String videoPathEncoded;
                        try {
                            videoPathEncoded = model.getVideoPath().substring(0, model.getVideoPath().lastIndexOf("/")) + "/" + URLEncoder.encode(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1), "UTF-8").replace("+", "%20");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            videoPathEncoded = model.getVideoPath();
                        }
                        uri = Uri.parse(videoPathEncoded);
                        Log.d("myVideoPathDecoded", videoPathEncoded);
                    }
                    Log.d("myVideoPathDecoded", uri.toString() + "");
                    video_view.setVideoURI(uri);

                    // The view is sized to the video's aspect ratio without extra scaling, and
                    // playback starts only once the player reports it is prepared.
                    video_view.setMeasureBasedOnAspectRatioEnabled(true);
                    video_view.setScaleType(ScaleType.NONE);
                    video_view.setOnPreparedListener(new OnPreparedListener() {
                        @Override
                        public void onPrepared() {
                            video_view.start();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error ", "setting download = " + e.getMessage());
        }
        // WhatsApp share uses action 1 with a 2000 ms lock. If the file is not local yet,
        // downloadFile downloads it instead of sharing on this tap.
        imgShareWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                loadAds();
                if (!isDownloadActionClicked) {
                    isDownloadActionClicked = true;
                    downloadFile(1);/*Share Action*/
                    startDownloadActionHandler(2000);
                    updateStatics("share");
                }
            }
        });
        imgCancelDownload.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));
        // Acts only while this video is downloading. The task is cancelled and the partial file
        // deleted, because setDownload treats any existing file as complete; setDownload then
        // resets the icon.
        imgCancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                loadAds();
                if (Downloader.isDownloadRunning(model.getVideoID())) {
                    Downloader.cancelTask(model.getVideoID());
                    layoutProgress.setVisibility(View.GONE);
                    progressBarDownloadNumber.setProgress(0);
                    File file = Utility.createFile(model.getVideoID(), model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    setDownload();
                }
            }
        });
        // When Downloader reports a started download, initProgressDownload attaches to it only if
        // it belongs to the video on screen.
        Downloader.setOnDownloadingStartListener(new Downloader.OnDownloadingStartListener() {
            @Override
            public void onDownloadStart(ModelVideo modelVideo) {
                initProgressDownload();
            }
        });
        // Also attaches right away, for a download that was already running when this screen
        // opened.
        initProgressDownload();
    }

    /**
     * Hooks the running task for this video, if there is one, to the progress views. Progress
     * values reach the bar only while the progress layout is visible. Finishing hides the layout
     * and calls setDownload to switch to the downloaded state.
     */
    private void initProgressDownload() {

        if (Downloader.getDownloadingTasksMap() != null && Downloader.getDownloadingTasksMap().size() > 0 && Downloader.getDownloadingTasksMap().containsKey(model.getVideoID())) {
            layoutProgress.setVisibility(View.VISIBLE);
            Downloader.getDownloadingTask(model.getVideoID()).setOnProgressDownloadInterface(new OnProgressDownloadInterface() {
                @Override
                public void onProgress(int status) {
                    if (layoutProgress.getVisibility() == View.VISIBLE) {
                        progressBarDownloadNumber.setProgress(status);
                    }
                }

                @Override
                public void onFinish() {
                    layoutProgress.setVisibility(View.GONE);
                    setDownload();
                }
            });
        }
    }

    /**
     * The general share button uses action 6 with the same 2000 ms lock and "share" report as the
     * WhatsApp button.
     */
    private void setAction() {
        try {
            imgShareAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(6);/*Share to all Action*/
                        startDownloadActionHandler(2000);
                        updateStatics("share");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Handler is created inside click listeners on the UI thread, so the flag is cleared on
     * that thread after defaultDelay milliseconds.
     */
    private void startDownloadActionHandler(int defaultDelay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isDownloadActionClicked = false;
            }
        }, defaultDelay);
    }

    /**
     * Releases the player; video_view is null when onCreate finished early for lack of a model.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (video_view != null) {
            video_view.release();
        }
    }

    /**
     * Saves the model under the same key onCreate reads, so recreation keeps the video currently
     * shown, including one picked from the related list, rather than the one from the original
     * intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(EXTRA_MODEL_VIDEO, model);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a fresh banner request on each call; it is called on resume and on most button taps,
     * so the banner reloads each time.
     */
    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    /**
     * Reports a "download" or "share" event for the current video to the statistics endpoint,
     * together with sign, salt, package name, device ID and mobile_type "0". The response content
     * is not used; both outcomes only clear isCallRuning.
     */
    private void updateStatics(String type) {
        String salt = URLPath.salt();
        String sign = URLPath.pass("videostatus" + salt);

        String packageName = URLPath.getPackageName();
        String UDID = MyApplication.getAndroidId();
        String mobileType = "0";
        String encodedData = null;
        try {
            JSONObject jsonObjectMain = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sign", sign);
            jsonObject.put("salt", salt);
            jsonObject.put("package", packageName);
            jsonObject.put("udid", UDID);
            jsonObject.put("mobile_type", mobileType);
            jsonObject.put("type", type);
            jsonObject.put("video_id", model.getVideoID());
            jsonObjectMain.put("home", jsonObject);
            // The payload is {"home": {...}} serialized, passed through Base64.encode and then
            // URL-encoded. If building it throws, encodedData stays null and the null is still
            // passed to the call.
            encodedData = URLEncoder.encode(Base64.encode(jsonObjectMain.toString()));
        } catch (Exception e) {
        }
        // The Call is built before the guard, so while a report is in flight a new one is created
        // but not sent.
        Call<Home> modelCall = apiInterface.updateStatistics(encodedData);
        if (!isCallRuning) {
            isCallRuning = true;
            modelCall.enqueue(new Callback<Home>() {
                @Override
                public void onResponse(Call<Home> call, Response<Home> response) {
                    if (response.body() == null || response.body().getStatus() == null || !response.body().getStatus().equals("success")) {
                        isCallRuning = false;
                    } else {
                        isCallRuning = false;
                    }
                }

                @Override
                public void onFailure(Call<Home> call, Throwable t) {
                    isCallRuning = false;
                }
            });
        }
    }

    /**
     * The star and label come from the database rather than the model, and each tap queries it
     * again. The toggle therefore follows the stored state: a favourite is deleted, and anything
     * else is added with its fav flag set.
     */
    private void setFavUnFavView() {
        if (db.checkIsFavourite(model.getVideoID())) {
            imgIsFavUnFavDetails.setImageResource(R.drawable.ic_star_fill);
            txt_favourites.setText("UnFavourites");
        } else {
            imgIsFavUnFavDetails.setImageResource(R.drawable.ic_star_unfill);
            txt_favourites.setText("Favourites");
        }
        lin_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (db.checkIsFavourite(model.getVideoID())) {
                    imgIsFavUnFavDetails.setImageResource(R.drawable.ic_star_unfill);
                    db.deleteFavourite(model.getVideoID());
                    txt_favourites.setText("Favourites");
                    showToast("Removed from favorites");
                } else {
                    model.setFav(true);
                    imgIsFavUnFavDetails.setImageResource(R.drawable.ic_star_fill);
                    db.addToFavourite(model);
                    txt_favourites.setText("UnFavourites");
                    showToast("Added to favorites");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaves landscape fullscreen before exiting
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // This requests portrait. The back press is consumed, and the screen is not left from
            // landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        } else {
            // Releases player
            if (video_view != null) {
                video_view.release();
            }

            super.onBackPressed();
        }
    }

    /**
     * Picks a 1024-based unit from the base-1024 logarithm and formats with grouping and at most
     * one decimal. E.g. 1536 gives log10(1536)/log10(1024) ≈ 1.06, so digitGroups is 1 and the
     * result is "1.5 kB". 500 gives 0 and "500 B", and 5,242,880 gives 2 and "5 MB". Zero or
     * negative sizes return "0" before the logarithm, which is undefined for them.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";

        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        Log.e("Video_size", decimalFormat.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups]);


        return decimalFormat.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }




    /**
     * Reloads the banner each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadAds();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_detail_menu, menu);
        return true;
    }

    /**
     * Report opens ReportVideoActivity with the video ID as a string extra under "video_id", the
     * same key that carries the whole ModelVideo into this screen. A null or empty ID opens
     * nothing, and the item still falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_report) {  // report now
            if ( model.getVideoID() != null && !model.getVideoID().equals("")) {
                Intent intentReport = new Intent(getApplicationContext(), ReportVideoActivity.class);
                intentReport.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentReport.putExtra("video_id", model.getVideoID());
                startActivity(intentReport);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Treats readings within 45 degrees of the device's natural upright position as portrait: 30
     * and 350 count as portrait, while 90, 270 and the boundaries 45 and 315 do not.
     */
    private boolean isPortrait(int degree) {
        return degree < 45 || degree > 315;
    }

}
