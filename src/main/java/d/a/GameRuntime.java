package d.a;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the running game Activity and the application Context for code that has neither.
 */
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
