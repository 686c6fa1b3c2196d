// Stand-in for Firebase Auth: a credential with a non-empty token signs in, any other fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return Task.forException(new IllegalArgumentException("empty " + credential.provider + " token"));
        }
        // The token is never checked here, whereas Firebase verifies it with the provider.
        currentUser = new FirebaseUser(credential.provider, credential.token);
        return Task.forResult(new AuthResult());
    }
}
