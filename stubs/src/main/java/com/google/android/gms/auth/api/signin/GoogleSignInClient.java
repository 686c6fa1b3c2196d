// Stand-in for Google Sign-In's client: the sign-in Intent, silent sign-in with the kept account, sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, options.scopes);
    }

    /**
     * Returns the kept account as is, while Google Sign-In also checks the account against the
     * options' scopes.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.lastAccount == null) {
            return Task.forException(new ApiException(SIGN_IN_REQUIRED));
        }
        return Task.forResult(GoogleSignIn.lastAccount);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return Task.forResult(null);
    }
}
