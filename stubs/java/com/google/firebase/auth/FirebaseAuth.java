// Stand-in for Firebase Authentication (not served here). The app never signs a user in through
// Firebase (its login is the backend's), so there is no Firebase user to sign out.
package com.google.firebase.auth;

public final class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void signOut() {
    }
}
