/*
 * Asks the server at the base URL plus /sign_upload for a signed request and a file name, and
 * passes both to the Listener as ResponseData. The builder sets no method, so OkHttp sends a GET.
 * As in the other requests, the call is enqueued and the listener runs later on OkHttp's callback
 * thread.
 */
package com.dd.chance.http.request;

import android.content.Context;

import com.dd.chance.http.RequestManager;
import com.dd.chance.utils.L;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SignImageRequest extends ChanceRequest {

    public SignImageRequest(@NotNull Context context) {
        super(context);
    }

    public void run(@NotNull final Listener listener) {
        String url = getBaseUrl() + "/sign_upload";

        Request request = new Request.Builder().url(url).build();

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

                    // The reply is a flat object with signed_request and filename keys; a key that
                    // is absent makes its getter return null.
                    ResponseData data = ResponseData.fromJson(responseString);
                    listener.onResponse(data);
                } else {
                    response.body().close();
                    // On an HTTP error the body is closed unread and the listener gets null, while
                    // a transport error goes to onFailure instead.
                    listener.onResponse(null);
                }
            }

        });
    }

    public interface Listener {

        void onFailure();

        void onResponse(@Nullable ResponseData data);

    }

    public static class ResponseData {

        @SerializedName("signed_request")
        private String signedRequest;

        @SerializedName("filename")
        private String filename;

        public String getSignedRequest() {
            return signedRequest;
        }

        public String getFilename() {
            return filename;
        }

        /**
         * A new Gson is built on each call; a body that is not valid JSON makes fromJson throw
         * inside the callback rather than reach onFailure.
         */
        public static ResponseData fromJson(@NotNull String string) {
            Gson gson = new Gson();
            return gson.fromJson(string, ResponseData.class);
        }

    }

}
