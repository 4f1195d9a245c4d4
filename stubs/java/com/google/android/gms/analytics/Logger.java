package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' logger: it only keeps the level it is given.
 */
public class Logger {

    private int mLogLevel;

    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }
}
