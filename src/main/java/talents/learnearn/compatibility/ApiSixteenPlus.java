/*
 * Builds notifications for API 16 and later, finishing each Notification.Builder with build();
 * every method except createSimpleNotification adds a BigTextStyle so the expanded entry shows the
 * whole text instead of one cut-off line. Every builder uses the notif_small drawable as small
 * icon, decodes the launcher bitmap as large icon on each call, cancels on tap and uses default
 * sound, vibration and lights. The methods are static and share no state, and the caller posts
 * what they return. One builder also adds a big picture and a Share action that sends a broadcast
 * to NotificationReciever.
 */
package talents.learnearn.compatibility;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import talents.learnearn.R;

/**
 * TargetApi only quiets lint, so callers must check the SDK level first, because build(), the
 * notification styles and addAction do not exist before API 16.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)

public class ApiSixteenPlus {


    /**
     * The first name is both the collapsed content text and the expanded big text. setLargeIcon is
     * called twice with the same decoded resource, and the later call is the one that counts.
     */
    public static Notification createWelComeNotifications(Context appContext, String firstName, PendingIntent intent) {

        return new Notification.Builder(appContext)
                .setContentTitle("Welcome")
                .setContentText(firstName)

                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setStyle(new Notification.BigTextStyle().bigText(firstName))
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_launcher))
                .build();
    }

    /**
     * The title is a fixed literal, and the message fills both the collapsed line and the expanded
     * BigTextStyle body.
     */
    public static Notification createPointMessageNotification(Context appContext, String message, PendingIntent intent) {
        return new Notification.Builder(appContext)
                .setContentTitle("LearnEarn")
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))

                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                        R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).build();
    }

    /**
     * Makes the same builder calls as createPointMessageNotification, so only the message differs.
     */
    public static Notification createRedeemedPointNotification(Context appContext, String message, PendingIntent intent) {
        return new Notification.Builder(appContext)
                .setContentTitle("LearnEarn")
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))

                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                        R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).build();
    }

    /**
     * Same output as createPointMessageNotification for the same message.
     */
    public static Notification createRedeemedCashNotification(Context appContext, String message, PendingIntent intent) {
        return new Notification.Builder(appContext)
                .setContentTitle("LearnEarn")
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))

                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                        R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).build();
    }


    /**
     * This is the only builder here without BigTextStyle, so no expanded body is supplied and a
     * long message has only the collapsed content line.
     */
    public static Notification createSimpleNotification(Context appContext, String title, String message, PendingIntent intent) {

        return new Notification.Builder(appContext)
                .setContentTitle(title)
                .setContentText(message)

                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                        R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).build();

    }

    /**
     * Gives the same result as createResultNotification: the calls only come in a different order,
     * and each builder setter just stores its value.
     */
    public static Notification createSubNotification(Context appContext, String title, String message, PendingIntent intent) {
        return new Notification.Builder(appContext)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))

                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                        R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).build();

    }

    /**
     * The message is both the collapsed content text and the expanded body.
     */
    public static Notification createResultNotification(Context appContext, String title, String message, PendingIntent intent) {
        return new Notification.Builder(appContext)
                .setContentTitle(title)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setContentText(message)

                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                        R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).build();

    }

    /**
     * The before_sub_expiry string is looked up twice, once for the collapsed text and once for
     * the big text, so both show the same wording in the current locale.
     */
    public static Notification createBeforeSubExpiryNotification(Context appContext, String title, PendingIntent intent) {
        return new Notification.Builder(appContext)
                .setContentTitle(title)
                .setContentText(appContext.getString(R.string.before_sub_expiry))
                .setStyle(new Notification.BigTextStyle().bigText(appContext.getString(R.string.before_sub_expiry)))

                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                        R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).build();

    }

    /**
     * Same pattern with the on_sub_expiry string as both the collapsed and the expanded text.
     */
    public static Notification createOnSubExpiryNotification(Context appContext, String title, PendingIntent intent) {
        return new Notification.Builder(appContext)
                .setContentTitle(title)
                .setContentText(appContext.getString(R.string.on_sub_expiry))
                .setStyle(new Notification.BigTextStyle().bigText(appContext.getString(R.string.on_sub_expiry)))

                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                        R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).build();

    }


    /**
     * Same pattern with the referral_Join string.
     */
    public static Notification createReferralJoinNotification(Context appContext, String title, PendingIntent intent) {
        return new Notification.Builder(appContext)
                .setContentTitle(title)
                .setContentText(appContext.getString(R.string.referral_Join))
                .setStyle(new Notification.BigTextStyle().bigText(appContext.getString(R.string.referral_Join)))

                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                        R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).build();

    }

    /**
     * Same pattern with the referral_subscribed string.
     */
    public static Notification createReferralSubscriptionNotification(Context appContext, String title, PendingIntent intent) {
        return new Notification.Builder(appContext)
                .setContentTitle(title)
                .setContentText(appContext.getString(R.string.referral_subscribed))
                .setStyle(new Notification.BigTextStyle().bigText(appContext.getString(R.string.referral_subscribed)))

                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                        R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).build();

    }
    /**
     * No content text is set, so the collapsed entry shows only the caller's message as title, and
     * the gameOver string appears only in the expanded body.
     */
    public  static Notification createGameOver(Context appContext, String message, PendingIntent intent) {
        return new Notification.Builder(appContext)
                .setContentTitle(message)
                .setStyle(new Notification.BigTextStyle().bigText(appContext.getString(R.string.gameOver)))

                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                        R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).build();

    }

 /**
  * Builds a notification at maximum priority whose expanded view shows the notif_big_picture
  * drawable with ticker as its summary line. The message is used both as content text and as sub
  * text.
  */
 @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
 public static Notification createBigPicureNotificcation(Context appContext, String message, PendingIntent intent,  String ticker) {

      // Decoded again on every call, since nothing is cached between notifications.
      Bitmap image = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.notif_big_picture);
     // The Share button sends a broadcast to NotificationReciever with a fixed action and request
     // code. Because both stay the same, every call maps to one PendingIntent, and
     // FLAG_UPDATE_CURRENT updates it rather than creating a second one.
     PendingIntent shareIntent = PendingIntent.getBroadcast(appContext, 12345, new Intent(appContext, NotificationReciever.class).setAction("braingain.apps.learnnearn.share"), PendingIntent.FLAG_UPDATE_CURRENT);
     // The title comes from the app_name string resource. PRIORITY_MAX together with default sound
     // and vibration lets newer system versions show the notification as a heads-up entry.
     return new Notification.Builder(appContext)
     .setContentTitle(appContext.getString(R.string.app_name))
        .setStyle(new Notification.BigPictureStyle()
            .bigPicture(image).setSummaryText(ticker))
        .setContentText(message)

        .setSmallIcon(R.drawable.notif_small)
        .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                   R.mipmap.ic_launcher))
        .setAutoCancel(true).setSubText(message)
        .setContentIntent(intent).setPriority(Notification.PRIORITY_MAX)
        .addAction(R.drawable.notif_small, "Share", shareIntent)
        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
        .setWhen(System.currentTimeMillis())
        .setWhen(System.currentTimeMillis()).build();
     }
}
