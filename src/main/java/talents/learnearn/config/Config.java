package talents.learnearn.config;

public class Config {
    // global topic to receive app wide push notifications
    public static final String TOPIC_GLOBAL = "global";

    // broadcast receiver intent filters
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    // id to handle the notification in the notification tray
    public static final int NOTIFICATION_ID = 100;


    /**
     * Kept distinct from NOTIFICATION_ID, so a big-image notification does not replace the plain
     * one in the tray.
     */
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    /**
     * Renaming this preferences file leaves values saved under the old name unread.
     */
    public static final String SHARED_PREF = "ah_firebase";
    public static final String OTP_DELIMITER = ":";
    public static final String SMS_ORIGIN = "INFOTP";


}
