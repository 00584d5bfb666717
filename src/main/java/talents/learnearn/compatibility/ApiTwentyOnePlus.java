/*
 * Static factories that each assemble a Notification through Notification.Builder and return it
 * without posting it. Each factory takes a Context for resources and a PendingIntent that fires
 * when the notification body is tapped. Every factory except createBigPicureNotificcation follows
 * one recipe. That recipe is the notif_small small icon, the launcher bitmap as the large icon,
 * auto-cancel, the sound and vibration defaults, the message category, private lock-screen
 * visibility and high priority. These factories differ only in the title, in whether the text
 * comes from the caller or from a string resource, and in whether BigTextStyle is applied. The
 * methods read no shared state, so they can be called in any order.
 */
package talents.learnearn.compatibility;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import talents.learnearn.R;

@TargetApi(21)
public class ApiTwentyOnePlus {


    private static int callduration;


    /**
     * The title is the fixed literal "Welcome", not a string resource, so it is not localized with
     * the app's strings. message shows as one collapsed line and in full once the BigTextStyle
     * view is expanded.
     */
    public static Notification createWelComeNotifications(Context context, String message, final PendingIntent pendingIntent) {
        // Builder(Context) attaches no channel id. On API 21 to 25, PRIORITY_HIGH together with
        // the sound and vibration defaults lets the system show this as a heads-up banner. On
        // Android 8.0 and later, an app targeting API 26 needs a channel for the notification to
        // appear.
        return new Notification.Builder(context)
                .setContentTitle("Welcome")
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }



   /**
    * Titled with the literal "Performance". Builder setters only store values until build(), so
    * putting setStyle before setContentText gives the same result as the welcome builder's order.
    */
   public static Notification createPointMessageNotification(Context context, final String message, final PendingIntent pendingIntent){
       // The launcher bitmap is decoded again on every call. If decoding returns null, the
       // notification has no large icon.
       return new Notification.Builder(context)
               .setContentTitle("Performance")
               .setStyle(new Notification.BigTextStyle().bigText(message))
               .setContentText(message)
               .setSmallIcon(R.drawable.notif_small)
               .setAutoCancel(true)
               .setContentIntent(pendingIntent)
               .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
               .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
               .setCategory(Notification.CATEGORY_MESSAGE)
               .setVisibility(Notification.VISIBILITY_PRIVATE)
               .setPriority(Notification.PRIORITY_HIGH)
               .build();
   }

