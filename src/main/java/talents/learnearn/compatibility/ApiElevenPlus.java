/*
 * Builds Notification objects with Notification.Builder and its getNotification() call, prepares
 * contact insert and edit Intents that each carry one SIP address data row, and wraps
 * TextView.setTextAppearance and AlarmManager.set. Every method is static and keeps no state, so
 * they can be called in any order, and the caller must post, start or schedule each returned
 * object itself. Most notification builders here follow one recipe: launcher icon as small icon,
 * cancel on tap, default sound, vibration and lights, and the current time as timestamp.
 */
package talents.learnearn.compatibility;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.widget.TextView;

import java.util.ArrayList;

import talents.learnearn.R;

/**
 * TargetApi only silences lint for calls above the minimum SDK and does no check at run time, so
 * callers must test Build.VERSION.SDK_INT before using this class, because Notification.Builder
 * needs API 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ApiElevenPlus {
     /**
      * Fixed title, the first name as content text, and the launcher bitmap decoded from resources
      * on every call as the large icon. getNotification() finishes the builder at this API level,
      * because build() only exists from API 16.
      */
     public static Notification createWelComeNotifications(Context appContext, String firstName, PendingIntent intent) {

         return new Notification.Builder(appContext)
                 .setContentTitle("Welcome")
                 .setContentText(firstName)
                 .setContentIntent(intent)
                 .setSmallIcon(R.mipmap.ic_launcher)
                 .setAutoCancel(true)
                 .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                 .setWhen(System.currentTimeMillis())
                 .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_launcher)).getNotification();
     }

    /**
     * Builds a notification that stays in place: auto-cancel is off and FLAG_ONGOING_EVENT is
     * added afterwards, so tapping fires pendingIntent but the entry remains until the app cancels
     * it.
     */
    public static Notification createReferralNotification(Context context, String subject, String subText, int startPlayFrom, Bitmap bmp, String contentTitle, boolean lightColor, int timeBefore, PendingIntent pendingIntent) {
        // The timestamp is moved into the past by timeBefore seconds, so timeBefore 90 gives now
        // minus 90 000 ms. The product is computed in int, so values above 2 147 483 wrap around
        // before the subtraction.
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(contentTitle)
                .setContentText(subText)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setTicker(" ")
                .setWhen(System.currentTimeMillis() - (timeBefore * 1000))

                .setLargeIcon(bmp);

        Notification notif =  builder.getNotification();
        // ORing the flag in keeps the flags the builder already set and adds the ongoing bit.
        notif.flags |= Notification.FLAG_ONGOING_EVENT;
        return notif;
    }

    /**
     * Used when the caller chooses the icon; iconLevel selects a level when the icon is a
     * level-list drawable. Unlike the fixed-recipe builders, it sets no defaults and no
     * auto-cancel, so the notification is silent and stays after a tap.
     */
    public static Notification createNotification(Context context, String contentTitle, String contentText, int icon, int iconLevel, Bitmap largeIcon, PendingIntent notificationIntent, boolean ongoingEvent) {
         Notification notification;
         // When largeIcon is null, the large-icon call is left out and only the small icon is
         // shown.
         if (largeIcon != null) {
             notification = new Notification.Builder(context)
                     .setContentTitle(contentTitle)
                     .setContentText(contentText)
                     .setSmallIcon(icon, iconLevel)
                     .setLargeIcon(largeIcon)
                     .setContentIntent(notificationIntent)
                     .setWhen(System.currentTimeMillis())
                     .getNotification();
         } else {
             notification = new Notification.Builder(context)
                     .setContentTitle(contentTitle)
                     .setContentText(contentText)
                     .setSmallIcon(icon, iconLevel)
                     .setContentIntent(notificationIntent)
                     .setWhen(System.currentTimeMillis())
                     .getNotification();
         }

         // With true, the entry can no longer be swiped away; with false, the flags stay as built.
         if (ongoingEvent) {
             notification.flags |= Notification.FLAG_ONGOING_EVENT;
         }
         return notification;
     }

    /**
     * Returns an ACTION_INSERT intent on the contacts directory that pre-fills the new contact's
     * name and one SIP address data row, for the caller to start.
     */
    public static Intent prepareAddContactIntent(String displayName, String sipAddress) {
         Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
         intent.putExtra(ContactsContract.Intents.Insert.NAME, displayName);

         // A leading sip: scheme is cut off, so sip:1001 is stored as 1001. A null address skips
         // this check and goes into the row as null.
         if (sipAddress != null && sipAddress.startsWith("sip:"))
             sipAddress = sipAddress.substring(4);
         // Insert.DATA takes a list of ContentValues rows, each naming its own MIME type; this
         // list holds one row.
         ArrayList<ContentValues> data = new ArrayList<>();
         ContentValues sipAddressRow = new ContentValues();
         sipAddressRow.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/sip_address");
         sipAddressRow.put(SipAddress.SIP_ADDRESS, sipAddress);
         data.add(sipAddressRow);
         intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
         return intent;
     }

    /**
     * setData replaces the directory URI given to the constructor with the contact's own URI, so
     * contactID 42 gives that directory URI with /42 appended.
     */
    public static Intent prepareEditContactIntentWithSipAddress(int contactID, String sipAddress) {
         Intent intent = new Intent(Intent.ACTION_EDIT, ContactsContract.Contacts.CONTENT_URI);
         Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
         intent.setData(uri);
         ArrayList<ContentValues> data = new ArrayList<ContentValues>();
         ContentValues sipAddressRow = new ContentValues();
         sipAddressRow.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/sip_address");
         // Unlike prepareAddContactIntent, the address is stored exactly as given, so a sip:
         // prefix is kept.
         sipAddressRow.put(SipAddress.SIP_ADDRESS, sipAddress);
         data.add(sipAddressRow);
         intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
         return intent;
     }

    /**
     * No content text is set, so only the title and the icon are shown.
     */
    public static Notification createPointMessageNotification(Context appContext, String title, PendingIntent intent) {
        return new Notification.Builder(appContext)
                .setContentTitle(title)

                .setContentIntent(intent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).getNotification();

    }
    /**
     * Makes the same builder calls as createPointMessageNotification, with the title as the only
     * text.
     */
    public static Notification createRedeemedPointNotification(Context appContext, String title, PendingIntent intent) {
        return new Notification.Builder(appContext)
                .setContentTitle(title)

                .setContentIntent(intent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).getNotification();

    }
    public  static  Notification createRedeemedCashNotification(Context appContext, String title, PendingIntent intent){
        return new Notification.Builder(appContext)
                .setContentTitle(title)

                .setContentIntent(intent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).getNotification();

    }
    /**
     * The title and the message become the two text lines, on top of the shared recipe.
     */
    public static Notification createSimpleNotification(Context appContext, String title, String message, PendingIntent intent) {
        return new Notification.Builder(appContext)
                 .setContentTitle(title)
                 .setContentText(message)
                 .setContentIntent(intent)
                 .setSmallIcon(R.mipmap.ic_launcher)
                 .setAutoCancel(true)
                 .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                 .setWhen(System.currentTimeMillis()).getNotification();
     }
    public  static Notification createSubNotification(Context appContext, String title,String message, PendingIntent intent){
        return new Notification.Builder(appContext)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).getNotification();

    }
    public  static Notification createResultNotification(Context appContext, String title,String message, PendingIntent intent){
        return new Notification.Builder(appContext)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).getNotification();

    }

    /**
     * The content text is the before_sub_expiry string resource, read through the given context on
     * each call, so the caller supplies only the title.
     */
    public  static Notification createBeforeSubExpiryNotification(Context appContext, String title,PendingIntent intent){
        return new Notification.Builder(appContext)
                .setContentTitle(title)
                .setContentText(appContext.getString(R.string.before_sub_expiry))
                .setContentIntent(intent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).getNotification();

    }

    public  static Notification createOnSubExpiryNotification(Context appContext, String title,PendingIntent intent){
        return new Notification.Builder(appContext)
                .setContentTitle(title)
                .setContentText(appContext.getString(R.string.on_sub_expiry))
                .setContentIntent(intent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).getNotification();

    }
    public  static Notification createReferralJoinNotification(Context appContext, String title,PendingIntent intent){
        return new Notification.Builder(appContext)
                .setContentTitle(title)
                .setContentText(appContext.getString(R.string.referral_Join))
                .setContentIntent(intent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).getNotification();

    }
    public  static Notification createReferralSubscriptionNotification(Context appContext, String title,PendingIntent intent){
        return new Notification.Builder(appContext)
                .setContentTitle(title)
                .setContentText(appContext.getString(R.string.referral_subscribed))
                .setContentIntent(intent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).getNotification();

    }
    /**
     * The caller's message becomes the title and the gameOver string resource the content text,
     * the opposite of the roles the other builders give their message.
     */
    public static Notification createGameOver(Context appContext, String message, PendingIntent intent) {
        return new Notification.Builder(appContext)
                .setContentTitle(message)
                .setContentText(appContext.getString(R.string.gameOver))
                .setContentIntent(intent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis()).getNotification();

    }



     /**
      * Calls the two-argument setTextAppearance(Context, int), which later API levels deprecate in
      * favour of the one-argument form.
      */
     public static void setTextAppearance(TextView textView, Context context, int resid) {
         textView.setTextAppearance(context, resid);
     }

     /**
      * AlarmManager.set replaces any alarm already set with an equal PendingIntent. triggerTime is
      * read in the clock that alarmType selects: wall time for the RTC types and time since boot
      * for the ELAPSED_REALTIME types.
      */
     public static void scheduleAlarm(AlarmManager am, int alarmType, long triggerTime, PendingIntent intent) {
         am.set(alarmType, triggerTime, intent);
     }
 }
