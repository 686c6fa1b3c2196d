// Stand-in for Firebase Auth's user: its uid is derived from the provider and the token.
package com.google.firebase.auth;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {

    private final String provider;
    private final String uid;

    FirebaseUser(String provider, String token) {
        this.provider = provider;
        this.uid = UUID.nameUUIDFromBytes((provider + ":" + token).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String getUid() {
        return uid;
    }

    /**
     * This is always null in this stub, while Firebase returns the account's email when it has
     * one.
     */
    public String getEmail() {
        return null;
    }

    public String getDisplayName() {
        return provider + " user";
    }

    public String getPhoneNumber() {
        return null;
    }

    public Uri getPhotoUrl() {
        return Uri.parse("content://firebase.stub/photo/" + uid);
    }
}
