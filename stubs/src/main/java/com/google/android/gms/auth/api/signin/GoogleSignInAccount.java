// Stand-in for Google Sign-In's account: what the sign-in screen returned.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import java.util.List;

public class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String displayName;
    private final String serverAuthCode;
    final List<String> scopes;

    GoogleSignInAccount(String id, String idToken, String displayName, String serverAuthCode, List<String> scopes) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.serverAuthCode = serverAuthCode;
        this.scopes = scopes;
    }

    /**
     * The account is named by its id here, while Play services names it by the email, or gives
     * null without one.
     */
    public Account getAccount() {
        return new Account(id, "com.google");
    }

    public boolean isExpired() {
        return false;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
