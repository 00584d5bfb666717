/*
 * Builds the same family of notifications for Android 8.0 and later, attaching each one to the
 * channel whose id is R.string.notification_channel_id; CreateChannel registers that channel. On
 * these versions a notification posted to a channel that does not yet exist is not shown, so
 * CreateChannel must run before any Notification from these factories is posted. That channel id
 * string is the only link between CreateChannel and the factories. Each factory takes a Context
 * and the tap PendingIntent, returns a built but unposted Notification, and keeps no state. The
 * channel's importance, sound, vibration and light settings govern how these notifications alert,
 * rather than the priority and defaults set on each builder.
 */
package talents.learnearn.compatibility;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;

import talents.learnearn.R;

/**
 * This is a lint annotation only. Builder(Context, String) and NotificationChannel exist only from
 * API 26, so callers must gate on Build.VERSION.SDK_INT >= 26 themselves.
 */
@TargetApi(26)
public class ApiTwentySixPlus {


    /**
     * Registers the channel that every factory below targets. Calling again with an existing id
     * does not reset the channel: the system keeps its behavior settings as first created or as
     * the user changed them, and updates only name and description.
     */
    public static void CreateChannel(Context context){
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id of the channel.
        String id = context.getString(R.string.notification_channel_id);
        // The user-visible name of the channel.
        CharSequence name = context.getString(R.string.content_title_notification_service);
        // The user-visible description of the channel.
        String description = context.getString(R.string.content_title_notification_service);
        // IMPORTANCE_DEFAULT makes sound but does not pop up as a heads-up banner. PRIORITY_HIGH
        // in the builders therefore does not raise notifications on this channel above that level.
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Name and description both come from R.string.content_title_notification_service, so
        // system settings show the same text for each.
        NotificationChannel mChannel = new NotificationChannel(id, name,importance);
        // Configure the notification channel.
        mChannel.setDescription(description);
        // With vibration off on the channel, notifications posted to it do not vibrate even though
        // each builder asks for DEFAULT_VIBRATE.
        mChannel.enableVibration(false);
        mChannel.enableLights(true);
        // The color is resolved through the context's theme. Context.getColor needs API 23, which
        // the API 26 gate already covers.
        mChannel.setLightColor(context.getColor(R.color.colorAccent));
        mChannel.enableLights(true);
        // From this call on, notifications built with this channel id can be shown.
        mNotificationManager.createNotificationChannel(mChannel);
    }


