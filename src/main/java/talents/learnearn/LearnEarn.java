package talents.learnearn;

import android.app.Application;
import android.provider.Settings;

import java.util.Calendar;

import talents.learnearn.compatibility.Compatibility;

/**
 * The application. It reads the device id and creates the notification channel once at start,
 * and keeps a reference to itself for code that has no Context of its own (the pinned socket
 * factory).
 */
public class LearnEarn extends Application {

    /**
     * Weekday of the bonanza quiz, compared with Calendar.DAY_OF_WEEK.
     */
    public static int BONANZA_Day = Calendar.SUNDAY;

    private static LearnEarn instance;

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
}
