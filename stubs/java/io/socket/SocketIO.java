/*
 * Hands the old API on to a socket.io-client 2.x Socket that each instance builds with forceNew
 * set and reconnection off, its query made of every UrlParam URL-encoded as key=value and joined
 * by '&'. An incoming "message" with arguments reaches onMessage as a JSONObject when its first
 * argument is one, else as a string; other events go to on(), always with a null acknowledgement.
 */
package io.socket;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Stand-in for the connection of the old socket.io Java client API that SocketManager is written
 * against. It hands on to io.socket:socket.io-client 2.x: the UrlParams become the query, and
 * connect, disconnect, connect errors, "message" and every other incoming event reach the
 * IOCallback.
 */
public class SocketIO {

    private final Socket mSocket;

    public SocketIO(String url, UrlParam... params) throws MalformedURLException {
        new URL(url);
        StringBuilder query = new StringBuilder();
        try {
            for (UrlParam param : params) {
                if (query.length() != 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.reconnection = false;
        options.query = query.toString();
        mSocket = IO.socket(URI.create(url), options);
    }

    public void connect(final IOCallback callback) {
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                callback.onConnect();
            }
        });
        mSocket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                callback.onDisconnect();
            }
        });
        mSocket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                callback.onError(new SocketIOException(args.length != 0 ? String.valueOf(args[0]) : null));
            }
        });
        mSocket.onAnyIncoming(new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                String event = (String) args[0];
                Object[] eventArgs = Arrays.copyOfRange(args, 1, args.length);
                if ("message".equals(event) && eventArgs.length != 0 && eventArgs[0] instanceof JSONObject) {
                    callback.onMessage((JSONObject) eventArgs[0], null);
                } else if ("message".equals(event) && eventArgs.length != 0) {
                    callback.onMessage(String.valueOf(eventArgs[0]), null);
                } else {
                    callback.on(event, null, eventArgs);
                }
            }
        });
        mSocket.connect();
    }

    public void emit(String event, Object... args) {
        mSocket.emit(event, args);
    }

    public void send(String message) {
        mSocket.send(message);
    }

    public void send(JSONObject message) {
        mSocket.send(message);
    }

    public void disconnect() {
        mSocket.disconnect();
    }
}
