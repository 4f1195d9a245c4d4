/*
 * Callbacks that SocketManager forwards from its socket: text messages, connect and disconnect,
 * errors, and named events with a Gson object or null.
 */
package com.dd.chance.http.socketio;

import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SocketListener {

    void onMessage(@NotNull String text);

    void onConnect();

    void onDisconnect();

    void onError();

    void onEvent(@NotNull String event, @Nullable JsonObject jsonObject);

}
