package talents.learnearn;

import android.app.Application;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;

import talents.learnearn.Server.SecureSocket;
import talents.learnearn.compatibility.Compatibility;

/**
 * The application. It reads the device id and creates the notification channel once at start,
 * and keeps a reference to itself for code that has no Context of its own (the pinned socket
 * factory). It holds the app's two request queues, so that their dispatcher threads start once.
 */
public class LearnEarn extends Application {

    /**
     * Weekday of the bonanza quiz, compared with Calendar.DAY_OF_WEEK.
     */
    public static int BONANZA_Day = Calendar.SUNDAY;

    private static LearnEarn instance;

    private RequestQueue requestQueue, pinnedRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Read here, not in SplashActivity, so that a process started by a broadcast has it too.
        SplashActivity.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Notifications on API 26 and up are posted to this channel.
        Compatibility.CreateChannel(this);
    }

    public static LearnEarn getInstance() {
        return instance;
    }

    public static synchronized RequestQueue requestQueue() {
        if (instance.requestQueue == null) instance.requestQueue = Volley.newRequestQueue(instance);
        return instance.requestQueue;
    }

    /** The queue whose connections trust only the pinned server certificate. */
    public static synchronized RequestQueue pinnedRequestQueue() {
        if (instance.pinnedRequestQueue == null) instance.pinnedRequestQueue = Volley.newRequestQueue(instance, new HurlStack(null, SecureSocket.pinnedSSLSocketFactory()));
        return instance.pinnedRequestQueue;
    }
}
