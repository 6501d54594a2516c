// Stand-in for the unserved ExoMedia library: com.devbrackets.android.exomedia.listener.OnBufferUpdateListener.
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {
    /**
     * @param percent how much of the video is buffered, 0 to 100
     */
    void onBufferingUpdate(int percent);
}