    /**
     * Welcome builder. Unlike the other builders it uses R.drawable.invite as its small icon.
     * message feeds both the content text and the BigTextStyle body, so change them together.
     */
    public static Notification createWelComeNotifications(final Context context, final String message, final PendingIntent pendingIntent){
        // setLargeIcon is called twice, and the later Bitmap call replaces the Icon set a few
        // lines above, so the decoded launcher bitmap is what appears. The title is the fixed
        // literal "Welcome".
        return new Notification.Builder(context, context.getString(R.string.notification_channel_id))
                .setContentTitle("Welcome")
                .setContentText(message)
                .setSmallIcon(R.drawable.invite)
                .setLargeIcon(Icon.createWithResource(context,R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    public static Notification createPointMessageNotification(final Context context, final String message, final PendingIntent pendingIntent){
        // The API 21 version uses the literal "Performance", but the title here is the app name
        // from R.string.app_name. message fills both the collapsed line and the expanded body.
        return new Notification.Builder(context, context.getString(R.string.notification_channel_id))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * For the same arguments this yields the same notification as createRedeemedPointNotification
     * and createPointMessageNotification: an app-name title and message in both text slots.
     */
    public static Notification createRedeemedCashNotification(final Context context, final String message, final PendingIntent pendingIntent){
        return new Notification.Builder(context, context.getString(R.string.notification_channel_id))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * Same chain as createRedeemedCashNotification; only the position of setLargeIcon differs, and
     * build() ignores setter order.
     */
    public static Notification createRedeemedPointNotification(final Context context, final String message, final PendingIntent pendingIntent){
        return new Notification.Builder(context, context.getString(R.string.notification_channel_id))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * title and message set the title and text. With no style set, long text is cut to one line
     * and cannot be expanded.
     */
    public static Notification createSimpleNotification(final Context context, final String title, final String message, final PendingIntent pendingIntent){
        // Otherwise identical to createSubNotification, so the two differ only in whether the body
        // can expand.
        return new Notification.Builder(context, context.getString(R.string.notification_channel_id))
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * title is the content title, and message is both the collapsed text and the expanded body.
     */
    public static Notification createSubNotification(final Context context,
                                                     final String title,
                                                     final String message,
                                                     final PendingIntent pendingIntent){
        // Produces the same notification as createResultNotification for the same arguments.
        return new Notification.Builder(context, context.getString(R.string.notification_channel_id))
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * The caller sets title and message; message appears as one collapsed line and in full when
     * expanded.
     */
    public static Notification createResultNotification(final Context context,
                                                        final String title,
                                                        final String message,
                                                        final PendingIntent pendingIntent){
        return new Notification.Builder(context, context.getString(R.string.notification_channel_id))
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * The body is R.string.before_sub_expiry, read twice through the context, so the text and the
     * expanded body follow its locale and always match. The caller sets only the title.
     */
    public static Notification createBeforeSubExpiryNotification(final Context context
            , final String title
            , final PendingIntent pendingIntent){
        return new Notification.Builder(context, context.getString(R.string.notification_channel_id))
                .setContentTitle(title)
                .setContentText(context.getString(R.string.before_sub_expiry))
                .setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.before_sub_expiry)))
                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * As createBeforeSubExpiryNotification, with the body from R.string.on_sub_expiry in both text
     * slots.
     */
    public static Notification createOnSubExpiryNotification(final Context context
            , final String title
            , final PendingIntent pendingIntent){
        return new Notification.Builder(context, context.getString(R.string.notification_channel_id))
                .setContentTitle(title)
                .setContentText(context.getString(R.string.on_sub_expiry))
                .setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.on_sub_expiry)))
                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * The body comes from R.string.referral_Join for both text slots; only the title changes per
     * call.
     */
    public static Notification createReferralJoinNotification(final Context context
            , final String title
            , final PendingIntent pendingIntent){
        return new Notification.Builder(context, context.getString(R.string.notification_channel_id))
                .setContentTitle(title)
                .setContentText(context.getString(R.string.referral_Join))
                .setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.referral_Join)))
                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * The body comes from R.string.referral_subscribed for both text slots; only the title changes
     * per call.
     */
    public static Notification createReferralSubscriptionNotification(final Context context
            , final String title
            , final PendingIntent pendingIntent){
        return new Notification.Builder(context, context.getString(R.string.notification_channel_id))
                .setContentTitle(title)
                .setContentText(context.getString(R.string.referral_subscribed))
                .setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.referral_subscribed)))
                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * There is no setContentText, so the R.string.gameOver text reaches the notification only
     * through BigTextStyle. The collapsed view shows just the title until expanded, whereas the
     * API 21 version shows the text collapsed and has no expanded body.
     */
    public static Notification createGameOver(final Context context
            , final String title
            , final PendingIntent pendingIntent){
        return new Notification.Builder(context, context.getString(R.string.notification_channel_id))
                .setContentTitle(title)
                .setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.gameOver)))
                .setSmallIcon(R.drawable.notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * Same layout as the API 21 version: an app-name title, the caller's title as sub-text,
     * message as the content text, and the notif_big_picture bitmap in the expanded view.
     */
    public static Notification createBigPicureNotificcation(Context context, final String message, final PendingIntent pendingIntent, String title) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.notif_big_picture);

        // Same request code, component and action as in ApiTwentyOnePlus, so both classes hand out
        // one shared PendingIntent. FLAG_UPDATE_CURRENT only refreshes extras, and there are none.
        PendingIntent shareIntent = PendingIntent.getBroadcast(context,
                12345, new Intent(context, NotificationReciever.class).setAction("braingain.apps.learnnearn.share"),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The Share action fires the broadcast above. Auto-cancel does not apply to action taps,
        // so the notification stays after Share is pressed.
        Notification.Action action =
                new Notification.Action(R.drawable.notif_small, "Share", shareIntent);

        // Unlike the API 21 version, this sets a category and high priority and drops
        // DEFAULT_LIGHTS. On this channel, the importance, vibration and light settings from
        // CreateChannel decide how it alerts.
        Notification notification =
                new Notification.Builder(context, context.getString(R.string.notification_channel_id))

                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message)
                        .setStyle(new Notification.BigPictureStyle().bigPicture(bitmap))
                        .setSmallIcon(R.drawable.notif_small)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setAutoCancel(true)
                        .setSubText(title)
                        .setContentIntent(pendingIntent)
                        .addAction(action)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setCategory(Notification.CATEGORY_MESSAGE)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .build();
        // Returned without being posted.
        return notification;
    }

}
