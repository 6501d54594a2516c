// Stand-in for the unserved ExoMedia library: com.devbrackets.android.exomedia.listener.OnErrorListener.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    /**
     * @return true if the error was handled
     */
    boolean onError(Exception e);
}
