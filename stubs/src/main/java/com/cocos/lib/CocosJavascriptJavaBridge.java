// Stand-in for the Cocos engine's JS bridge: there is no script engine here, so each script is
// logged and kept, in order, for a run to read what the script layer received.
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CocosJavascriptJavaBridge {

    private static final List<String> evaluated = new ArrayList<>();

    public static void evalString(String script) {
        Log.i("CocosJsBridge", script);
        evaluated.add(script);
    }

    public static List<String> getEvaluatedScripts() {
        return evaluated;
    }
}
