/*
 * Reacts to one custom broadcast action by opening the home screen. It sends a "notiftype" extra
 * so the home screen can tell it was opened for sharing. Broadcasts with any other action are
 * ignored.
 */
package talents.learnearn.compatibility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talents.learnearn.Activity.HomeActivity;
import talents.learnearn.config.Constants;

public class NotificationReciever extends BroadcastReceiver {
    public NotificationReciever() {
        // Required empty public constructor
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the string literal means a broadcast with a null action simply fails
        // the test instead of throwing.
        if ("braingain.apps.learnnearn.share".equals(intent.getAction())) {
            Intent homeIntent = new Intent(context, HomeActivity.class);
            // The extra is Constants.SHARE (12); the receiving activity reads it under the
            // "notiftype" key.
            homeIntent.putExtra("notiftype",Constants.SHARE);
            // starting an activity from a receiver context needs a new task
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent);
        }
    }
}
