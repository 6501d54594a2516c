/*
 * Represents one video item. Gson fills it from keys such as VideoID, Title, VideoPath and
 * File_Size, and the nested Builder assembles the same fields directly for items made in code.
 * viewType, isFav and isVideoOfTheDay have no key. They change only through their setters or
 * constructors. The one-argument constructor creates an item that holds only a view type, with
 * every other field null, zero or false.
 */
package com.app.videostatusapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModelVideo implements Serializable {

    /**
     * Views and duration come from the keys View and length as strings and are kept in fields
     * prefixed with m, which is why their accessors are named getmVideoViews and
     * getmVideoDuration.
     */
    @SerializedName("View")
    @Expose
    private String mVideoViews;

    @SerializedName("length")
    @Expose
    private String mVideoDuration;

    private int viewType;

    @SerializedName("VideoID")
    @Expose
    private String videoID;

    @SerializedName("Title")
    @Expose
    private String title;

    @SerializedName("ThumbImage")
    @Expose
    private String thumbImage;

    @SerializedName("VideoPath")
    @Expose
    private String videoPath;

    @SerializedName("Tags")
    @Expose
    private String tags;

    @SerializedName("Language")
    @Expose
    private String language;

    /**
     * Defaults to 0, so a response without File_Size, or a Builder never given withFileSize,
     * yields a size of 0.
     */
    @SerializedName("File_Size")
    @Expose
    private long fileSize = 0;

    /**
     * Both flags start false and change only through setFav and setVideoOfTheDay; build() never
     * sets them.
     */
    private boolean isFav = false;

    private boolean isVideoOfTheDay = false;

    public long getFileSize() {
        return fileSize;
    }

    public String getLanguage() {
        return language;
    }

    public String getTags() {
        return tags;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoID() {
        return videoID;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isFav() {
        return isFav;
    }

    public boolean isVideoOfTheDay() {
        return isVideoOfTheDay;
    }


    public void setFav(boolean fav) {
        isFav = fav;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public void setVideoOfTheDay(boolean videoOfTheDay) {
        isVideoOfTheDay = videoOfTheDay;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getmVideoDuration() {
        return mVideoDuration;
    }

    public void setmVideoDuration(String mVideoDuration) {
        this.mVideoDuration = mVideoDuration;
    }

    public String getmVideoViews() {
        return mVideoViews;
    }

    public void setmVideoViews(String mVideoViews) {
        this.mVideoViews = mVideoViews;
    }

    public ModelVideo() {
    }

    public ModelVideo(int viewType) {
        this.viewType = viewType;
    }
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Prints the id, title, thumbnail, path, tags, size and favourite flag; language, duration,
     * views, viewType and isVideoOfTheDay do not appear.
     */
    @Override
    public String toString() {
        return "ModelVideo{" +
                "videoID='" + videoID + '\'' +
                ", title='" + title + '\'' +
                ", thumbImage='" + thumbImage + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", tags='" + tags + '\'' +
                ", fileSize=" + fileSize +

                ", isFav=" + isFav +

                '}';
    }

    /**
     * Collects values through chained with* calls, each of which returns the same Builder, and
     * build() then copies them into a new ModelVideo. As a nested class it writes the outer
     * object's private fields directly, bypassing the setters, and any value never given stays
     * null or 0. Each build() call makes a fresh object, so one Builder can produce several items:
     * calling build() twice gives two distinct ModelVideo objects with equal fields.
     */
    public static class Builder {
        private String mVideoDuration;
        private String mVideoViews;
        private int mViewType;
        private String mThumbImage;
        private String mVideoPath;
        private String mTitle;
        private String mTags;
        private String mLanguage;
        private long mFileSize;
        private String mLikes;
        private String mVideoID;

        public Builder(int viewType) {
            this.mViewType = viewType;
        }

        public Builder withThumbImage(String thumbImage) {
            mThumbImage = thumbImage;
            return this;
        }

        public Builder withVideoPath(String videoPath) {
            mVideoPath = videoPath;
            return this;
        }

        public Builder withTitle(String title) {
            mTitle = title;
            return this;
        }


        public Builder withTags(String tags) {
            mTags = tags;
            return this;
        }

        public Builder withLanguage(String language) {
            mLanguage = language;
            return this;
        }

        public Builder withFileSize(long fileSize) {
            mFileSize = fileSize;
            return this;
        }

        public Builder withLikes(String likes) {
            mLikes = likes;
            return this;
        }

        public Builder withVideoID(String videoID) {
            mVideoID = videoID;
            return this;
        }
        public Builder withVideoDuration(String videoDuration) {
            mVideoDuration = videoDuration;
            return this;
        }
        public Builder withVideoViews(String mVideoViews) {
            this.mVideoViews = mVideoViews;
            return this;
        }

        /**
         * Values are copied at this point, so later with* calls on the same Builder do not change
         * an object that has already been built.
         */
        public ModelVideo build() {
            ModelVideo modelVideo = new ModelVideo(mViewType);
            modelVideo.tags = mTags;
            modelVideo.thumbImage = mThumbImage;
            modelVideo.title = mTitle;
            modelVideo.videoID = mVideoID;
            modelVideo.videoPath = mVideoPath;
            modelVideo.fileSize = mFileSize;

            modelVideo.language = mLanguage;
            modelVideo.mVideoDuration=mVideoDuration;
            modelVideo.mVideoViews=mVideoViews;

            return modelVideo;
        }
    }
}
