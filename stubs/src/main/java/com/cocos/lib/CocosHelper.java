// Stand-in for the Cocos engine's CocosHelper: there is no game thread here, so a task runs at once.
package com.cocos.lib;

public class CocosHelper {

    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
