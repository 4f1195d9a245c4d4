package io.socket;

/**
 * Stand-in for the acknowledgement handle of the old socket.io Java client API that SocketManager
 * is written against. SocketIO hands every event on without one.
 */
public interface IOAcknowledge {

    void ack(Object... args);
}
