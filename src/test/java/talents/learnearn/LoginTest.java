/*
 * Robolectric tests that drive the splash launch, the login screen, logout from the home drawer
 * and the number-verification dialogs against the backend object inherited from Harness. They
 * check the stored session, the intents started and the backend's user records. Helpers start
 * screens, fill fields and click the same views a user would, and waitFor holds each assertion
 * back until the asynchronous answer has landed. The verification tests share one path: log in,
 * clear the stored number, open drawer group 3, type a number, then supply the OTP either by
 * typing it or by broadcasting an SMS built by pdu.
 */
package talents.learnearn;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsMessage;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import talents.learnearn.Activity.HomeActivity;
import talents.learnearn.Activity.Login_Activity;
import talents.learnearn.Activity.StartGameActivity;
import talents.learnearn.Util.SessionManager;
import talents.learnearn.service.DeleteTokenService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, log in, log out, and verifying the mobile number before a game. */
public class LoginTest extends Harness {
    /**
     * The number the verification tests move onto user 1; backend.sms() is looked up with it to
     * read the code that was sent.
     */
    private static final String NEW_NUMBER = "9123456780";

    /**
     * A new SessionManager on the application context for each call, so it can be built inside
     * each waitFor condition.
     */
    private SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** The next started intent for that screen, skipping others (Home opens the bonanza winners on Mondays and Tuesdays). */
    static Intent started(Class<?> c) {
        // Consumes started intents in order and throws away any that do not match, so a later call
        // cannot find them again. Running out of intents (null) fails the test.
        for (Intent i; (i = nextStarted()) != null; ) {
            if (c.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("not started: " + c.getSimpleName());
    }

    /**
     * Empties the started-intent queue so later checks see only intents fired after this point.
     * Tests call it right after opening Home, which can start other screens on its own.
     */
    static void drainStarted() {
        while (nextStarted() != null) ;
    }

    /**
     * The most recently shown dialog, or null if none was shown; the refused-input checks rely on
     * that null.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The number dialog and the OTP dialog use the same et_mobile and tv_done ids, so this one
     * helper fills and confirms either.
     */
    private static void type(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.et_mobile)).setText(text);
        d.findViewById(R.id.tv_done).performClick();
    }

    /** Taps a drawer group of the menu as the user does. */
    private static void drawerGroup(HomeActivity home, int group) {
        ExpandableListView list = home.findViewById(R.id.navigationmenu);
        // ExpandableListView counts header views before the groups, so the flat position adds the
        // header count; the group index is also passed as the id.
        list.performItemClick(list.getExpandableListAdapter().getGroupView(group, false, null, list),
                list.getHeaderViewsCount() + group, group);
    }

