package com.dd.chance.http;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import org.jetbrains.annotations.NotNull;

/**
 * Process-wide holder of the one OkHttpClient that every request shares.
 */
public class RequestManager {

    private static RequestManager sInstance;

    private final OkHttpClient mClient;

    /**
     * Throws until initializeInstance has run once.
     */
    @NotNull
    public static synchronized RequestManager instance() {
        if (sInstance == null) {
            throw new IllegalStateException(RequestManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return sInstance;
    }

    /**
     * Later calls are ignored, which keeps the first instance.
     */
    public static synchronized void initializeInstance(@NotNull Context context) {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
    }

    private RequestManager() {
        mClient = new OkHttpClient();
    }

    @NotNull
    public static OkHttpClient getClient() {
        return instance().mClient;
    }
}
