// Replacement for the channel SDK's logger: writes to android.util.Log.
package com.calvevia.sdk.log;

import android.util.Log;

public class Logger {
    private static final Logger DEV = new Logger();
    private static final String TAG = "ChannelSdk";

    public static Logger dev() {
        return DEV;
    }

    public void i(String message) {
        Log.i(TAG, message);
    }

    public void e(String message) {
        Log.e(TAG, message);
    }
}
