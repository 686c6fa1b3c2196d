// Stand-in for the AppsFlyer SDK: its id, made once per install.
package com.appsflyer;

import android.content.Context;

import stub.InstallId;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public String getAppsFlyerUID(Context context) {
        return InstallId.get(context, "appsflyer");
    }
}
