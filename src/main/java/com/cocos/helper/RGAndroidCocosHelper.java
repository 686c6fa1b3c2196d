/*
 * Static getters for the advertising id and the ids kept by the AppsFlyer and ThinkingAnalytics
 * SDKs, all built on the application context from GameRuntime, which is null until
 * GameRuntime.setCurrentActivity has run.
 */
package com.cocos.helper;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import d.a.GameRuntime;

public class RGAndroidCocosHelper {

    public static final String TA_APP_ID = "ubermensch";

    public static String GetGaid() {
        try {
            // The Play services lookup blocks and throws on the main thread or when the service is
            // missing; any such failure yields an empty string.
            return AdvertisingIdClient.getAdvertisingIdInfo(GameRuntime.getAppContext()).getId();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String GetDistinctId() {
        return thinkingAnalytics().getDistinctId();
    }

    public static String getTADeviceId() {
        return thinkingAnalytics().getDeviceId();
    }

    public static String GetAppsflyerDeviceId() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(GameRuntime.getAppContext());
    }

    private static ThinkingAnalyticsSDK thinkingAnalytics() {
        return ThinkingAnalyticsSDK.sharedInstance(GameRuntime.getAppContext(), TA_APP_ID);
    }
}