    private Login_Activity tryLogin(String mobile, String password) {
        // Each attempt starts a fresh login screen carrying notiftype 7, which a successful login
        // must pass on to Home.
        Login_Activity a = start(Login_Activity.class, new Intent().putExtra("notiftype", 7));
        ((EditText) a.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        // Clears toasts left by earlier attempts so that toast() reads only the message caused by
        // this click.
        ShadowToast.reset();
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void launchOpensLoginOrHome() {
        // With no session the splash finishes itself and leads to the login screen.
        assertTrue(start(SplashActivity.class).isFinishing());
        started(Login_Activity.class);

        // Once user 2 is logged in, the same launch leads to Home instead.
        login("2");
        start(SplashActivity.class);
        started(HomeActivity.class);
        // The login screen of a logged-in session goes straight on too.
        assertTrue(start(Login_Activity.class).isFinishing());
        started(HomeActivity.class);
    }

    @Test
    public void logInStoresTheUserAndOpensHome() throws Exception {
        tryLogin("9812345678", "ravi@123");
        // The login answer is asynchronous, so the session fields are read only after isLoggedIn
        // turns true.
        waitFor(() -> session().isLoggedIn());
        SessionManager s = session();
        assertEquals("2", s.getUserID());
        assertEquals("Ravi Kumar", s.getUsername());
        assertEquals("9812345678", s.getMobile());
        assertEquals("Male", s.getGender());
        // Image path and short URL are compared with whatever the backend record holds rather than
        // with fixed strings.
        assertEquals(backend.user("2").get("imgPath").getAsString(), s.getImage());
        assertEquals("Novice", s.getSubscription());
        assertEquals(3, s.getMinimumSub());
        assertEquals(backend.user("2").get("ShortUrl").getAsString(), s.getShorturl());
        assertTrue(s.isBonanza());
        assertEquals("Sunday Bonanza", s.getBonanzaTitle());
        assertEquals(0, s.getLoginWith());
        // Home must receive the notiftype 7 that tryLogin gave the login screen.
        assertEquals(7, started(HomeActivity.class).getIntExtra("notiftype", 0));
    }

    @Test
    public void loginRefusesBadInputOnScreenAndShowsEachBackendError() throws Exception {
        // Rows are mobile, password and expected toast: an empty number, a five-digit number, a
        // number starting with 1, and an empty password are all refused on the screen.
        String[][] refused = {{"", "x", "Please specify a valid mobile number"},
                {"98123", "x", "Please specify a valid mobile number"},
                {"1234567890", "x", "Please specify a valid mobile number"},
                {"9812345678", "", "Please specify the password"}};
        for (String[] c : refused) {
            tryLogin(c[0], c[1]);
            assertEquals(c[2], toast());
            // No dialog was shown, so no progress spinner appeared for a request.
            assertNull("no request is made for " + c[0], dialog());
        }
        // Refusals that only the server can make: wrong password, blocked number and unregistered
        // number, each with its own message.
        String[][] errors = {{"9812345678", "wrong", "Incorrect password, please try again."},
                {"9700011122", "karan@123", "This number has been blocked. Please contact support."},
                {"9000000001", "ravi@123", "This number is not registered."}};
        for (String[] c : errors) {
            Login_Activity a = tryLogin(c[0], c[1]);
            // The toast appears only after the backend answers, so it is awaited rather than read
            // at once.
            waitFor(() -> c[2].equals(toast()));
            assertFalse(a.isFinishing());
        }
        // After all seven attempts the user must still be logged out and no screen may have
        // started.
        assertFalse(session().isLoggedIn());
        assertNull(nextStarted());
    }

    @Test
    public void logoutFromTheDrawerClearsTheSessionAndDeletesThePushToken() throws Exception {
        login("1");
        HomeActivity home = start(HomeActivity.class);
        drainStarted();
        // Group 11 is the logout entry, which first asks for confirmation.
        drawerGroup(home, 11);
        AlertDialog confirm = (AlertDialog) dialog();
        assertEquals(home.getString(R.string.logout_message),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> !session().isLoggedIn());
        assertEquals("", session().getUserID());
        assertTrue(home.isFinishing());
        started(Login_Activity.class);
        // Logout also starts DeleteTokenService; Robolectric only records the started service, so
        // the test builds and runs it below.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DeleteTokenService.class.getName(), service.getComponent().getClassName());
        // The service started at logout drops the push token.
        String token = FirebaseInstanceId.getInstance().getToken();
        // Creates the service from the recorded intent and delivers one start command; the token
        // change is then awaited.
        Robolectric.buildIntentService(DeleteTokenService.class, service).create().startCommand(0, 1);
        // Passes once the instance id hands out a token different from the one captured before the
        // service ran.
        waitFor(() -> !token.equals(FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void aVerifiedNumberReachesTheGame() throws Exception {
        // Clearing the stored number makes the game entry ask for verification first.
        login("1").setMobile("");
        HomeActivity home = start(HomeActivity.class);
        drainStarted();
        // Drawer group 3 leads to the game; with no number stored it opens the number dialog
        // instead.
        drawerGroup(home, 3);
        Dialog numberDialog = dialog();
        assertEquals(home.getString(R.string.you_need_to_verify_your_number),
                ((TextView) numberDialog.findViewById(R.id.tv_title)).getText().toString());
        type(numberDialog, NEW_NUMBER);
        // The OTP dialog is recognised as the latest dialog having a done button but no title
        // view.
        waitFor(() -> dialog().findViewById(R.id.tv_title) == null && dialog().findViewById(R.id.tv_done) != null);
        // Types the code the backend recorded as sent to the new number.
        type(dialog(), backend.sms().get(NEW_NUMBER));

        waitFor(() -> NEW_NUMBER.equals(session().getMobile()));
        started(StartGameActivity.class);
        // The number must be saved both in the session and in user 1's backend record.
        assertEquals(NEW_NUMBER, backend.user("1").get("Mobile").getAsString());
    }

    @Test
    public void numberUpdateRefusesBadNumbersTakenNumbersAndWrongCodesThenTakesTheSmsCode() throws Exception {
        login("1").setMobile("");
        HomeActivity home = start(HomeActivity.class);
        drainStarted();
        drawerGroup(home, 3);
        Dialog numberDialog = dialog();
        // Too short and starting with 1: both are refused by the dialog itself, with a toast, and
        // it stays open.
        for (String bad : new String[]{"98765", "1234567890"}) {
            type(numberDialog, bad);
            assertEquals("Please specify a valid mobile number", toast());
            assertTrue(numberDialog.isShowing());
        }
        // A number another user has: the number dialog comes back with the message.
        type(numberDialog, "9812345678");
        // A new dialog replaces the first, so the wait needs both a different instance and a title
        // view.
        waitFor(() -> dialog() != numberDialog && dialog().findViewById(R.id.tv_title) != null);
        assertEquals("This number is already registered, please use another number.",
                ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString());

        type(dialog(), NEW_NUMBER);
        waitFor(() -> dialog().findViewById(R.id.tv_title) == null && dialog().findViewById(R.id.tv_done) != null);
        Dialog otpDialog = dialog();
        // Two digits are refused on the screen before any request.
        type(otpDialog, "12");
        assertEquals("Please specify a valid OTP", toast());
        assertTrue(otpDialog.isShowing());

        String code = backend.sms().get(NEW_NUMBER);
        // A well-formed but wrong code: the real one plus one, kept to four digits. Code 0417
        // gives 0418; code 9999 gives (9999 + 1) % 10000 = 0, formatted as 0000.
        type(otpDialog, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        Dialog progress = dialog();
        waitFor(() -> !progress.isShowing());
        // After the wrong code the session number stays empty, user 1 keeps 9876543210, and no
        // screen starts.
        assertEquals("", session().getMobile());
        assertEquals("9876543210", backend.user("1").get("Mobile").getAsString());
        assertNull(nextStarted());

        // The code then arrives by SMS: SmsReceiver hands it to Home, which submits it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("Your LearnEarn OTP is: " + code + ". Do not share it.")})
                .putExtra("format", SmsMessage.FORMAT_3GPP));
        waitFor(() -> NEW_NUMBER.equals(session().getMobile()));
        // The correct code from the SMS must also lead on to the game.
        started(StartGameActivity.class);
        assertEquals(NEW_NUMBER, backend.user("1").get("Mobile").getAsString());
    }

    @Test
    public void aHomeScreenLeftAndResumedSubmitsAnSmsCodeOnce() throws Exception {
        login("1").setMobile("");
        // setup() creates, starts and resumes the screen before the lifecycle round trips.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // Three full pause, stop, restart and resume cycles happen before the SMS arrives; the
        // count checked at the end must still be one.
        for (int i = 0; i < 3; i++) c.pause().stop().restart().start().resume();
        drainStarted();
        AtomicInteger updates = new AtomicInteger();
        // Counts UpdateNumber requests as they are queued on the app's request queue, so a
        // duplicate shows up even if the backend would treat it as a repeat.
        LearnEarn.pinnedRequestQueue().addRequestEventListener((r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && r.getUrl().endsWith("/UpdateNumber")) updates.incrementAndGet();
        });
        drawerGroup(c.get(), 3);
        type(dialog(), NEW_NUMBER);
        waitFor(() -> dialog().findViewById(R.id.tv_title) == null && dialog().findViewById(R.id.tv_done) != null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("Your LearnEarn OTP is: " + backend.sms().get(NEW_NUMBER) + ". Do not share it.")})
                .putExtra("format", SmsMessage.FORMAT_3GPP));
        waitFor(() -> NEW_NUMBER.equals(session().getMobile()));
        started(StartGameActivity.class);
        // Exactly one submission for a single SMS, despite the three resumes.
        assertEquals(1, updates.get());
        c.pause();
    }

    @Test
    public void anOtpRequestTheServerRefusesClosesTheSpinnerWithAMessage() throws Exception {
        login("1").setMobile("");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        drainStarted();
        // the account is gone from the server, which answers "failed"
        backend.db().getAsJsonArray("users").remove(backend.user("1"));
        drawerGroup(c.get(), 3);
        type(dialog(), NEW_NUMBER);
        // The spinner shown while the OTP request runs; it must close when the server refuses.
        Dialog progress = dialog();
        assertTrue(progress.isShowing());
        waitFor(() -> "Could not send the OTP, please try again.".equals(toast()));
        assertFalse(progress.isShowing());
        // A refused OTP request starts no screen.
        assertNull(nextStarted());
        c.pause(); // its number change stays pending: no later test's OTP may reach it
    }

    /** A GSM SMS-DELIVER PDU from 9876501234 with the text in the 7-bit default alphabet (letters, digits, " :."). */
    private static byte[] pdu(String text) {
        // Header bytes go first, then the text packed seven bits per character.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The last header byte is text.length(), the user data length counted in characters
        // (septets) rather than bytes.
        byte[] head = {0x00, 0x04, 10, (byte) 0x81, (byte) 0x89, 0x67, 0x05, 0x21, 0x43, 0x00, 0x00,
                0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00, (byte) text.length()};
        o.write(head, 0, head.length);
        // acc holds bits not yet written and bits counts them. Each character adds 7 bits above
        // those already held, and every full byte is written low end first. For "AB": 'A' leaves
        // acc 0x41 with 7 bits; 'B' adds 0x42 << 7, giving 0x2141 with 14 bits, so 0x41 is written
        // and 0x21 remains with 6 bits.
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) o.write(acc & 0xff);
        }
        // Writes the leftover bits of the last character as a final, partly filled byte; for "AB"
        // that byte is 0x21.
        if (bits > 0) o.write(acc & 0xff);
        return o.toByteArray();
    }
}
