// Stand-in for the unserved ExoMedia library: com.devbrackets.android.exomedia.listener.OnCompletionListener.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
