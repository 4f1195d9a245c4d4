/*
 * Holds a single socket.io connection for the app and passes its callbacks on to any number of
 * SocketListener objects. initializeInstance must be called once before instance, which otherwise
 * throws. connect then opens the socket with the user id and a required API version as URL
 * parameters. emmit, send and disconnect act on the current socket and do nothing when none is
 * open. An incoming event's first argument is converted from org.json to Gson, so listeners get a
 * JsonObject.
 */
package com.dd.chance.http.socketio;

import android.content.Context;

import com.dd.chance.R;
import com.dd.chance.utils.L;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIOException;
import io.socket.UrlParam;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class SocketManager {

    private Context mContext;

    private CopyOnWriteArrayList<SocketListener> mSocketListeners;

    private static SocketManager sInstance;

    @NotNull
    public static synchronized SocketManager instance() {
        if (sInstance == null) {
            throw new IllegalStateException(SocketManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return sInstance;
    }

    public static synchronized void initializeInstance(@NotNull Context context) {
        // Later calls are ignored, so the Context from the first call is the one kept.
        if (sInstance == null) {
            sInstance = new SocketManager(context);
        }
    }


    /**
     * Null until connect builds a socket, and null again after disconnect; every sender checks it
     * first.
     */
    private io.socket.SocketIO socket;

    private SocketManager(@NotNull Context context) {
        // The application Context is kept rather than the caller's, so a singleton that outlives
        // screens does not hold on to one of them.
        mContext = context.getApplicationContext();
        mSocketListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Screens subscribe on the main thread while callbacks run on the socket's thread, so each
     * callback goes through a snapshot of the list. A listener added twice is called twice.
     */
    public void subscribe(@NotNull SocketListener listener) {
        mSocketListeners.add(listener);
    }

    public void unsubscribe(@NotNull SocketListener listener) {
        mSocketListeners.remove(listener);
    }

    public void unsubscribeAll() {
        mSocketListeners.clear();
    }

    public void disconnect() {
        if (socket != null) {
            socket.disconnect();
            // Clearing the field makes later emmit and send calls no-ops until connect is called
            // again.
            socket = null;
        }
    }

    public void emmit(@NotNull String event) {
        if (socket != null) {
            socket.emit(event);
        }
    }

    /**
     * args goes unchanged to the socket's emit; a call with only an event name resolves to the
     * single-argument overload above, because Java prefers a non-varargs match.
     */
    public void emmit(@NotNull String event, Object... args) {
        if (socket != null) {
            socket.emit(event, args);
        }
    }

    public void send(@NotNull String message) {
        if (socket != null) {
            socket.send(message);
        }
    }

    public void send(@NotNull JSONObject message) {
        if (socket != null) {
            socket.send(message);
        }
    }

    /**
     * Each call builds a new socket and stores it in the field; the listener list is shared, so
     * current subscribers get events from the new socket.
     */
    public void connect(@NotNull String id) {
        UrlParam idParams = new UrlParam();
        idParams.setKey("user_id");
        idParams.setValue(id);

        UrlParam verParams = new UrlParam();
        verParams.setKey("required_server_api_version");
        verParams.setValue("1.01");

        String url = mContext.getString(R.string.server_url);

        try {
            // If the server URL is malformed, the exception is only logged, the field keeps its
            // previous value, and no listener is told.
            socket = new io.socket.SocketIO(url, idParams, verParams);
            socket.connect(new IOCallback() {

                @Override
                public void onMessage(JSONObject json, IOAcknowledge ack) {
                    // JSON messages are only logged; only string messages reach listeners through
                    // onMessage.
                    L.v("onMessage " + json);
                }

                @Override
                public void onMessage(String data, IOAcknowledge ack) {
                    L.v("onMessage " + data);

                    for (SocketListener socketListener : mSocketListeners) {
                        socketListener.onMessage(data);
                    }
                }

                @Override
                public void onError(SocketIOException e) {
                    L.v("onError " + e.toString());

                    for (SocketListener socketListener : mSocketListeners) {
                        socketListener.onError();
                    }
                }

                @Override
                public void onDisconnect() {
                    L.v("onDisconnect");

                    for (SocketListener socketListener : mSocketListeners) {
                        socketListener.onDisconnect();
                    }
                }

                @Override
                public void onConnect() {
                    L.v("onConnect");

                    for (SocketListener socketListener : mSocketListeners) {
                        socketListener.onConnect();
                    }
                }

                @Override
                public void on(String event, IOAcknowledge ack, Object... args) {
                    L.v("onEvent");

                    L.v("event "+ event);
                    L.v("args "+ Arrays.toString(args));

                    // Only the first argument is forwarded, and it must be an org.json JSONObject;
                    // it is turned into text and parsed again into a Gson tree. An event with no
                    // arguments reaches listeners with null.
                    if (args.length != 0) {
                        JSONObject jsonObject = (JSONObject) args[0];
                        JsonParser jsonParser = new JsonParser();
                        JsonElement jsonElement = jsonParser.parse(jsonObject.toString());

                        for (SocketListener socketListener : mSocketListeners) {
                            socketListener.onEvent(event, jsonElement.getAsJsonObject());
                        }
                    } else {
                        for (SocketListener socketListener : mSocketListeners) {
                            socketListener.onEvent(event, null);
                        }
                    }
                }

            });

        } catch (MalformedURLException e) {
            L.v(e.toString());
        }
    }
}
