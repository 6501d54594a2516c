// Stand-in for the unserved ExoMedia library: com.devbrackets.android.exomedia.core.video.scale.ScaleType.
package com.devbrackets.android.exomedia.core.video.scale;

/**
 * How a video is scaled in its view.
 */
public enum ScaleType {
    FIT_CENTER,
    NONE
}
