// Stand-in for Firebase Instance ID (not served here): hands out a random token for this app
// instance and keeps it until deleteInstanceId() drops it.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The current token; a new random one is made when there is none. */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    /** Drops the token; the next getToken() makes a new one. */
    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
