/*
 * Turns each Java result into one script statement that calls the same-named function on the
 * script object RGCocosCallbackHelper, then runs it on the game thread through the Cocos bridge.
 */
package com.cocos.helper;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import org.json.JSONObject;

/**
 * Hands platform results to the game's script layer: each call becomes one script call, with every
 * argument as a quoted JS string, evaluated on the game thread.
 */
public class RGCocosCallbackHelper {

    public static void PFLoginCallBackNew(String pf, String result, String error) {
        callScript("PFLoginCallBackNew", pf, result, error);
    }

    public static void PFLoginCallBack(String pf, String result, String error) {
        callScript("PFLoginCallBack", pf, result, error);
    }

    public static void GetPFCodeCallBack(String result, String error) {
        callScript("GetPFCodeCallBack", result, error);
    }

    public static void LoginGuestCallBack(String result, String error) {
        callScript("LoginGuestCallBack", result, error);
    }

    private static void callScript(String function, String... args) {
        StringBuilder script = new StringBuilder("RGCocosCallbackHelper.").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            // Each value is quoted and escaped by JSONObject.quote, with null sent as an empty
            // string; for example callScript("GetPFCodeCallBack", "a\"b", null) builds
            // RGCocosCallbackHelper.GetPFCodeCallBack("a\"b","").
            script.append(i == 0 ? "" : ",").append(JSONObject.quote(args[i] == null ? "" : args[i]));
        }
        // The text is built on the calling thread, and only its final copy crosses to the game
        // thread.
        final String call = script.append(')').toString();
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(call);
            }
        });
    }
}
