package com.app.videostatusapp.utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import com.app.videostatusapp.MyApplication;
import com.app.videostatusapp.RateAppDialogActivity;
import com.app.videostatusapp.api.URLPath;
import com.app.videostatusapp.model.Alert;
import com.app.videostatusapp.model.Language;
import com.app.videostatusapp.model.ModelVideo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.myapp.video.apps.videostatus.R;
import com.squareup.picasso.Transformation;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers shared by the screens: server posts, reply decoding, the download folder,
 * sharing, unit conversion, banner loading and the counters that open the alert and rate screens.
 */
public class Utility {

    /**
     * Ad counters kept for the whole session; MainActivity resets both when it is destroyed.
     */
    public static int ADS_COUNTER = 0;
    public static int ADS_SHOW_COUNTER = 0;

    /**
     * Downloads live in this folder of the external storage, under the name createFile gives.
     */
    private static final String DOWNLOAD_FOLDER = "VideoStatus";
    /**
     * Preference keys of the two counters below, in the same file as SharedPrefreanceStatus.
     */
    private static final String ALERT_PAGE_COUNTER = "alert_page_counter";
    private static final String RATE_APP_COUNTER = "rate_app_counter";
    /**
     * The rate screen opens on every third favourite or download.
     */
    private static final int RATE_APP_AFTER = 3;
    private static final float CORNER_RADIUS = 12f;

    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();
    private static OnAdsLoadedListener mOnAdsLoadedListener;

    public interface OnAdsLoadedListener {
        void onLoadedAds(AdView view);
    }

    /**
     * Posts the form to BASE_URL + path, BASE_URL being the server address SplashScreen cached,
     * e.g. "http://host/" + "getLatestVideos/1".
     */
    public static void post(String path, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        SharedPrefreanceStatus sharedPrefreanceStatus = new SharedPrefreanceStatus(MyApplication.getContext());
        CLIENT.post(sharedPrefreanceStatus.getString(sharedPrefreanceStatus.BASE_URL, "") + path, params, responseHandler);
    }

