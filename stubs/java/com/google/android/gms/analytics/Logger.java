package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' logger: the stand-in Tracker logs every hit, whatever the level.
 */
public class Logger {

    public void setLogLevel(int logLevel) {
    }
}
