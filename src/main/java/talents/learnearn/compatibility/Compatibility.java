/*
 * Picks a notification builder for the running Android version so callers never check API levels
 * themselves. Each public method compares Build.VERSION.SDK_INT against the highest threshold
 * first: O (26), then LOLLIPOP (21), then JELLY_BEAN (16). It hands its arguments unchanged to the
 * first matching helper class: ApiTwentySixPlus, ApiTwentyOnePlus, ApiSixteenPlus, or
 * ApiElevenPlus for anything lower. The class holds no state, so methods may be called in any
 * order. Channel creation is the one call with no fallback below O.
 */
package talents.learnearn.compatibility;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class Compatibility {

    /**
     * Only devices on API 26 or later get a channel created. On older versions this returns
     * without doing anything, since notification channels do not exist before O.
     */
    public static void CreateChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ApiTwentySixPlus.CreateChannel(context);
        }
    }

    /**
     * The checks run from the newest level down because each test is "at least". For example, a
     * device on API 28 passes the O test and uses ApiTwentySixPlus. API 22 fails O and passes
     * LOLLIPOP. API 19 lands on JELLY_BEAN. API 15 falls through to ApiElevenPlus. Putting a lower
     * check first would send newer devices to an older builder.
     */
    public static Notification createSimpleNotification(Context context, String title, String text, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ApiTwentySixPlus.createSimpleNotification(context, title, text, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ApiTwentyOnePlus.createSimpleNotification(context, title, text, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ApiSixteenPlus.createSimpleNotification(context, title, text, pendingIntent);
        } else {
            return ApiElevenPlus.createSimpleNotification(context, title, text, pendingIntent);
        }
    }

    /**
     * Uses the same four-way dispatch as createSimpleNotification, passing a single description
     * string instead of title and text.
     */
    public static Notification createWelComeNotifications(Context context, String des, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ApiTwentySixPlus.createWelComeNotifications(context, des, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ApiTwentyOnePlus.createWelComeNotifications(context, des, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ApiSixteenPlus.createWelComeNotifications(context, des, pendingIntent);
        } else {
            return ApiElevenPlus.createWelComeNotifications(context, des, pendingIntent);
        }
    }

    /**
     * Same version dispatch, with the description passed straight to the helper for the running
     * API level.
     */
    public static Notification createPointMessageNotification(Context context, String des, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ApiTwentySixPlus.createPointMessageNotification(context, des, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ApiTwentyOnePlus.createPointMessageNotification(context, des, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ApiSixteenPlus.createPointMessageNotification(context, des, pendingIntent);
        } else {
            return ApiElevenPlus.createPointMessageNotification(context, des, pendingIntent);
        }
    }

    /**
     * Same version dispatch; every branch returns the helper's Notification directly.
     */
    public static Notification createRedeemedPointNotification(Context context, String des, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ApiTwentySixPlus.createRedeemedPointNotification(context, des, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ApiTwentyOnePlus.createRedeemedPointNotification(context, des, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ApiSixteenPlus.createRedeemedPointNotification(context, des, pendingIntent);
        } else {
            return ApiElevenPlus.createRedeemedPointNotification(context, des, pendingIntent);
        }
    }

    /**
     * Same version dispatch as the other single-description builders.
     */
    public static Notification createRedeemedCashNotification(Context context, String des, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ApiTwentySixPlus.createRedeemedCashNotification(context, des, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ApiTwentyOnePlus.createRedeemedCashNotification(context, des, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ApiSixteenPlus.createRedeemedCashNotification(context, des, pendingIntent);
        } else {
            return ApiElevenPlus.createRedeemedCashNotification(context, des, pendingIntent);
        }
    }

    /**
     * Takes a sender and a message, both forwarded in that order to the chosen helper.
     */
    public static Notification createSubNotification(Context context, String from, String message, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ApiTwentySixPlus.createSubNotification(context, from, message, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ApiTwentyOnePlus.createSubNotification(context, from, message, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ApiSixteenPlus.createSubNotification(context, from, message, pendingIntent);
        } else {
            return ApiElevenPlus.createSubNotification(context, from, message, pendingIntent);
        }
    }

    /**
     * Same two-string dispatch as createSubNotification, forwarding the sender and the message.
     */
    public static Notification createResultNotification(Context context, String from, String message, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ApiTwentySixPlus.createResultNotification(context, from, message, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ApiTwentyOnePlus.createResultNotification(context, from, message, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ApiSixteenPlus.createResultNotification(context, from, message, pendingIntent);
        } else {
            return ApiElevenPlus.createResultNotification(context, from, message, pendingIntent);
        }
    }

    /**
     * Takes only a sender string plus the intent; every API-level branch receives that same
     * argument list.
     */
    public static Notification createBeforeSubExpiryNotification(Context context, String from, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ApiTwentySixPlus.createBeforeSubExpiryNotification(context, from, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ApiTwentyOnePlus.createBeforeSubExpiryNotification(context, from, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ApiSixteenPlus.createBeforeSubExpiryNotification(context, from, pendingIntent);
        } else {
            return ApiElevenPlus.createBeforeSubExpiryNotification(context, from, pendingIntent);
        }
    }

    /**
     * Takes a single message string and dispatches it by API level like the others.
     */
    public static Notification createOnSubExpiryNotification(Context context, String message, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ApiTwentySixPlus.createOnSubExpiryNotification(context, message, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ApiTwentyOnePlus.createOnSubExpiryNotification(context, message, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ApiSixteenPlus.createOnSubExpiryNotification(context, message, pendingIntent);
        } else {
            return ApiElevenPlus.createOnSubExpiryNotification(context, message, pendingIntent);
        }
    }

    /**
     * Same version dispatch, forwarding the message unchanged.
     */
    public static Notification createReferralJoinNotification(Context context, String message, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ApiTwentySixPlus.createReferralJoinNotification(context, message, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ApiTwentyOnePlus.createReferralJoinNotification(context, message, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ApiSixteenPlus.createReferralJoinNotification(context, message, pendingIntent);
        } else {
            return ApiElevenPlus.createReferralJoinNotification(context, message, pendingIntent);
        }
    }

    /**
     * Same version dispatch, forwarding the message unchanged.
     */
    public static Notification createReferralSubscriptionNotification(Context context, String message, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ApiTwentySixPlus.createReferralSubscriptionNotification(context, message, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ApiTwentyOnePlus.createReferralSubscriptionNotification(context, message, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ApiSixteenPlus.createReferralSubscriptionNotification(context, message, pendingIntent);
        } else {
            return ApiElevenPlus.createReferralSubscriptionNotification(context, message, pendingIntent);
        }
    }


    /**
     * Takes the sender string and the intent. All four API-level helpers are called with that same
     * pair.
     */
    public static Notification createGameOver(Context context, String from, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ApiTwentySixPlus.createGameOver(context, from, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ApiTwentyOnePlus.createGameOver(context, from, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ApiSixteenPlus.createGameOver(context, from, pendingIntent);
        } else {
            return ApiElevenPlus.createGameOver(context, from,  pendingIntent);
        }
    }

    /**
     * Unlike the other methods, the helper's parameter order differs from this method's: it
     * receives from, pendingIntent, des. So the des argument moves to last place. Below JELLY_BEAN
     * no helper is called and the method returns null, so callers must handle a null Notification
     * on those versions.
     */
    public static Notification createBigPictureNotifications(Context context, String from, String des, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ApiTwentySixPlus.createBigPicureNotificcation(context, from, pendingIntent, des);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ApiTwentyOnePlus.createBigPicureNotificcation(context, from, pendingIntent, des);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ApiSixteenPlus.createBigPicureNotificcation(context, from, pendingIntent, des);
        } else {
            return null;
        }

    }
}
