/*
 * Runs tasks either on one background thread, one at a time in submission order, or posted to the
 * main looper's queue.
 */
package net.garrimex.core.util.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiExecutor {

    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void runAsync(Runnable runnable) {
        background.execute(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
