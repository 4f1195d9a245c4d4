package io.socket;

/**
 * Stand-in for a query parameter of the old socket.io Java client API that SocketManager is
 * written against; SocketIO puts each one into the connection's query.
 */
public class UrlParam {

    private String mKey;

    private String mValue;

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
