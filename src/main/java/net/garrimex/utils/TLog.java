/*
 * Writes error lines to the Android log under one fixed tag.
 */
package net.garrimex.utils;

import android.util.Log;

public class TLog {
    private static final String TAG = "GarriMex";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
