package com.cocos.helper;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import d.a.GameRuntime;

/**
 * Reads the ids that the analytics and advertising SDKs keep, for the game's script layer.
 */
public class RGAndroidCocosHelper {

    public static final String TA_APP_ID = "ubermensch";

    public static String GetGaid() {
        try {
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
        Context context = GameRuntime.getAppContext();
        return ThinkingAnalyticsSDK.sharedInstance(context, TA_APP_ID);
    }
}
