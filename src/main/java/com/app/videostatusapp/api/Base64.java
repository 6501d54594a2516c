package com.app.videostatusapp.api;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 of the UTF-8 bytes, on one line (no line breaks).
 */
public class Base64 {

    public static String encode(String text) {
        return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }
}
