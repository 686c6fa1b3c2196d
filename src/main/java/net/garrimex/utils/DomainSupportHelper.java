package net.garrimex.utils;

import android.net.Uri;

public class DomainSupportHelper {

    /** The URL with its host set to the configured customer-service domain (garrimex_domain). */
    public static String correctDomain(String url) {
        return Uri.parse(url).buildUpon().authority(ResResolver.getString("garrimex_domain")).build().toString();
    }
}
