// Stand-in for Google Play services' AdvertisingIdClient: an advertising id made once per install.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import stub.InstallId;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(InstallId.get(context, "gaid"));
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
