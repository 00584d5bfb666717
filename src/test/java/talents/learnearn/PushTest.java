/*
 * Runs the app's push paths under Robolectric: each test feeds a JSON-like body to
 * MyFirebaseMessagingService, reads what the shadow NotificationManager holds, then fires the
 * notification's PendingIntent and follows the started intent into HomeActivity to see which
 * screen or dialog appears. The static helpers wrap the application context, the notification
 * manager, delivery, text extraction and tapping, while login, start, idle and the backend come
 * from the Harness base. Further tests cover a refreshed token reaching the backend, the
 * install-referrer broadcast under a custom Application subclass, and a round trip through
 * TripleDESEncryption.
 */
package talents.learnearn;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import talents.learnearn.Activity.HomeActivity;
import talents.learnearn.Activity.Login_Activity;
import talents.learnearn.Bonanza.BonanzaWinnerDialog;
import talents.learnearn.Fragment.Dashboard;
import talents.learnearn.Fragment.MySubscription;
import talents.learnearn.Fragment.PassResultFragment;
import talents.learnearn.Fragment.RewardFragment;
import talents.learnearn.Util.SessionManager;
import talents.learnearn.adapter.TripleDESEncryption;
import talents.learnearn.compatibility.NotificationReciever;
import talents.learnearn.service.MyFirebaseInstanceIDService;
import talents.learnearn.service.MyFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications, push token, install referrer, and the DES helper. */
public class PushTest extends Harness {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * shadowOf on this manager is what exposes the posted notifications to the asserts.
     */
    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Each call sets up a new service instance and puts the body in as the only entry of the
     * message's data map, under the key "body".
     */
    private static void deliver(String body) {
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("body", body)));
    }

    /**
     * EXTRA_TEXT is read first and EXTRA_BIG_TEXT only when it is absent, so plain and big-text
     * notifications compare the same way; with both missing String.valueOf yields "null", so the
     * equality assert fails instead of throwing.
     */
    private static String text(Notification n) {
        CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return String.valueOf(t != null ? t : n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    }

    /** Taps the notification: the activity its content intent starts. */
    private static Intent tap(Notification n) throws PendingIntent.CanceledException {
        // Sending the content intent records the start, which nextStarted then hands back.
        n.contentIntent.send();
        return nextStarted();
    }


    /**
     * Returns whatever fragment sits in R.id.frame_main now, or null when that container is empty.
     */
    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** The invite dialog is up; its share button opens the chooser with the user's short URL. */
    private static void assertShareOffered() {
        // getLatestDialog is the last dialog created anywhere, so this must run straight after the
        // step that opens the invite, before anything else shows a dialog.
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite.isShowing());
        invite.findViewById(R.id.iv_share).performClick();
        Intent chooser = nextStarted();
        // The share goes through a chooser; the real share intent travels inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the suffix is checked, so the lead-in text of the share message can change without
        // breaking this.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://www.quizapp.example/invite/u1"));
    }

    /**
     * Rows are matched against this marker by identity, so a row must hold this very constant and
     * not an equal string.
     */
    private static final String SHARE = "share";

    @Test
    public void eachNotificationTypePostsItsTextAndATapOpensItsScreen() throws Exception {
        // The user logs in before Home is built, so Home comes up in its logged-in state.
        login("1");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Starts Home made during setup are discarded, so nextStarted afterwards sees only starts
        // caused by the taps.
        LoginTest.drainStarted();
        // body, notify id, text, screen tapped, its notiftype (-1 none), the screen Home shows for it (null: none)
        Object[][] rows = {
                {"{'NotificationType':'1','Name':'Asha'}", 1, "Welcome Asha to LearnEarn. Play the daily quiz and earn rewards.",
                        Login_Activity.class, 1, Dashboard.class},
                {"{'NotificationType':'2','Name':'Novice','Valid':'2027-01-31'}", 2, "Your Novice subscription is active till 2027-01-31.",
                        HomeActivity.class, 2, MySubscription.class},
                {"{'NotificationType':'3','CorrectAnswers':'3','totalQuestion':'5'}", 3, "You correctly answered 3 questions out of 5 in today's quiz.",
                        HomeActivity.class, 3, PassResultFragment.class},
                {"{'NotificationType':'3','CorrectAnswers':'5','totalQuestion':'5'}", 3, "You correctly answered 5 questions",
                        HomeActivity.class, 12, SHARE},
                {"{'NotificationType':'4','DaysLeft':'1'}", 4, app().getString(R.string.on_sub_expiry),
                        HomeActivity.class, 4, MySubscription.class},
                {"{'NotificationType':'4','DaysLeft':'3'}", 5, app().getString(R.string.before_sub_expiry),
                        HomeActivity.class, 4, MySubscription.class},
                {"{'NotificationType':'6'}", 6, app().getString(R.string.referral_Join),
                        HomeActivity.class, 6, RewardFragment.class},
                {"{'NotificationType':'7'}", 7, app().getString(R.string.referral_subscribed),
                        HomeActivity.class, 7, RewardFragment.class},
                {"{'NotificationType':'8','rewardAmount':'100','coupon':'Amazon','couponCount':'2','subscriptionAmount':'Novice'}", 8,
                        "Congratulations! You have won Rs 100 and 2 coupons of Amazon and a free subscription of Novice in the quiz.",
                        HomeActivity.class, 8, BonanzaWinnerDialog.class},
                {"{'NotificationType':'9','RAmount':'50','Status':'1','RemainingAmount':'0'}", 9, "Your request to redeem Rs 50 has been accepted.",
                        HomeActivity.class, 9, RewardFragment.class},
                {"{'NotificationType':'9','RAmount':'50','RemainingAmount':'20'}", 9, "Your request to redeem Rs 50 has been received.",
                        HomeActivity.class, 9, RewardFragment.class},
                {"{'NotificationType':'10','RAmount':'500','Status':'0'}", 10, "Your request to redeem 500 points has been rejected.",
                        HomeActivity.class, 10, RewardFragment.class},
                {"{'NotificationType':'11','message':'Quiz starts at 9'}", 11, "Quiz starts at 9",
                        Login_Activity.class, 11, null},
                {"{'NotificationType':'140'}", 140, app().getString(R.string.gameOver),
                        HomeActivity.class, -1, null},
                {"{'NotificationType':'15','CorrectAnswers':'1','totalQuestion':'5'}", 3, "Test quiz: you correctly answered 1 question out of 5.",
                        HomeActivity.class, 3, PassResultFragment.class},
        };
        // Holds the notification from the five-of-five row, the only SHARE row, for the action
        // checks after the loop; without that row it stays null and those checks throw.
        Notification fullMarks = null;
        // Worked row: type 3 with 3 of 5 posts under id 3, its tap starts Home with notiftype 3
        // and Home shows PassResultFragment; type 3 with 5 of 5 keeps id 3 but carries notiftype
        // 12 and ends at the invite dialog.
        for (Object[] row : rows) {
            String what = (String) row[0];
            // Several rows reuse an id (types 3 and 15 both post as 3), so the previous row's
            // notification is cleared for the count of one to reflect this delivery alone.
            manager().cancelAll();
            deliver(what);
            List<Notification> posted = shadowOf(manager()).getAllNotifications();
            assertEquals(what, 1, posted.size());
            // Looked up by the expected id; a notification posted under another id gives null here
            // and fails inside text().
            Notification n = shadowOf(manager()).getNotification((Integer) row[1]);
            assertEquals(what, row[2], text(n));

            Intent tapped = tap(n);
            assertEquals(what, ((Class<?>) row[3]).getName(), tapped.getComponent().getClassName());
            // -1 stands for no notiftype extra at all, which only the type 140 row expects.
            assertEquals(what, row[4], tapped.getIntExtra("notiftype", -1));
            if (row[3] == Login_Activity.class) {
                // The login screen of a logged-in user hands the type on to Home.
                start(Login_Activity.class, tapped);
                // The intent Login forwards replaces the tapped one, so the rest of the row
                // handles both paths alike.
                tapped = LoginTest.started(HomeActivity.class);
            }
            // Home is put back on its first item before each delivery, so the no-screen rows can
            // expect Dashboard instead of whatever the previous row left shown.
            home.handleClick(0);
            idle();
            LoginTest.drainStarted();
            // newIntent calls onNewIntent on the running Home instead of creating another, so
            // Home's handling of an intent reaching an already-open activity is what gets checked.
            controller.newIntent(tapped);
            idle();
            Object screen = row[5];
            // Four outcomes: SHARE expects the invite dialog; a support Fragment class expects
            // that fragment in the frame; any other class, as in the bonanza winner row, expects a
            // start of that component; null expects Dashboard to stay and nothing to start.
            if (screen == SHARE) {
                assertShareOffered();
                fullMarks = n;
            } else if (screen != null && Fragment.class.isAssignableFrom((Class<?>) screen)) {
                assertEquals(what, screen, shown(home).getClass());
            } else if (screen != null) {
                assertEquals(what, ((Class<?>) screen).getName(), nextStarted().getComponent().getClassName());
            } else {
                assertEquals(what, Dashboard.class, shown(home).getClass());
                assertNull(what, nextStarted());
            }
        }

        // The full-marks notification's Share action reaches NotificationReciever, which opens Home's share.
        assertEquals("Share", fullMarks.actions[0].title);
        // Addressed to the receiver: on API 26 and up an implicit broadcast doesn't reach a manifest receiver.
        assertEquals(NotificationReciever.class.getName(),
                shadowOf(fullMarks.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        // Firing the Share action sends the broadcast; idle lets the receiver run and make its
        // start.
        fullMarks.actions[0].actionIntent.send();
        idle();
        Intent share = LoginTest.started(HomeActivity.class);
        // A default of 0 here makes a missing extra fail, since 12 is required.
        assertEquals(12, share.getIntExtra("notiftype", 0));
        controller.newIntent(share);
        idle();
        assertShareOffered();
    }

    @Test
    public void aLoggedOutUserGetsOnlyTheWelcomeOnTheAppsChannel() {
        // No login precedes this test, so each of the twelve types arrives for a logged-out user;
        // all carry a Name so the welcome text can be built.
        for (String type : new String[]{"1", "2", "3", "4", "6", "7", "8", "9", "10", "11", "140", "15"}) {
            deliver("{'NotificationType':'" + type + "','Name':'Asha'}");
        }
        List<Notification> posted = shadowOf(manager()).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Welcome Asha to LearnEarn. Play the daily quiz and earn rewards.", text(posted.get(0)));
        // getSavedIntent reads the pending intent's target without sending it, so nothing is
        // started.
        Intent tapped = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Login_Activity.class.getName(), tapped.getComponent().getClassName());
        // The channel made at the app's start lets it show.
        assertEquals(app().getString(R.string.notification_channel_id), posted.get(0).getChannelId());
        // A channel at IMPORTANCE_NONE would keep the notification from being shown even though it
        // is posted.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE,
                manager().getNotificationChannel(posted.get(0).getChannelId()).getImportance());
    }

    @Test
    public void aRefreshedTokenReachesTheBackend() throws Exception {
        login("3");
        // The service is invoked directly, as the platform would call it when a new token is
        // issued.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // Polls rather than checking once, allowing the backend write to finish after
        // onTokenRefresh returns.
        waitFor(() -> token.equals(backend.user("3").get("FCMToken").getAsString()));
        // The same token must also be kept in the local session.
        assertEquals(token, new SessionManager(app()).getFcmToken());
    }

    /** The app as the Play Store's broadcast starts it on a device: SplashActivity never runs. */
    public static class ReferredDevice extends LearnEarn {
        @Override
        public void onCreate() {
            // Written before super.onCreate so any read of ANDROID_ID during start-up already sees
            // this value.
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "feed00beef");
            super.onCreate();
        }
    }

    @Test
    @Config(application = ReferredDevice.class)
    public void anInstallReferralIsRecordedOnTheReferrer() throws Exception {
        // The "referrer" extra holds the id of the referring user, here user 2.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "2"));
        waitFor(() -> backend.user("2").getAsJsonArray("Referrals").size() == 1);
        assertEquals("feed00beef", backend.user("2").getAsJsonArray("Referrals").get(0).getAsString());
        // The referrer is also saved in the session preferences under "Referer".
        assertEquals("2", app().getSharedPreferences("LearnEarnSession", Context.MODE_PRIVATE).getString("Referer", null));
    }

    @Test
    public void desHelperGivesBackTheText() throws Exception {
        // Only the round trip is checked: the cipher differs from the plain text and decrypts back
        // to it.
        TripleDESEncryption des = new TripleDESEncryption(new byte[24], new byte[]{0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39});
        String cipher = des.encryptText("Paris,Rome");
        assertNotEquals("Paris,Rome", cipher);
        assertEquals("Paris,Rome", des.decryptText(cipher));
    }

    @Test
    public void desHelperGivesTheSameTextADifferentCipherEachTime() throws Exception {
        TripleDESEncryption des = new TripleDESEncryption(new byte[24], new byte[]{0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39});
        String first = des.encryptText("Paris,Rome");
        String second = des.encryptText("Paris,Rome");
        // Encrypting the same text twice must give different ciphers, and the second of them must
        // still decrypt to the original.
        assertNotEquals(first, second);
        assertEquals("Paris,Rome", des.decryptText(second));
    }

    @Test
    public void aPlainMessageOnAndroidOGoesOnTheAppsChannel() {
        login("1");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to O through reflection so the service takes its Android O path while
        // posting.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        try {
            deliver("{'NotificationType':'11','message':'Quiz starts at 9'}");
        } finally {
            // Restored in finally so the forced value cannot outlast the delivery, even when it
            // throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Notification n = shadowOf(manager()).getNotification(11);
        assertEquals("Quiz starts at 9", text(n));
        // On that path the notification must carry the app's own channel id.
        assertEquals(app().getString(R.string.notification_channel_id), n.getChannelId());
    }
}
