/*
 * Base for the HTTP request classes: it keeps the Context that subclasses use to read the server
 * URL from resources, and the JSON media type for request bodies.
 */
package com.dd.chance.http.request;

import android.content.Context;

import com.dd.chance.R;
import com.squareup.okhttp.MediaType;

import org.jetbrains.annotations.NotNull;

public abstract class ChanceRequest {

    public static final MediaType MEDIA_TYPE_JSON
            = MediaType.parse("application/json; charset=utf-8");

    private Context mContext;

    public ChanceRequest(@NotNull Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getBaseUrl() {
        return getContext().getString(R.string.server_url);
    }

}
