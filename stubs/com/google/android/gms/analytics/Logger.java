// Stand-in for Google Analytics (Play services) Logger: only holds the log level.
package com.google.android.gms.analytics;

public class Logger {
    private volatile int logLevel;

    Logger() {
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