    /**
     * The server's post replies are Base64 of UTF-8 JSON text.
     */
    public static String getJsonStringFromBase64(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Reads each entry by ModelVideo's JSON names; the local-state fields keep their defaults.
     */
    public static ArrayList<ModelVideo> parseVideos(JSONArray jsonArray, Context context) {
        return parseVideoArray(jsonArray);
    }

    public static ArrayList<ModelVideo> parseSliderVideos(JSONArray jsonArray) {
        return parseVideoArray(jsonArray);
    }

    public static ArrayList<ModelVideo> parseRelatedVideos(JSONArray jsonArray) {
        return parseVideoArray(jsonArray);
    }

    private static ArrayList<ModelVideo> parseVideoArray(JSONArray jsonArray) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<ModelVideo>>() {
        }.getType());
    }

    /**
     * The file of this video in the download folder. Once the video is downloaded, its stored path
     * names the file (e.g. "clip-1234.mp4"); before that fileName is used. The folder is made if
     * missing, but the file itself is not created. Null when the folder cannot be made.
     */
    public static File createFile(String videoId, String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        String downloadPath = new DatabaseHandler(MyApplication.getContext()).getDownloadPath(videoId);
        if (downloadPath != null && !downloadPath.equals("")) {
            fileName = downloadPath.substring(downloadPath.lastIndexOf('/') + 1);
        }
        return new File(folder, fileName);
    }

    /**
     * The app a share action goes to: 1 WhatsApp, 2 Instagram, 3 Facebook, 4 Hike, 5 Messenger.
     * Null for 6 (any app) and for 0 (download only).
     */
    private static String getPackageForAction(int action) {
        switch (action) {
            case 1:
                return "com.whatsapp";
            case 2:
                return "com.instagram.android";
            case 3:
                return "com.facebook.katana";
            case 4:
                return "com.bsb.hike";
            case 5:
                return "com.facebook.orca";
            default:
                return null;
        }
    }

    private static String getAppNameForAction(int action) {
        switch (action) {
            case 1:
                return "WhatsApp";
            case 2:
                return "Instagram";
            case 3:
                return "Facebook";
            case 4:
                return "Hike";
            case 5:
                return "Messenger";
            default:
                return "";
        }
    }

    /**
     * Sends the downloaded file (video/*) to the app of the action, or through a chooser for 6.
     * Action 0 is a plain download and shares nothing.
     */
    public static void shareVideo(Activity activity, int action, String videoId, String fileName) {
        File file = createFile(videoId, fileName);
        if (file == null || action == 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        String packageName = getPackageForAction(action);
        if (packageName != null) {
            intent.setPackage(packageName);
            activity.startActivity(intent);
        } else {
            activity.startActivity(Intent.createChooser(intent, "Share video"));
        }
    }

    /**
     * True when the app of the action is installed, and always for 0 and 6; otherwise the user is
     * told the app is missing and false is returned.
     */
    public static boolean checkIfAppInstallForAction(Activity activity, int action) {
        String packageName = getPackageForAction(action);
        if (packageName == null) {
            return true;
        }
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, getAppNameForAction(action) + " is not installed", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Lets the media store index a finished download so it shows in galleries.
     */
    public static void scanMediaFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Rounded to the nearest pixel, e.g. 22 dp at density 3 gives 66.
     */
    public static int convertDpToPixel(int dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }

    public static int convertPixelsToDp(int px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(px / metrics.density);
    }

    /**
     * The theme's borderless ripple from API 21, the bounded selectable background before.
     */
    public static int getClickableBGBorderLessIfGreaterThen21(Context context) {
        TypedValue outValue = new TypedValue();
        int attr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.attr.selectableItemBackgroundBorderless : android.R.attr.selectableItemBackground;
        context.getTheme().resolveAttribute(attr, outValue, true);
        return outValue.resourceId;
    }

    /**
     * Picasso transformation that draws the image with rounded corners.
     */
    public static Transformation roundCornerTransformation() {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), CORNER_RADIUS, CORNER_RADIUS, paint);
                // Picasso requires the source to be recycled when a new bitmap is returned.
                source.recycle();
                return output;
            }

            @Override
            public String key() {
                return "round_corner_" + CORNER_RADIUS;
            }
        };
    }

    /**
     * The first three words followed by "...", e.g. "Happy new year to all" gives "Happy new
     * year...". Titles of three words or fewer are returned as they are.
     */
    public static String getThreeWordTitle(String title) {
        String[] words = title.trim().split("\\s+");
        if (words.length <= 3) {
            return title;
        }
        return words[0] + " " + words[1] + " " + words[2] + "...";
    }

    /**
     * Upper-cases the first letter of each space-separated word, e.g. "clip-12.mp4 file" gives
     * "Clip-12.mp4 File".
     */
    public static String capitaliseFirstLetterOfEachWord(String text) {
        StringBuilder builder = new StringBuilder();
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = c == ' ';
        }
        return builder.toString();
    }

    /**
     * Language id to name, from the languages SplashScreen cached under LANGUAGE_ARRAY; empty when
     * none are cached.
     */
    public static HashMap<String, String> getLanguageHashMap(Context context) {
        HashMap<String, String> languagesHashMap = new HashMap<>();
        SharedPrefreanceStatus sharedPrefreanceStatus = new SharedPrefreanceStatus(context);
        String json = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.LANGUAGE_ARRAY, "");
        if (json != null && !json.equals("")) {
            List<Language> languageList = new Gson().fromJson(json, new TypeToken<List<Language>>() {
            }.getType());
            for (Language language : languageList) {
                languagesHashMap.put(language.getId(), language.getName());
            }
        }
        return languagesHashMap;
    }

    /**
     * Tells the server the video was liked (downloaded) by this device; the reply is not used.
     */
    public static void postLike(String videoId, String uniqueKey) {
        String salt = URLPath.salt();
        String sign = URLPath.pass("videostatus" + salt);
        RequestParams params = new RequestParams();
        params.put("VideoID", videoId);
        params.put("UniqueKey", uniqueKey);
        params.put("sign", sign);
        params.put("salt", salt);
        post("postLike", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

            }
        });
    }

    public static void setOnAdsLoadedListener(OnAdsLoadedListener onAdsLoadedListener) {
        mOnAdsLoadedListener = onAdsLoadedListener;
    }

    /**
     * Builds a banner and hands it to the listener set by setOnAdsLoadedListener once it has
     * loaded; a failed load hands nothing.
     */
    public static void loadAds(Activity activity) {
        final AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.ads_banner));
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mOnAdsLoadedListener != null) {
                    mOnAdsLoadedListener.onLoadedAds(adView);
                }
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Counts the calls; every SHOW_ALERT_DIALG_COUNT-th one (the server's show_after_alert_page)
     * opens the cached alert. Nothing is counted while that setting is empty or 0.
     */
    public static void showAlertsIfNeed(Activity activity, Context context) {
        SharedPrefreanceStatus sharedPrefreanceStatus = new SharedPrefreanceStatus(context);
        String showAfter = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.SHOW_ALERT_DIALG_COUNT, "");
        if (showAfter != null && !showAfter.equals("")) {
            int showAfterCount = Integer.parseInt(showAfter);
            if (showAfterCount > 0) {
                int counter = sharedPrefreanceStatus.getInteger(ALERT_PAGE_COUNTER, 0) + 1;
                sharedPrefreanceStatus.putInteger(ALERT_PAGE_COUNTER, counter);
                if (counter % showAfterCount == 0) {
                    MyApplication.displayAlertBox(activity, context);
                }
            }
        }
    }

    /**
     * Counts favourites and downloads together; true on every RATE_APP_AFTER-th one.
     */
    private static boolean isAppRaterDue(Context context) {
        SharedPrefreanceStatus sharedPrefreanceStatus = new SharedPrefreanceStatus(context);
        int counter = sharedPrefreanceStatus.getInteger(RATE_APP_COUNTER, 0) + 1;
        sharedPrefreanceStatus.putInteger(RATE_APP_COUNTER, counter);
        return counter % RATE_APP_AFTER == 0;
    }

    /**
     * Called with the application context, so the screen starts in a new task.
     */
    public static void showAppRaterIfNeeded(Context context) {
        if (isAppRaterDue(context)) {
            Intent intent = new Intent(context, RateAppDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void showAppRaterOnDownload(Activity activity) {
        if (isAppRaterDue(activity)) {
            activity.startActivity(new Intent(activity, RateAppDialogActivity.class));
        }
    }

    /**
     * Back on the main screen. When the cached alert asks for a forced update, a dialog offers
     * Update (opens the alert's link, as CheckForUpdate's button does) or Exit; otherwise the
     * screen just closes. Exit always closes it, so the user can leave.
     */
    public static void showVersionDialogIfNeeded(final Activity activity, String type) {
        SharedPrefreanceStatus sharedPrefreanceStatus = new SharedPrefreanceStatus(activity);
        String json = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ALERT, "");
        Alert alert = null;
        if (json != null && !json.equals("")) {
            alert = new Gson().fromJson(json, Alert.class);
        }
        if (type.equals("force") && alert != null && "1".equals(alert.getForce_update())
                && alert.getUrl() != null && !alert.getUrl().equals("")) {
            final String url = alert.getUrl();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Update available");
            builder.setMessage("A new version of this app is available.");
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    activity.finish();
                }
            });
            builder.show();
        } else {
            activity.finish();
        }
    }
}
