/*
 * Looks up resources by name through the application context that init keeps, so init must run
 * before any lookup.
 */
package net.garrimex.utils;

import android.content.Context;

/** Resource ids by name, for library code that can't see the app's R. */
public class ResResolver {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getViewId(String name) {
        return getId(name, "id");
    }

    public static String getString(String name) {
        return sContext.getString(getId(name, "string"));
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString then throws
     * Resources.NotFoundException.
     */
    private static int getId(String name, String type) {
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }
}
