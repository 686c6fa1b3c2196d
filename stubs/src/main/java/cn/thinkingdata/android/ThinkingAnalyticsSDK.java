// Stand-in for the ThinkingAnalytics SDK: its distinct id and device id, each made once per install.
package cn.thinkingdata.android;

import android.content.Context;

import stub.InstallId;

public class ThinkingAnalyticsSDK {

    private final Context context;
    private final String appId;

    private ThinkingAnalyticsSDK(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        return new ThinkingAnalyticsSDK(context, appId);
    }

    public String getDistinctId() {
        return InstallId.get(context, "ta_distinct_" + appId);
    }

    public String getDeviceId() {
        return InstallId.get(context, "ta_device");
    }
}
