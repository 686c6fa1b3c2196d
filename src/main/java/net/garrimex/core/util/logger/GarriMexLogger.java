/*
 * Sends error messages with their stack traces to the Android log under one tag.
 */
package net.garrimex.core.util.logger;

import android.util.Log;

public class GarriMexLogger {
    private static final String TAG = "GarriMex";

    public static void error(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
