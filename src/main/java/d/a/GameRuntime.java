/*
 * Holds the current Activity and its application context in static fields; both getters return
 * null until setCurrentActivity runs, and each call replaces both.
 */
package d.a;

import android.app.Activity;
import android.content.Context;

public class GameRuntime {

    private static Activity sCurrentActivity;
    private static Context sAppContext;

    public static void setCurrentActivity(Activity activity) {
        sCurrentActivity = activity;
        sAppContext = activity.getApplicationContext();
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
