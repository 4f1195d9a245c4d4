/*
 * Fetches one user by id with an asynchronous GET to the base URL plus /user/{id}, and reports the
 * outcome through the Listener. The call is enqueued on the client from RequestManager, so run
 * returns at once and the listener is called later on OkHttp's callback thread, not the caller's.
 */
package com.dd.chance.http.request;

import android.content.Context;

import com.dd.chance.data.User;
import com.dd.chance.http.RequestManager;
import com.dd.chance.utils.L;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GetUserRequest extends ChanceRequest {

    public GetUserRequest(@NotNull Context context) {
        super(context);
    }

    public void run(@NotNull String userId, @NotNull final Listener listener) {
        // With a base URL of base and id 42 this yields base/user/42.
        String url = String.format("%s/user/%s",
                getBaseUrl(), userId);

        L.d(String.format("url %s", url));

        Request request = new Request.Builder()
                .url(url).get().build();

        RequestManager.getClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                L.w(e.getMessage());
                // A transport error (no connection, timeout) goes to onFailure, while an HTTP
                // error code reaches onResponse with null, so callers must handle both.
                listener.onFailure();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                L.d(String.format("Code: %d", response.code()));

                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    L.d(String.format("Response: %s", responseString));

                    User user = User.fromJson(responseString);
                    listener.onResponse(user);
                } else {
                    // The unread body is closed to release the connection; the success branch
                    // needs no close because string() consumes and closes the body.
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

}
