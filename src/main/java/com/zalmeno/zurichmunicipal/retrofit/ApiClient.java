package com.zalmeno.zurichmunicipal.retrofit;

import android.os.Handler;
import android.os.Looper;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds Retrofit clients for one base URL. When the system property api.server is set
 * (e.g. http://127.0.0.1:8099), every request goes to that address instead, keeping its path and
 * query, with the original host in the Host header; unset, the URLs stand as given.
 */
public class ApiClient {

    /** Base URL of the YouTube-style video search the video screens use. */
    public static final String YOUTUBE_BASE_URL = "https://www.googleapis.com/youtube/v3/";

    private final String baseUrl;

    public ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** JSON bodies through Gson; plain String bodies through the scalars converter placed first. */
    public Retrofit getGsonClient() {
        // Scalars goes first because Gson accepts any type and would otherwise take String bodies
        // too.
        return builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /** Bodies as plain strings, e.g. the HTML templates. */
    public Retrofit getScalarsClient() {
        // Only String, primitive and boxed types convert here; anything else fails when the call
        // is created.
        return builder().addConverterFactory(ScalarsConverterFactory.create()).build();
    }

    private Retrofit.Builder builder() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        String server = System.getProperty("api.server");
        if (server != null && !server.isEmpty()) {
            // A malformed api.server throws IllegalArgumentException here, when the client is
            // built.
            final HttpUrl target = HttpUrl.get(server);
            client.addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl url = request.url();
                HttpUrl redirected = url.newBuilder()
                        .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                // The Host header keeps the original host, so the redirected server can tell which
                // service was meant.
                return chain.proceed(request.newBuilder().url(redirected).header("Host", url.host()).build());
            });
        }
        // Callbacks on the main thread, as Retrofit does by itself on a device.
        Handler main = new Handler(Looper.getMainLooper());
        // Retrofit requires baseUrl to end in "/", and it throws otherwise. The property is read
        // when this runs, so only clients built afterwards are redirected.
        return new Retrofit.Builder().baseUrl(baseUrl).client(client.build()).callbackExecutor(main::post);
    }
}
