package io.socket;

import org.json.JSONObject;

/**
 * Stand-in for the callback of the old socket.io Java client API that SocketManager is written
 * against; SocketIO calls it from io.socket:socket.io-client's event thread.
 */
public interface IOCallback {

    void onDisconnect();

    void onConnect();

    void onMessage(String data, IOAcknowledge ack);

    void onMessage(JSONObject json, IOAcknowledge ack);

    void on(String event, IOAcknowledge ack, Object... args);

    void onError(SocketIOException socketIOException);
}
