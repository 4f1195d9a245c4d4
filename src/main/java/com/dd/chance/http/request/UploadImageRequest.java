/*
 * Uploads a local file as image/jpeg by PUTting it to a URL given at construction, then tells the
 * Listener whether the server accepted it. Unlike the other requests, the target URL is not built
 * from the base server URL.
 */
package com.dd.chance.http.request;

import android.content.Context;

import com.dd.chance.http.RequestManager;
import com.dd.chance.utils.L;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class UploadImageRequest extends ChanceRequest {

    private static final MediaType MEDIA_TYPE_IMAGE
            = MediaType.parse("image/jpeg");

    private String mUrl;
    private File mFile;

    public UploadImageRequest(@NotNull Context context,
                              @NotNull String url, @NotNull File file) {
        super(context);

        mUrl = url;
        mFile = file;
    }

    public void run(@NotNull final Listener listener) {
        // The body reads the file only when the call is sent, so the file must still exist then,
        // not just when run is called.
        RequestBody body = RequestBody.create(MEDIA_TYPE_IMAGE, mFile);

        Request request = new Request.Builder().url(mUrl).put(body).build();

        RequestManager.getClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                L.w(e.getMessage());
                listener.onFailure();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                L.d(String.format("Code: %d", response.code()));

                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    L.d(String.format("Response: %s", responseString));

                    // The response body is read only to log it; success carries no data.
                    listener.onResponse();
                } else {
                    response.body().close();
                    // An HTTP error code goes to onFailure here, the same as a transport error, so
                    // the listener cannot tell the two apart.
                    listener.onFailure();
                }
            }

        });
    }

    public interface Listener {

        void onFailure();

        void onResponse();

    }
}
