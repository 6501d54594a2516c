// Stand-in for the unserved ExoMedia library: com.devbrackets.android.exomedia.ui.widget.VideoView.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Hands playback on to the platform's android.widget.VideoView, its only child, and passes its
 * MediaPlayer's prepared, completion, error and buffering events to the listeners set at the
 * time. The platform view always shows the whole video centred at its own aspect ratio.
 */
public class VideoView extends FrameLayout {

    private android.widget.VideoView videoView;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferUpdateListener onBufferUpdateListener;

    public VideoView(Context context) {
        super(context);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        videoView = new android.widget.VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (onBufferUpdateListener != null) {
                    mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer player, int percent) {
                            if (onBufferUpdateListener != null) {
                                onBufferUpdateListener.onBufferingUpdate(percent);
                            }
                        }
                    });
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (onErrorListener != null) {
                    onErrorListener.onError(new Exception("MediaPlayer error " + what + ", " + extra));
                }
                // Always handled here, so the platform view shows no dialog of its own.
                return true;
            }
        });
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        onBufferUpdateListener = listener;
    }

    /**
     * The platform view already measures itself by the video's aspect ratio.
     */
    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
    }

    /**
     * The platform view has one way to scale: the whole video, centred.
     */
    public void setScaleType(ScaleType scaleType) {
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Stops playback and drops the source; a new setVideoURI plays again.
     */
    public void reset() {
        videoView.stopPlayback();
    }

    public void release() {
        videoView.stopPlayback();
    }
}
