// Stand-in for Firebase Auth (sign-in service, not served): what a successful sign-in or account
// creation gives back.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
