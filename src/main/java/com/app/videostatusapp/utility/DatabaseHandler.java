/*
 * Stores three lists of videos (downloaded, favourite and watched) in three SQLite tables with
 * identical columns, and converts between their rows and ModelVideo objects. The first handler
 * constructed opens the database into a static handle, and the add, check, delete and list methods
 * of every later instance share it, so a handler must exist before those run. Lookups and deletes
 * match on video_id. The getAll methods read whole tables newest first and insert ad placeholders
 * at an interval read from shared preferences. insertToWatched stops the watched table from
 * growing past a limit the caller gives.
 */
package com.app.videostatusapp.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.app.videostatusapp.adapter.AdapterVideoDownload;
import com.app.videostatusapp.adapter.AdapterVideoFavourite;
import com.app.videostatusapp.model.ModelVideo;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * onUpgrade only handles an old version of 1, so raising this number needs a matching new case
     * in its switch.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * This is static, so the first constructor opens it once and every DatabaseHandler instance
     * then shares it, whichever Context created that instance.
     */
    private static SQLiteDatabase db;
    private Context context;
    private SharedPrefreanceStatus sharedPrefreanceStatus;

    // Database Name
    private static final String DATABASE_NAME = "videos";

    /**
     * These column names are shared by all three tables. id is the auto-incremented row key, while
     * video_id names the video and is not unique, so one video can occupy several rows.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_VIDEO_ID = "video_id";
    private static final String KEY_VIDEO_TITLE = "video_title";
    private static final String KEY_VIDEO_THUMB_IMAGE = "thumb_image";
    private static final String KEY_VIDEO_PATH = "video_path";
    private static final String KEY_VIDEO_VIEW = "video_view";
    private static final String KEY_VIDEO_DURATION = "video_duration";

    private static final String TABLE_DOWNLOAD_VIDEO = "download_video";
    private static final String TABLE_FAV_VIDEO = "fav_video";
    private static final String TABLE_WATCHED_VIDEO = "watched_video";


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // getReadableDatabase is what creates or upgrades the file: it runs onCreate on a fresh
        // install, or onUpgrade when the stored version is lower. Later instances find db already
        // set and skip this step.
        if (db == null)
            db = this.getReadableDatabase();
        // Each instance keeps its own preferences reader, which the getAll methods use to read the
        // ad interval.
        sharedPrefreanceStatus = new SharedPrefreanceStatus(context);
    }

    /**
     * Runs only when no database file exists yet, and creates all three tables with the same seven
     * columns. IF NOT EXISTS keeps a table that is already present from causing a failure.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_DOWNLOAD_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD_VIDEO
                + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                + KEY_VIDEO_ID + " INTEGER , "
                + KEY_VIDEO_TITLE + " TEXT , "
                + KEY_VIDEO_THUMB_IMAGE + " TEXT , "
                + KEY_VIDEO_PATH + " TEXT , "
                + KEY_VIDEO_DURATION + " TEXT ,"
                + KEY_VIDEO_VIEW + " TEXT)";

        String CREATE_FAVOURITE_TABLE = "CREATE TABLE IF NOT EXISTS  "
                + TABLE_FAV_VIDEO
                + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                + KEY_VIDEO_ID + " INTEGER , "
                + KEY_VIDEO_TITLE + " TEXT , "
                + KEY_VIDEO_THUMB_IMAGE + " TEXT , "
                + KEY_VIDEO_PATH + " TEXT , "
                + KEY_VIDEO_DURATION + " TEXT ,"
                + KEY_VIDEO_VIEW + " TEXT )";


        String CREATE_WATCHED_TABLE = "CREATE TABLE IF NOT EXISTS  "
                + TABLE_WATCHED_VIDEO
                + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                + KEY_VIDEO_ID + " INTEGER , "
                + KEY_VIDEO_TITLE + " TEXT , "
                + KEY_VIDEO_THUMB_IMAGE + " TEXT , "
                + KEY_VIDEO_PATH + " TEXT , "
                + KEY_VIDEO_DURATION + " TEXT ,"
                + KEY_VIDEO_VIEW + " TEXT )";

        // Each table gets its own call because execSQL runs a single SQL statement per call.
        db.execSQL(CREATE_DOWNLOAD_TABLE);
        db.execSQL(CREATE_FAVOURITE_TABLE);
        db.execSQL(CREATE_WATCHED_TABLE);
    }

    /**
     * An upgrade from version 1 only adds the watched table and leaves the download and favourite
     * tables and their rows untouched. Any other old version matches no case and changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch(oldVersion) {
            case 1:
                // upgrade logic from version 1 to 2
                String CREATE_WATCHED_TABLE = "CREATE TABLE IF NOT EXISTS "
                        + TABLE_WATCHED_VIDEO
                        + " ("
                        + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + KEY_VIDEO_ID + " INTEGER , "
                        + KEY_VIDEO_TITLE + " TEXT , "
                        + KEY_VIDEO_THUMB_IMAGE + " TEXT , "
                        + KEY_VIDEO_PATH + " TEXT , "
                        + KEY_VIDEO_DURATION + " TEXT ,"
                        + KEY_VIDEO_VIEW + " TEXT )";
                db.execSQL(CREATE_WATCHED_TABLE);
                break;
        }
    }

    /**
     * Writes one row to the download table from the model's fields, and SQLite assigns the id. No
     * column besides id is unique, so CONFLICT_IGNORE never skips a row here, and repeated calls
     * for one video add duplicate rows.
     */
    public void addToDownload(ModelVideo modelVideo) {

        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO_ID, modelVideo.getVideoID());
        values.put(KEY_VIDEO_TITLE, modelVideo.getTitle());
        values.put(KEY_VIDEO_THUMB_IMAGE, modelVideo.getThumbImage());
        values.put(KEY_VIDEO_PATH, modelVideo.getVideoPath());
        values.put(KEY_VIDEO_VIEW, modelVideo.getmVideoViews());
        values.put(KEY_VIDEO_DURATION, modelVideo.getmVideoDuration());

        db.insertWithOnConflict(TABLE_DOWNLOAD_VIDEO, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Same as addToDownload, with the same duplicate behaviour, but for the favourite table.
     * checkIsFavourite and deleteFavourite find these rows by video_id.
     */
    public void addToFavourite(ModelVideo modelVideo) {

        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO_ID, modelVideo.getVideoID());
        values.put(KEY_VIDEO_TITLE, modelVideo.getTitle());
        values.put(KEY_VIDEO_THUMB_IMAGE, modelVideo.getThumbImage());
        values.put(KEY_VIDEO_PATH, modelVideo.getVideoPath());
        values.put(KEY_VIDEO_VIEW, modelVideo.getmVideoViews());
        values.put(KEY_VIDEO_DURATION, modelVideo.getmVideoDuration());

        db.insertWithOnConflict(TABLE_FAV_VIDEO, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * If rows with this video_id exist, they are updated in place, so their ids, and therefore
     * their positions in getAllWatched's newest-first order, stay the same. Otherwise a new row is
     * inserted with the highest id and lists first.
     */
    public void addToWatch(ModelVideo modelVideo) {
        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO_ID, modelVideo.getVideoID());
        values.put(KEY_VIDEO_TITLE, modelVideo.getTitle());
        values.put(KEY_VIDEO_THUMB_IMAGE, modelVideo.getThumbImage());
        values.put(KEY_VIDEO_PATH, modelVideo.getVideoPath());
        values.put(KEY_VIDEO_VIEW, modelVideo.getmVideoViews());
        values.put(KEY_VIDEO_DURATION, modelVideo.getmVideoDuration());

        // This cursor only tests whether the video already has a row, and it is closed after
        // either branch.
        Cursor cursor = db.rawQuery("SELECT * FROM watched_video WHERE video_id=?",
                new String[]{String.valueOf(modelVideo.getVideoID())});
        if (cursor != null && cursor.getCount() > 0) {
            Log.e("data_","data_updated");
            // video already watched, so refresh its row
            db.updateWithOnConflict(TABLE_WATCHED_VIDEO, values, KEY_VIDEO_ID
                    + " = ?", new String[]{modelVideo.getVideoID()},SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            Log.e("data_","data_inserted");
            db.insertWithOnConflict(TABLE_WATCHED_VIDEO, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        if (cursor != null) {
            cursor.close();
        }


    }

    /**
     * Returns true when at least one download row has this video_id. The cursor is closed on both
     * branches before returning.
     */
    public boolean checkIsDownload(String id) {
        boolean flag = false;
        String selectQuery = "Select * from " + TABLE_DOWNLOAD_VIDEO
                + " where " + KEY_VIDEO_ID + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.getCount() > 0) {
            cursor.close();
            flag = true;
        } else {
            cursor.close();
            flag = false;
        }

        return flag;
    }

    /**
     * Returns the stored path of the first matching download row, or the empty string when no row
     * matches.
     */
    public String getDownloadPath(String id) {
        String path = "";
        String selectQuery = "Select " + KEY_VIDEO_PATH + " from " + TABLE_DOWNLOAD_VIDEO
                + " where " + KEY_VIDEO_ID + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        // A fresh cursor sits before the first row, so moveToFirst is needed. When duplicates
        // exist, only the first row's path is read.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_PATH));
            Log.e("Video_path", path + " ==");
            cursor.close();
        } else {
            cursor.close();
        }

        return path;
    }

    /**
     * Same existence test as checkIsDownload, run against the favourite table.
     */
    public boolean checkIsFavourite(String id) {
        boolean flag = false;
        String selectQuery = "Select * from " + TABLE_FAV_VIDEO
                + " where " + KEY_VIDEO_ID + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.getCount() > 0) {
            cursor.close();
            flag = true;
        } else {
            cursor.close();
            flag = false;
        }

        return flag;
    }

    /**
     * Removes every download row with this video_id, not just one, and does nothing when none
     * match. The id is passed as a bound argument.
     */
    public void deleteDownload(final String id) {
        db.delete(TABLE_DOWNLOAD_VIDEO, KEY_VIDEO_ID + " = ?",
                new String[]{id});
    }

    /**
     * Like deleteDownload, this removes all matching rows, here from the favourite table.
     */
    public void deleteFavourite(final String id) {
        db.delete(TABLE_FAV_VIDEO, KEY_VIDEO_ID + " = ?",
                new String[]{id});
    }

    /**
     * Like deleteDownload, for the watched table.
     */
    public void deleteWatched(final String id) {
        db.delete(TABLE_WATCHED_VIDEO, KEY_VIDEO_ID + " = ?",
                new String[]{id});
    }

    /**
     * Builds the download list newest first (highest id first) and skips rows whose thumbnail is
     * empty. An ad placeholder is added whenever the list length plus one becomes a multiple of
     * the threshold stored under ADS_COUNTER_THRESHOLD. With threshold 3: after the first video
     * the size is 1 and 2 % 3 is not 0; after the second the size is 2 and 3 % 3 is 0, so an ad
     * goes to index 2. The next ad lands at index 5.
     */
    public ArrayList<ModelVideo> getAllDownload() {
        ArrayList<ModelVideo> videos = new ArrayList<ModelVideo>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD_VIDEO + " ORDER BY " + KEY_ID + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // The do-while after moveToFirst visits each row once. An empty table skips the loop
            // and returns an empty list.
            do {
                String id = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_ID));
                String title = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_TITLE));
                String image = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_THUMB_IMAGE));
                String path = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_PATH));
                String views = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_VIEW));
                String duration = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_DURATION));
                // Rows whose thumbnail is the empty string are dropped and do not count toward the
                // ad interval.
                if (!image.equals("")) {
                    ModelVideo modelVideo = new ModelVideo();
                    modelVideo.setVideoID(id);
                    modelVideo.setTitle(title);
                    modelVideo.setThumbImage(image);
                    modelVideo.setVideoPath(path);
                    modelVideo.setmVideoDuration(duration);
                    modelVideo.setmVideoViews(views);
                    modelVideo.setFav(true);

                    videos.add(modelVideo);
                    // The preference is read again for each kept row. An empty value turns ads
                    // off, and a non-numeric value makes Integer.parseInt throw
                    // NumberFormatException.
                    if (!sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, "").equals("")) {
                        int threshold = Integer.parseInt(sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, ""));

                        // for ads
                        if (threshold != 0) {
                            // Zero is excluded just above because % by zero would throw
                            // ArithmeticException. The +1 counts the ad about to be added, so for
                            // a threshold t of 2 or more, ads sit at indices t-1, 2t-1 and so on;
                            // a threshold of 1 also alternates video and ad. The list can end with
                            // an ad.
                            if ((videos.size() + 1) % threshold == 0) {
                                videos.add(new ModelVideo(AdapterVideoDownload.TYPE_ADS));
                            }
                        }
                    }
                }


            } while (cursor.moveToNext());
        }
        cursor.close();
        return videos;
    }

    /**
     * Built the same way as getAllDownload, but over the favourite table, and the placeholders use
     * the favourite adapter's ad type.
     */
    public ArrayList<ModelVideo> getAllFavourite() {
        ArrayList<ModelVideo> videos = new ArrayList<ModelVideo>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_FAV_VIDEO + " ORDER BY " + KEY_ID + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_ID));
                String title = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_TITLE));
                String image = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_THUMB_IMAGE));
                String videoPath = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_PATH));
                String views = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_VIEW));
                String mVideoDuration = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_DURATION));
                if (!image.equals("")) {
                    ModelVideo modelVideo = new ModelVideo();
                    modelVideo.setVideoID(id);
                    modelVideo.setTitle(title);
                    modelVideo.setThumbImage(image);
                    modelVideo.setVideoPath(videoPath);
                    modelVideo.setmVideoDuration(mVideoDuration);
                    modelVideo.setmVideoViews(views);
                    modelVideo.setFav(true);

                    videos.add(modelVideo);
                    // Same ad rule as getAllDownload: with threshold 4, ads fall at indices 3, 7,
                    // 11.
                    if (!sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, "").equals("")) {
                        int threshold = Integer.parseInt(sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, ""));

                        // for ads
                        if (threshold != 0) {
                            if ((videos.size() + 1) % threshold == 0) {
                                videos.add(new ModelVideo(AdapterVideoFavourite.TYPE_ADS));
                            }
                        }
                    }
                }


            } while (cursor.moveToNext());
        }
        cursor.close();
        return videos;
    }

    /**
     * Lists the watched table newest first. New rows from addToWatch and re-inserted rows from
     * insertToWatched both get the highest id, so those videos appear at the top. An in-place
     * update from addToWatch leaves a video where it was. Filtering and ad placement follow
     * getAllDownload.
     */
    public ArrayList<ModelVideo> getAllWatched() {
        ArrayList<ModelVideo> videos = new ArrayList<ModelVideo>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_WATCHED_VIDEO + " ORDER BY " + KEY_ID + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_ID));
                String title = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_TITLE));
                String image = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_THUMB_IMAGE));
                String videoPath = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_PATH));
                String views = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_VIEW));
                String mVideoDuration = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_DURATION));
                if (!image.equals("")) {
                    ModelVideo modelVideo = new ModelVideo();
                    modelVideo.setVideoID(id);
                    modelVideo.setTitle(title);
                    modelVideo.setThumbImage(image);
                    modelVideo.setVideoPath(videoPath);
                    modelVideo.setmVideoDuration(mVideoDuration);
                    modelVideo.setmVideoViews(views);
                    modelVideo.setFav(true);

                    videos.add(modelVideo);
                    if (!sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, "").equals("")) {
                        int threshold = Integer.parseInt(sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ADS_COUNTER_THRESHOLD, ""));

                        // for ads
                        if (threshold != 0) {
                            if ((videos.size() + 1) % threshold == 0) {
                                videos.add(new ModelVideo(AdapterVideoFavourite.TYPE_ADS));
                            }
                        }
                    }
                }


            } while (cursor.moveToNext());
        }
        cursor.close();
        return videos;
    }

    /**
     * Records a watched video. If the video already has rows, they are deleted and one is inserted
     * again, which moves the video to the top. A new video is simply inserted while the table
     * holds fewer than counterThreshold rows. At or above that count, one row is deleted first, so
     * the row count never grows once it reaches the limit. Example: a table of 10 rows with
     * threshold 10 stays at 10.
     */
    public void insertToWatched(ModelVideo modelVideo,int counterThreshold){
        // Uses a local handle that shadows the static db field.
        SQLiteDatabase db = this.getWritableDatabase();
        // This full-table cursor supplies the row count for the limit check. The eviction branches
        // delete the first row this query returns, and it has no ORDER BY.
        Cursor cursor = db.rawQuery("SELECT * FROM watched_video", null);
        Cursor cursor1;
        if (cursor!=null){


            // The second cursor decides between moving an existing row and adding a new one.
            cursor1= db.rawQuery("SELECT * FROM watched_video WHERE video_id=?",
                    new String[]{String.valueOf(modelVideo.getVideoID())});

            ContentValues values = new ContentValues();
            values.put(KEY_VIDEO_ID, modelVideo.getVideoID());
            values.put(KEY_VIDEO_TITLE, modelVideo.getTitle());
            values.put(KEY_VIDEO_THUMB_IMAGE, modelVideo.getThumbImage());
            values.put(KEY_VIDEO_PATH, modelVideo.getVideoPath());
            values.put(KEY_VIDEO_VIEW, modelVideo.getmVideoViews());
            values.put(KEY_VIDEO_DURATION, modelVideo.getmVideoDuration());

            // Below the limit nothing is evicted, and the table may grow by one row.
            if (cursor.getCount()<counterThreshold){


                if (cursor1==null){
                    //insert data
                    db.insertWithOnConflict(TABLE_WATCHED_VIDEO, null, values,  SQLiteDatabase.CONFLICT_IGNORE);

                }else if (cursor1.getCount()>0){
                    //delete data and insert again

                    db.delete(TABLE_WATCHED_VIDEO,"video_id=?",new String[]{modelVideo.getVideoID()});

                    // Deleting and then inserting gives the row a new AUTOINCREMENT id larger than
                    // any used before, so the video sorts first in getAllWatched. Every earlier
                    // row for this video is removed, leaving one.
                    db.insertWithOnConflict(TABLE_WATCHED_VIDEO, null, values,  SQLiteDatabase.CONFLICT_IGNORE);

                }else {

                    //insert data
                    db.insertWithOnConflict(TABLE_WATCHED_VIDEO, null, values,  SQLiteDatabase.CONFLICT_IGNORE);
                }
            }else {
                // At or above the limit, a new video replaces the first row of the full-table
                // query, so the count stays the same.
                if (cursor1==null){
                    if (cursor.moveToFirst()){
                        //delete data first entry
                        db.delete(TABLE_WATCHED_VIDEO,"id=?",new String[]{cursor.getString(cursor.getColumnIndex(KEY_ID))});


                    }
                    //insert data last entry
                    db.insertWithOnConflict(TABLE_WATCHED_VIDEO, null, values,  SQLiteDatabase.CONFLICT_IGNORE);

                }else if (cursor1.getCount()>0){
                    //delete data and insert again
                    db.delete(TABLE_WATCHED_VIDEO,"video_id=?",new String[]{modelVideo.getVideoID()});

                    // An already-watched video is moved rather than evicting another row, because
                    // the delete by video_id has already freed its slot.
                    db.insertWithOnConflict(TABLE_WATCHED_VIDEO, null, values,  SQLiteDatabase.CONFLICT_IGNORE);

                }else {
                    // Same eviction as the branch above: one row out, the new video in.
                    if (cursor.moveToFirst()){
                        //delete data first entry
                        db.delete(TABLE_WATCHED_VIDEO,"id=?",new String[]{cursor.getString(cursor.getColumnIndex(KEY_ID))});

                    }

                    //insert data last entry
                    db.insertWithOnConflict(TABLE_WATCHED_VIDEO, null, values,  SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            // The full-table cursor has to stay open until the eviction lookup has read from it,
            // so both cursors are closed only after all writes.
            if (cursor1 != null) {
                cursor1.close();
            }
            cursor.close();
        }
    }

    /**
     * Collects the video_id of every row in the download table, with no ordering. Unlike
     * getAllDownload, it applies no empty-thumbnail filter and adds no ad placeholders, and
     * duplicates are kept. An empty table gives an empty list.
     */
    public ArrayList<String> getAllFavSmsIds() {
        ArrayList<String> ids = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD_VIDEO;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {


                String id = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_ID));

                ids.add(id);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }
}
