package io.socket;

/**
 * Stand-in for the connection error of the old socket.io Java client API that SocketManager is
 * written against.
 */
public class SocketIOException extends Exception {

    public SocketIOException(String message) {
        super(message);
    }
}
