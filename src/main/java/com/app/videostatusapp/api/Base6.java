package com.app.videostatusapp.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 of the UTF-8 bytes, on one line (no line breaks).
 */
public class Base6 {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
