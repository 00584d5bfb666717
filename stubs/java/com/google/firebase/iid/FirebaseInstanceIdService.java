// Stand-in for Firebase Instance ID (not served here): the service told about a new token.
// A caller playing the push service calls onTokenRefresh after a token is made.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