    /**
     * For the same arguments this gives exactly the same notification as
     * createRedeemedCashNotification: the title "Request Status" and message in both text slots.
     * The two chains are separate copies, so an edit to one does not reach the other.
     */
    public static Notification createRedeemedPointNotification(Context context, final String message, final PendingIntent pendingIntent){
        return new Notification.Builder(context)
                .setContentTitle("Request Status")
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setContentText(message)
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * The builder chain is identical to createRedeemedPointNotification, so keep any edit in step
     * with it.
     */
    public static Notification createRedeemedCashNotification(Context context, final String message, final PendingIntent pendingIntent){
        return new Notification.Builder(context)
                .setContentTitle("Request Status")
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setContentText(message)
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * Besides createGameOver, this is the only builder here with no style. message stays one
     * collapsed line and cannot be expanded, and headMessage supplies the title.
     */
    public static Notification createSimpleNotification(Context context, final String headMessage,final String message, final PendingIntent pendingIntent){
        return new Notification.Builder(context)
                .setContentTitle(headMessage)
                .setContentText(message)
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * headMessage is the title, and message feeds both the collapsed text and the BigTextStyle
     * body. For the same arguments the result matches createResultNotification.
     */
    public static Notification createSubNotification(final Context context, final String headMessage,final String message, final PendingIntent pendingIntent){
        return new Notification.Builder(context)
                .setContentTitle(headMessage)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * Apart from parameter layout and setter order, this is identical to createSubNotification;
     * the caller chooses both title and text.
     */
    public static Notification createResultNotification(final Context context,
                                                        final String headMessage,
                                                        final String message,
                                                        final PendingIntent pendingIntent){
        return new Notification.Builder(context)
                .setContentTitle(headMessage)
                .setContentText(message)
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * The caller supplies only the title. The body is R.string.before_sub_expiry, fetched twice
     * through context.getString so it follows the context's locale. Both fetches read the same
     * resource, so the collapsed and expanded texts always match.
     */
    public static Notification createBeforeSubExpiryNotification(final Context context,
                                                                 final String headMessage,
                                                                 final PendingIntent pendingIntent){
        return new Notification.Builder(context)
                .setContentTitle(headMessage)
                .setContentText(context.getString(R.string.before_sub_expiry))
                .setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.before_sub_expiry)))
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }


    /**
     * Same shape as createBeforeSubExpiryNotification, with the body taken from
     * R.string.on_sub_expiry for both the collapsed line and the BigTextStyle text.
     */
    public static Notification createOnSubExpiryNotification(final Context context,
                                                                 final String headMessage,
                                                                 final PendingIntent pendingIntent){
        return new Notification.Builder(context)
                .setContentTitle(headMessage)
                .setContentText(context.getString(R.string.on_sub_expiry))
                .setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.on_sub_expiry)))
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * The body comes from R.string.referral_Join, so every notification built here shows the same
     * text and only the title varies per call.
     */
    public static Notification createReferralJoinNotification(final Context context,
                                                                 final String headMessage,
                                                                 final PendingIntent pendingIntent){
        return new Notification.Builder(context)
                .setContentTitle(headMessage)
                .setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.referral_Join)))
                .setContentText(context.getString(R.string.referral_Join))
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * The body comes from R.string.referral_subscribed and fills both text slots; headMessage is
     * the only per-call content.
     */
    public static Notification createReferralSubscriptionNotification(final Context context,
                                                              final String headMessage,
                                                              final PendingIntent pendingIntent){
        return new Notification.Builder(context)
                .setContentTitle(headMessage)
                .setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.referral_subscribed)))
                .setContentText(context.getString(R.string.referral_subscribed))
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }


    /**
     * The body is R.string.gameOver with no BigTextStyle, so a long string is cut to one line in
     * the shade.
     */
    public static Notification createGameOver(final Context context,final String headMessage, final PendingIntent pendingIntent){
        return new Notification.Builder(context)
                .setContentTitle(headMessage)
                .setContentText(context.getString(R.string.gameOver))
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .build();
    }



    /**
     * The title is the app name, the caller's title goes to the sub-text header slot and message
     * to the content text. The expanded view shows the notif_big_picture bitmap instead of text.
     */
    public static Notification createBigPicureNotificcation(Context context, final String message, final PendingIntent pendingIntent,String title) {
        // Decoded from resources on every call; the whole bitmap is carried inside the returned
        // Notification.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.notif_big_picture);

        // Request code 12345 with the same explicit intent (component NotificationReciever, fixed
        // action) means every call gets back one shared PendingIntent. FLAG_UPDATE_CURRENT only
        // refreshes extras, and this intent carries none.
        PendingIntent shareIntent = PendingIntent.getBroadcast(context,
                12345, new Intent(context, NotificationReciever.class).setAction("braingain.apps.learnnearn.share"),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping Share fires the broadcast above instead of the content intent. Auto-cancel
        // applies to taps on the body, not on action buttons, so the notification stays after
        // Share is pressed.
        Notification.Action action =
                new Notification.Action(R.drawable.notif_small, "Share", shareIntent);

        // Unlike the other builders, this adds lights to the defaults and uses public visibility,
        // so the full content shows on the lock screen. It sets no category or priority, which
        // leaves the default priority. setWhen stamps the time of building.
        Notification notification =
                new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(new Notification.BigPictureStyle().bigPicture(bitmap))
                .setContentText(message)
                .setSmallIcon(R.drawable.notif_small)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSubText(title)
                .setContentIntent(pendingIntent)
                .addAction(action)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                .setWhen(System.currentTimeMillis())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setWhen(System.currentTimeMillis())
                .build();

        // Returned without being posted.
        return notification;
    }

}
