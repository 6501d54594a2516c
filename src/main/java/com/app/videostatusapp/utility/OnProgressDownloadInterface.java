/*
 * Download listener that receives rising whole-percent progress and one call when the request
 * ends.
 */
package com.app.videostatusapp.utility;

public interface OnProgressDownloadInterface {
    void onFinish();

    void onProgress(int progress);
}
