/*
 * Turns FCM data messages into system notifications. onMessageReceived parses the "body" data
 * entry as JSON and passes it to getNotificationType. That method reads the integer
 * NotificationType and fills a message from string resources and payload fields. It wraps a target
 * activity in a PendingIntent, gets the Notification from Compatibility and posts it through
 * NotificationManager. sessionManager is created for each message before dispatch; it decides
 * whether anything is shown and which activity opens. A newer notification with the same id
 * replaces the shown one, so quiz and test point results share id 3.
 */
package talents.learnearn.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import talents.learnearn.Activity.HomeActivity;
import talents.learnearn.Activity.Login_Activity;
import talents.learnearn.R;
import talents.learnearn.Util.NotificationUtils;
import talents.learnearn.Util.SessionManager;
import talents.learnearn.compatibility.Compatibility;
import talents.learnearn.config.Constants;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    private NotificationUtils notificationUtils;
    SessionManager sessionManager;

    /**
     * Fetched from the system on each getNotificationType call, before any case posts through it.
     */
    NotificationManager mNotificationManager;
    /**
     * Text of the notification being built. Each case that shows text sets it before use, so
     * nothing carries over between messages.
     */
    private String msg;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        Log.e(TAG, "remote:" + remoteMessage.toString());
        // Created before the type dispatch because getNotificationType reads the login state from
        // this field on every message.
        sessionManager = new SessionManager(getApplicationContext());

        if (remoteMessage == null)
            return;

        // Only data messages are handled. The whole payload must be a JSON object stored as a
        // string under the "body" key, e.g. body = {"NotificationType":"...","Name":"..."}.
        // Malformed JSON is logged and dropped without a notification.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Data Payload: " + remoteMessage.getData().get("body"));
            try {
                JSONObject json = new JSONObject(remoteMessage.getData().get("body"));
                getNotificationType(json);
            } catch (JSONException e) {
                Log.e(TAG, "Exception: " + e.getMessage());

            }
        }

        remoteMessage.getNotification();
    }

    public void getNotificationType(JSONObject data) {
        final String serverMessage;
        // The app name is the title passed to most of the builders below.
        final String appName = getApplicationContext().getString(R.string.app_name);
        String coupon = "";
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // optString turns either a string or a number into text, and a missing field becomes "0".
        // A non-numeric value throws NumberFormatException, which is caught neither here nor in
        // onMessageReceived.
        int notificationType = Integer.parseInt(data.optString("NotificationType", "0"));
        // only the welcome notification is shown to users who are not logged in
        if (notificationType == Constants.WELCOME_NOTIFICATION || sessionManager.isLoggedIn()) {

            // Types with no matching case post nothing. Every case builds its Intent,
            // PendingIntent and Notification locally, so msg and mNotificationManager are the only
            // shared state.
            switch (notificationType) {

            /*
             * welcome, subscription and quiz result notifications
             */
                case Constants.WELCOME_NOTIFICATION:
                    // Declared inside the first case, but in scope for the whole switch block,
                    // which is why the later cases assign it without declaring it.
                    Notification notification;
                    // %name% is replaced by the name with a space on each side, e.g. Name "Quiz
                    // Fan" becomes " Quiz Fan ". A missing Name gives "LearnEarn User".
                    String name = data.optString("Name", "LearnEarn User");
                    msg = getApplicationContext().getString(R.string.welcome_message)
                            .replace("%name%", " " + name + " ");
                    Intent intent1 = null;
                    // Both branches open Login_Activity; only the logged-in branch adds the
                    // notiftype extra.
                    if (sessionManager.isLoggedIn()) {
                        intent1 = new Intent(getApplicationContext(), Login_Activity.class);
                        intent1.putExtra("notiftype", Constants.WELCOME_NOTIFICATION);
                    } else {
                        intent1 = new Intent(getApplicationContext(), Login_Activity.class);
                    }
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // A time-based action makes each Intent unequal to earlier ones under
                    // filterEquals. So the PendingIntent is a new one, not an older one for the
                    // same request code, and it carries this message's extras.
                    intent1.setAction(Long.toString(System.currentTimeMillis()));
                    PendingIntent pendingIntent1 = PendingIntent.getActivity(getApplicationContext(), 1, intent1,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    notification = Compatibility.createWelComeNotifications(getApplicationContext(), msg, pendingIntent1);
                    // Posted as id 1, so a later welcome replaces an earlier one still on screen.
                    mNotificationManager.notify(1, notification);
                    break;


                case Constants.SUBSCRIPTION_NOTIFICATION:
                    // %sub% gets the payload's Name and %date% its Valid field; missing fields
                    // become empty text. Posted as id 2 with request code 2.
                    String valid = data.optString("Valid", "");
                    name = data.optString("Name", "");
                    msg = getApplicationContext().getString(R.string.subscription_message)
                            .replace("%sub%", "" + name)
                            .replace("%date%", "" + valid);
                    Intent intent2 = new Intent(getApplicationContext(), HomeActivity.class);
                    intent2.putExtra("notiftype", Constants.SUBSCRIPTION_NOTIFICATION);
                    intent2.setAction(Long.toString(System.currentTimeMillis()));
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pendingIntent2 = PendingIntent.getActivity(getApplicationContext(), 2, intent2,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    notification = Compatibility.createSubNotification(getApplicationContext(), appName, msg, pendingIntent2);
                    mNotificationManager.notify(2, notification);
                    break;

                case Constants.POINT_NOTIFICATION:
                    // The counts stay strings, so the full-score test below is a text comparison:
                    // "10" and "10.0" do not match.
                    String correctAnswers = data.optString("CorrectAnswers", "0");
                    String totalQuestion = data.optString("totalQuestion", "10");
                    String pointsEarned = data.optString("PointsEarned", "0");
                    msg = getApplicationContext().getString(R.string.point_message).
                            replace("%qus%", "" + correctAnswers).
                            replace("%QUSC%", "" + totalQuestion);
                    // Any "questions1" marker in the resource text is made singular only when
                    // CorrectAnswers is exactly "1"; any other value gives "questions".
                    if (correctAnswers.equalsIgnoreCase("1")) {
                        msg = msg.replace("questions1", "question");
                    } else {
                        msg = msg.replace("questions1", "questions");
                    }

                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    intent.setAction(Long.toString(System.currentTimeMillis()));
                    // A full score, e.g. "10" of "10", drops the resource text for a fixed
                    // sentence, adds the SHARE extra and uses the big picture style with request
                    // code 12. Any other score uses the point style with request code 3.
                    if (correctAnswers.equals(totalQuestion)) {
                        msg = "You correctly answered " + correctAnswers + " questions";
                        intent.putExtra("notiftype", Constants.SHARE);
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 12, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notification = Compatibility.createBigPictureNotifications(getApplicationContext(), msg,
                                "Check result @10:00 am tomorrow", pendingIntent);
                    } else {
                        intent.putExtra("notiftype", Constants.POINT_NOTIFICATION);
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 3, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notification = Compatibility.createPointMessageNotification(getApplicationContext(), msg, pendingIntent);
                    }
                    // Both branches post as id 3, as does the test result case, so a newer score
                    // replaces an older one.
                    mNotificationManager.notify(3, notification);
                    break;

                // subscription expiry reminder: expiring today or in a few days
                case Constants.BEFORE_SUB_EXPIRY_NOTIFICATION:
                    String daysLeft = data.optString("DaysLeft", "1");
                    // Exactly "1", also the default when DaysLeft is missing, uses the on-expiry
                    // builder as id 4 with request code 5. Any other value uses the before-expiry
                    // builder as id 5 with request code 4, so the two notices can be shown
                    // together.
                    if (daysLeft.equalsIgnoreCase("1")) {
                        Intent intent3 = new Intent(getApplicationContext(), HomeActivity.class);
                        intent3.putExtra("notiftype", Constants.BEFORE_SUB_EXPIRY_NOTIFICATION);
                        intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent3.setAction(Long.toString(System.currentTimeMillis()));
                        PendingIntent pendingIntent3 = PendingIntent.getActivity(getApplicationContext(), 5, intent3,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notification = Compatibility.createOnSubExpiryNotification(getApplicationContext(), appName, pendingIntent3);
                        mNotificationManager.notify(4, notification);
                        break;

                    } else {
                        Intent intent4 = new Intent(getApplicationContext(), HomeActivity.class);
                        intent4.putExtra("notiftype", Constants.BEFORE_SUB_EXPIRY_NOTIFICATION);
                        intent4.setAction(Long.toString(System.currentTimeMillis()));
                        intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent pendingIntent4 = PendingIntent.getActivity(getApplicationContext(), 4, intent4,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notification = Compatibility.createBeforeSubExpiryNotification(getApplicationContext(), appName, pendingIntent4);
                        mNotificationManager.notify(5, notification);
                        // Each branch ends with its own break, so control never falls into the
                        // referral case below.
                        break;
                    }
                // a referred user joined
                case Constants.REFERRAL_JOIN_NOTIFICATION:
                    Log.d(TAG, "Referral joined");
                    // Unlike the other cases, this Intent gets no unique action. Repeated
                    // referral-join notices therefore reuse one PendingIntent for request code 6,
                    // updated with the current extras, and post as id 6.
                    Intent intent6 = new Intent(getApplicationContext(), HomeActivity.class);
                    intent6.putExtra("notiftype", Constants.REFERRAL_JOIN_NOTIFICATION);
                    intent6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pendingIntent6 = PendingIntent.getActivity(getApplicationContext(), 6, intent6,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    notification = Compatibility.createReferralJoinNotification(getApplicationContext(), appName, pendingIntent6);
                    mNotificationManager.notify(6, notification);
                    break;
                case Constants.REFERRAL_SUB_NOTIFICATION:
                    // Referral subscription notices open HomeActivity with request code 7 and post
                    // as id 7.
                    Intent intent7 = new Intent(getApplicationContext(), HomeActivity.class);
                    intent7.putExtra("notiftype", Constants.REFERRAL_SUB_NOTIFICATION);
                    intent7.setAction(Long.toString(System.currentTimeMillis()));
                    intent7.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pendingIntent7 = PendingIntent.getActivity(getApplicationContext(), 7, intent7,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    notification = Compatibility.createReferralSubscriptionNotification(getApplicationContext(), appName, pendingIntent7);
                    mNotificationManager.notify(7, notification);
                    break;

                case Constants.RESULT_NOTIFICATION:
                    String rewardAmount = data.optString("rewardAmount", "0");
                    coupon = data.optString("coupon", "");
                    String couponCount = data.optString("couponCount", "0");
                    String subscriptionAmount = data.optString("subscriptionAmount", "");
                    String message = "";
                    // Builds an optional clause. A subscription amount adds the and_a_free_sub_of
                    // text. A coupon then wraps it: the coupon and that clause go to
                    // and_a_coupon_of as one argument, e.g. coupon "C1" plus the subscription
                    // clause gives "C1 <subscription clause>".
                    if (subscriptionAmount.trim().length() != 0) {
                        message = getString(R.string.and_a_free_sub_of, subscriptionAmount);
                    }
                    if (coupon.trim().length() != 0) {
                        if (message.trim().length() == 0) {
                            message = getString(R.string.and_a_coupon_of, coupon);
                        } else {
                            message = getString(R.string.and_a_coupon_of, coupon + " " + message);
                        }
                    }

                    // result_massage takes one argument: the reward amount alone, or the amount
                    // followed by a space and the clause. For example reward "100" with coupon
                    // "C1" and no subscription gives "100 " plus the and_a_coupon_of text for
                    // "C1".
                    if (message.length() == 0) {
                        msg = getString(R.string.result_massage, rewardAmount);
                    } else {
                        msg = getString(R.string.result_massage, rewardAmount + " " + message);
                    }
                    try {
                        int couponCnt = Integer.parseInt(couponCount);
                        // A count above 1 rewrites the words "a coupon" in the final text, e.g.
                        // "3" gives "3 coupons". A non-numeric count is ignored and the text left
                        // as is.
                        if (couponCnt > 1) {
                            msg = msg.replace("a coupon", couponCount + " coupons");
                        }
                    } catch (Exception e) {

                    }

                    Intent intent8 = new Intent(getApplicationContext(), HomeActivity.class);
                    intent8.putExtra("notiftype", Constants.RESULT_NOTIFICATION);
                    intent8.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent8.setAction(Long.toString(System.currentTimeMillis()));
                    PendingIntent pendingIntent8 = PendingIntent.getActivity(getApplicationContext(), 8, intent8,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    notification = Compatibility.createResultNotification(getApplicationContext(),
                            appName,
                            msg,
                            pendingIntent8);
                    mNotificationManager.notify(8, notification);
                    break;
                // result of a cash redeem request
                case Constants.REDEEM_CASH:
                    String redeemAmount = data.optString("RAmount", "0");
                    String status = data.optString("Status", "-1");
                    // A non-zero RemainingAmount picks redeem_request_cash_free with only the
                    // amount. Zero or missing picks redeem_request_cash, with "accepted" for
                    // Status "1" and "rejected" for anything else, including the default "-1". A
                    // non-numeric RemainingAmount throws NumberFormatException.
                    if (Float.parseFloat(data.optString("RemainingAmount", "0")) != 0) {
                        msg = getString(R.string.redeem_request_cash_free, redeemAmount);
                    } else {
                        msg = getString(R.string.redeem_request_cash,
                                redeemAmount, status.equals("1") ? "accepted" : "rejected");
                    }

                    Intent intent9;
                    // Logged-in users open HomeActivity with the notiftype extra; others open
                    // Login_Activity without it. Posted as id 9 with request code 9.
                    if (sessionManager.isLoggedIn()) {
                        intent9 = new Intent(getApplicationContext(), HomeActivity.class);
                        intent9.putExtra("notiftype", Constants.REDEEM_CASH);

                    } else {
                        intent9 = new Intent(getApplicationContext(), Login_Activity.class);
                    }


                    intent9.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    intent9.setAction(Long.toString(System.currentTimeMillis()));
                    PendingIntent pendingIntent9 = PendingIntent.getActivity(getApplicationContext(), 9, intent9,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    notification = Compatibility.createRedeemedCashNotification(getApplicationContext(), msg, pendingIntent9);
                    mNotificationManager.notify(9, notification);
                    break;

                // result of a points redeem request
                case Constants.REDEEM_POINT:
                    String redeemPoint = data.optString("RAmount", "0");
                    String status10 = data.optString("Status", "-1");

                    // The placeholders are filled by plain text replacement. Status "1" reads
                    // "accepted" and any other value "rejected". Posted as id 10 with request code
                    // 10.
                    msg = getString(R.string.redeem_request_point).replace("%amount%", redeemPoint)
                            .replace("%status%", status10.equals("1") ? "accepted" : "rejected");
                    Intent intent10;
                    if (sessionManager.isLoggedIn()) {
                        intent10 = new Intent(getApplicationContext(), HomeActivity.class);
                        intent10.putExtra("notiftype", Constants.REDEEM_POINT);

                    } else {
                        intent10 = new Intent(getApplicationContext(), Login_Activity.class);
                    }

                    intent10.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent10.setAction(Long.toString(System.currentTimeMillis()));

                    PendingIntent pendingIntent10 = PendingIntent.getActivity(getApplicationContext(), 10, intent10, PendingIntent.FLAG_UPDATE_CURRENT);

                    notification = Compatibility.createRedeemedPointNotification(getApplicationContext(), msg, pendingIntent10);
                    mNotificationManager.notify(10, notification);

                    break;

                // plain message sent by the server
                case Constants.SIMPLE:
                    // The payload's message becomes the notification text under the fixed title
                    // "LearnEarn"; a missing field shows "LearnEarn User".
                    serverMessage = data.optString("message", "LearnEarn User");
                    Intent intent11;
                    // Both branches open Login_Activity; only the logged-in branch adds the
                    // notiftype extra. Posted as id 11.
                    if (sessionManager.isLoggedIn()) {
                        intent11 = new Intent(getApplicationContext(), Login_Activity.class);
                        intent11.putExtra("notiftype", Constants.SIMPLE);
                    } else {
                        intent11 = new Intent(getApplicationContext(), Login_Activity.class);
                    }
                    intent11.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    intent11.setAction(Long.toString(System.currentTimeMillis()));
                    PendingIntent pendingIntent11 = PendingIntent.getActivity(getApplicationContext(), 11, intent11,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    notification = Compatibility.createSimpleNotification(getApplicationContext(),
                            "LearnEarn",
                            serverMessage,
                            pendingIntent11);
                    mNotificationManager.notify(11, notification);
                    break;

                case Constants.REFERRAL_NOTIFICATION:
                    // Referral notifications are accepted but only logged; no notification is
                    // shown.
                    Log.d(TAG, "");
                    break;

                case Constants.GAME_SUBMIT_NOTIFICATION:
                    // Opens HomeActivity without a notiftype extra, using request code 112, and
                    // posts as id 140.
                    Intent intent13 = new Intent(getApplicationContext(), HomeActivity.class);
                    intent13.setAction(Long.toString(System.currentTimeMillis()));
                    intent13.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pendingIntent13 = PendingIntent.getActivity(getApplicationContext(), 112, intent13,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    notification = Compatibility.createGameOver(getApplicationContext(), appName, pendingIntent13);
                    mNotificationManager.notify(140, notification);
                    break;

                case Constants.POINT_NOTIFICATION_FOR_TEST:
                    // Same flow as the quiz point case, but with the point_message_for_test
                    // resource; PointsEarned is read but not used in the text.
                    String testCorrectAnswers = data.optString("CorrectAnswers", "0");
                    String testTotalQuestion = data.optString("totalQuestion", "10");
                    String testPointsEarned = data.optString("PointsEarned", "0");
                    msg = getApplicationContext().getString(R.string.point_message_for_test).replace("%qus%", "" + testCorrectAnswers).replace("%QUSC%", "" + testTotalQuestion);
                    if (testCorrectAnswers.equalsIgnoreCase("1")) {
                        msg = msg.replace("questions1", "question");
                    } else {
                        msg = msg.replace("questions1", "questions");
                    }

                    Intent intent15 = new Intent(getApplicationContext(), HomeActivity.class);
                    intent15.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    intent15.setAction(Long.toString(System.currentTimeMillis()));
                    // A full test score mirrors the quiz case but with an empty subtitle. Request
                    // codes 12 and 3 and id 3 are shared with the quiz point case, so a test
                    // result and a quiz result replace each other.
                    if (testCorrectAnswers.equals(testTotalQuestion)) {
                        msg = "You correctly answered " + testCorrectAnswers + " questions";
                        intent15.putExtra("notiftype", Constants.SHARE);
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 12, intent15,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notification = Compatibility.createBigPictureNotifications(getApplicationContext(), msg, "", pendingIntent);
                    } else {
                        intent15.putExtra("notiftype", Constants.POINT_NOTIFICATION);
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 3, intent15,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notification = Compatibility.createPointMessageNotification(getApplicationContext(), msg, pendingIntent);
                    }

                    mNotificationManager.notify(3, notification);
                    break;
            }
        }
    }


    /**
     * Writes the given text to the error log and does nothing else.
     */
    private void handleNotification(String message) {
        Log.e(TAG, "push json: " + message);
    }

    /**
     * Returns a value from min to max inclusive. nextInt(max - min + 1) yields 0 to max - min,
     * then min is added, e.g. min 5 and max 8 give 5 to 8. Equal or reversed bounds throw. A span
     * wider than Integer.MAX_VALUE makes the bound negative, and nextInt then throws
     * IllegalArgumentException.
     */
    public static int getRandomNumberInRange(int min, int max) {

        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }

        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

}
