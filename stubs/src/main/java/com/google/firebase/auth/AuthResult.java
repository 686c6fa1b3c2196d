// Stand-in for Firebase Auth's sign-in result; the signed-in user is read from FirebaseAuth.
package com.google.firebase.auth;

public class AuthResult {
}
