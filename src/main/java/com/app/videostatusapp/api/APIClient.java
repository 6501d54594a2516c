package com.app.videostatusapp.api;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a Retrofit client with Gson for the given base address. When the system property
 * videostatus.server is set (e.g. "http://127.0.0.1:43210"), its scheme, host and port replace the
 * given ones and the path ("/api2/") is kept.
 */
public class APIClient {

    public static Retrofit getClient(String baseUrl) {
        HttpUrl url = HttpUrl.parse(baseUrl);
        String server = System.getProperty("videostatus.server");
        if (server != null && !server.equals("")) {
            HttpUrl serverUrl = HttpUrl.parse(server);
            url = url.newBuilder().scheme(serverUrl.scheme()).host(serverUrl.host()).port(serverUrl.port()).build();
        }
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
