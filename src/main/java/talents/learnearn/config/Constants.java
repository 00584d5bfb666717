/*
 * Collects the integer codes shared across the app: status flags, notification-type flags, server
 * error codes, payment result codes, and request codes. Values are only unique within their own
 * group. For example, EXCEPTION and WELCOME_NOTIFICATION are both 1. So a number means something
 * only when it is compared against the group it came from.
 */
package talents.learnearn.config;

public class Constants {

    // success flag
    public static final int SUCCESS = 0;
    /**
     * This value, 15, is the same as ERROR_CODE_INCORRECT_PASSWORD. A check against one will also
     * match the other.
     */
    public static final int POINT_NOTIFICATION_FOR_TEST = 15;
    public static final int EXCEPTION = 1;
    // notification flags
    public static final int WELCOME_NOTIFICATION = 1;
    public static final int SUBSCRIPTION_NOTIFICATION = 2;
    public static final int POINT_NOTIFICATION = 3;
    public static final int BEFORE_SUB_EXPIRY_NOTIFICATION = 4;
    public static final int ON_SUB_EXPIRY_NOTIFICATION = 5;
    public static final int REFERRAL_JOIN_NOTIFICATION = 6;
    public static final int REFERRAL_SUB_NOTIFICATION = 7;
    public static final int RESULT_NOTIFICATION = 8;
    public static final int REDEEM_CASH = 9;
    public static final int REDEEM_POINT = 10;
    public static final int SIMPLE = 11;
    /**
     * SHARE is the "notiftype" value that NotificationReciever puts on the home-screen intent.
     */
    public static final int SHARE = 12;

    public static final int REFERRAL_NOTIFICATION = 122;   // flag for notification purpose
    public static final int GAME_SUBMIT_NOTIFICATION = 140;

    // error code
    public static final int ERROR_CODE_LOW_AMOUNT = 13;
    public static final int ERROR_CODE_BLOCKED_NO = 14;
    public static final int ERROR_CODE_INCORRECT_PASSWORD = 15;
    public static final int ERROR_CODE_INVALID_TOKEN = 16;
    public static final int ERROR_CODE_INCORRECT_NO  = 17;


    // paytm errcodes
    public static final int ERR_TXN_SUCCESS = 18;
    public static final int ERR_TXN_FAILURE = 19;
    public static final int ERR_PENDING = 20;
    public static final int ERR_OPEN = 21;
    public static final int ERR_CHEKSUM = 23;
    public static final int ERR_INVALID_PLAN_ID = 24;
    public static final int ERR_INVALID_ORDERID = 29;

    /**
     * These reuse numbers from the notification flags: 4 equals BEFORE_SUB_EXPIRY_NOTIFICATION,
     * and 2 equals SUBSCRIPTION_NOTIFICATION. They should only be compared against redeem
     * responses.
     */
    public static final int INSUFFICIENT_POINTS = 4;
    public static final int EXCEED_REDEEM_POINTS_LIMIT = 2;

    public static final int EVENT_ALREADY_SUBSCRIBED = 30;
    public static final int EVENT_NOT_SUBSCRIBED = 31;
    public static final int NOT_BONANZA_DAY = 32;
    public static final int ERR_QUIZ_NOT_AVAILABLE = 33;
    /**
     * DUPLICATE_REQUEST is 3, which is the same value as POINT_NOTIFICATION.
     */
    public static final int DUPLICATE_REQUEST = 3;

    public static final int REQ_BONANZA_BUY = 221;
    public static final int GET_BONZA_QUS = 220;

    public static final int REQ_GET_UPDATE_PAYTM = 223;



}
