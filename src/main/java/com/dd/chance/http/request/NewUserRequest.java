/*
 * Sends a User to the server by PUTting its JSON to the base URL plus /user, then hands the user
 * from the server's reply to the Listener. The reply is a wrapper object, so the body is parsed
 * into ResponseData and only its user field is passed on, while code and status are parsed but not
 * given to the listener here. Like the other requests, the call is enqueued and the listener runs
 * later on OkHttp's callback thread.
 */
package com.dd.chance.http.request;

import android.content.Context;

import com.dd.chance.data.User;
import com.dd.chance.http.RequestManager;
import com.dd.chance.utils.L;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewUserRequest extends ChanceRequest {

    public NewUserRequest(@NotNull Context context) {
        super(context);
    }

    public void run(@NotNull User params, @NotNull final Listener listener) {
        String url = getBaseUrl() + "/user";

        L.d(String.format("url %s", url));

        String putBody = params.toJsonParam();
        L.d(String.format("putBody %s", putBody));

        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(MEDIA_TYPE_JSON, putBody)).build();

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

                    ResponseData userResponse = ResponseData.fromJson(responseString);
                    // getUser is null if the reply has no user key, so onResponse can get null
                    // after a successful response as well as after an HTTP error.
                    User user = userResponse.getUser();
                    listener.onResponse(user);
                } else {
                    response.body().close();
                    listener.onResponse(null);
                }
            }

        });
    }

    public interface Listener {

        void onFailure();

        void onResponse(@Nullable User user);

    }

    /**
     * Gson fills these private fields by reflection from the keys named in SerializedName; a
     * missing key leaves user and status null and code zero.
     */
    public static class ResponseData {

        @SerializedName("user")
        private User user;

        @SerializedName("code")
        private int code;

        @SerializedName("status")
        private String status;

        @Nullable
        public User getUser() {
            return user;
        }

        public int getCode() {
            return code;
        }

        @Nullable
        public String getStatus() {
            return status;
        }

        public static ResponseData fromJson(@NotNull String string) {
            Gson gson = new Gson();
            return gson.fromJson(string, ResponseData.class);
        }

    }

}
