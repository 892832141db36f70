// Stand-in for the Splunk MINT crash-reporting SDK: starts a "session" by remembering the API key
// and installing (once) an uncaught-exception handler that logs the crash before passing it on.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {
    private static final String TAG = "Mint";

    /** Key of the last session started, or null if none was started. */
    public static volatile String sessionKey;

    private static boolean handlerInstalled;

    private Mint() {
    }

    public static synchronized void initAndStartSession(Context context, String apiKey) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        sessionKey = apiKey;
        if (!handlerInstalled) {
            handlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable error) {
                    Log.e(TAG, "Crash in session " + sessionKey + " on thread " + thread.getName(), error);
                    if (previous != null) {
                        previous.uncaughtException(thread, error);
                    }
                }
            });
        }
        Log.i(TAG, "Session started");
    }
}
