package com.app.videostatusapp.model;

import java.io.Serializable;

/**
 * Data's "app_ad" block. Only its presence is used: SplashScreen caches it under APPADS, and a
 * non-empty APPADS puts the app's own ad row at the top of the video lists. No field is read.
 */
public class AppAd implements Serializable {
}
