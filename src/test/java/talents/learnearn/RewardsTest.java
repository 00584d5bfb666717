/*
 * Drives the reward screens against the backend stub and checks both what the screens show and the
 * JSON the stub stores afterwards. Each test logs in a seeded user, starts a screen with the
 * extras a rewards tile would pass, acts on it, then reads toasts, PrettyDialog messages,
 * backend.user or the requests array. Refusals come in two kinds: checks the screen makes before
 * any request, after which requests stays empty, and codes the backend returns when the test
 * changed the stub's data after the screen had loaded. The rotation test takes the flag from
 * finished before tapping, so it can wait for an answer that is handled only after the activity
 * was recreated.
 */
package talents.learnearn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import libs.mjn.prettydialog.PrettyDialog;
import talents.learnearn.Activity.CouponsActivity;
import talents.learnearn.Activity.EditProfileActivity;
import talents.learnearn.Activity.HomeActivity;
import talents.learnearn.Activity.ReedemSubscription;
import talents.learnearn.Activity.TransferToWallet;
import talents.learnearn.Activity.WallettoPaytm;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rewards, points to wallet, wallet to Paytm, redeeming units, coupons. */
public class RewardsTest extends Harness {

    /**
     * Tiles one, two, four and five each start their screen with extras copied from the loaded
     * wallets: EWallet as amount, RewardWallet as points, and the Pro subscription with its Hard
     * count as units. Tile three stays off for this user.
     */
    @Test
    public void rewardsShowTheWalletsAndTheirTilesOpenEachScreen() throws Exception {
        login("3").setBonanza(false); // Pro user: EWallet 300, RewardWallet 800, Easy 1, Hard 2
        HomeActivity home = start(HomeActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // Monday's winners
        home.findViewById(R.id.layout_rewards).performClick();
        // The rewards view exists only after the click, so the lookup may return null at first.
        // Waiting for the EWallet text also waits for the asynchronous wallet answer, and the
        // three other counts are then read without waiting again.
        waitFor(() -> home.findViewById(R.id.txtewallet) != null && "300".equals(text(home, R.id.txtewallet)));
        assertEquals("800", text(home, R.id.txtpoints));
        assertEquals("1", text(home, R.id.txtnovice));
        assertEquals("2", text(home, R.id.txtpro));

        home.findViewById(R.id.one).performClick();
        Intent i = nextStarted();
        assertEquals(WallettoPaytm.class.getName(), i.getComponent().getClassName());
        assertEquals("300", i.getStringExtra("amount"));
        home.findViewById(R.id.two).performClick();
        i = nextStarted();
        assertEquals(TransferToWallet.class.getName(), i.getComponent().getClassName());
        assertEquals("800", i.getStringExtra("points"));
        home.findViewById(R.id.four).performClick();
        i = nextStarted();
        assertEquals(ReedemSubscription.class.getName(), i.getComponent().getClassName());
        assertEquals("Pro", i.getStringExtra("subtype"));
        assertEquals("2", i.getStringExtra("units"));
        home.findViewById(R.id.five).performClick();
        assertEquals(CouponsActivity.class.getName(), nextStarted().getComponent().getClassName());
        View novice = home.findViewById(R.id.three);
        // Both flags must be false: a tile that is disabled but still clickable, or clickable but
        // disabled, fails the test.
        assertFalse(novice.isEnabled() || novice.isClickable());
    }

    /**
     * 650 points hold one block of 500, so 500 is offered and 150 remain. The backend stores one
     * pending points request, and pressing the PrettyDialog's OK finishes the screen.
     */
    @Test
    public void pointsMoveToTheWalletInBlocksOf500() throws Exception {
        login("1"); // RewardWallet 650
        TransferToWallet screen = start(TransferToWallet.class, points("650"));
        assertEquals("Points to be Redeemed 500", text(screen, R.id.txt_amount));
        screen.findViewById(R.id.transfer_wallet_button).performClick();
        waitFor(() -> pretty() != null);
        // The expected text is the redeem_req resource with its %500% placeholder replaced by the
        // amount, so editing the wording of the string does not break the test.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.redeem_req).replace("%500%", "500"), prettyMessage());
        assertEquals("150", backend.user("1").get("RewardWallet").getAsString());
        JsonObject request = requests().get(0).getAsJsonObject();
        assertEquals("points", request.get("type").getAsString());
        assertEquals("500", request.get("amount").getAsString());
        assertEquals("pending", request.get("status").getAsString());
        prettyOk();
        assertTrue(screen.isFinishing());
    }

    /**
     * Three refusals: one made locally that never calls the backend, and two backend codes
     * triggered by editing the stub after the screen had loaded. Only the seeded pending request
     * ends up in requests.
     */
    @Test
    public void pointsTransferRefusals() throws Exception {
        login("5"); // RewardWallet 200: under 500, nothing is asked of the backend
        start(TransferToWallet.class, points("200")).findViewById(R.id.transfer_wallet_button).performClick();
        assertEquals("You don't have enough points to transfer", prettyMessage());
        assertEquals(0, requests().size());

        login("1"); // the screen shows 650, but the points have gone meanwhile: code 2
        TransferToWallet screen = start(TransferToWallet.class, points("650"));
        // Lowering RewardWallet below 500 after the screen has shown 650 lets the local check pass
        // while the backend refuses.
        backend.user("1").addProperty("RewardWallet", "400");
        screen.findViewById(R.id.transfer_wallet_button).performClick();
        waitFor(() -> "Insufficient redeem units".equals(prettyMessage()));

        login("2"); // a points request of this user is still pending: code 3
        pending("2", "points");
        start(TransferToWallet.class, points("1500")).findViewById(R.id.transfer_wallet_button).performClick();
        waitFor(() -> "Request Already submitted".equals(prettyMessage()));
        // The refused request leaves user 2's points as they were and adds nothing beside the
        // pending request seeded above.
        assertEquals("1500", backend.user("2").get("RewardWallet").getAsString());
        assertEquals(1, requests().size());
    }

    /**
     * Moving 100 of 300 leaves 200 in EWallet and files one pending cash request. The message is
     * cash_req with its placeholder set to 100.
     */
    @Test
    public void walletMoneyGoesToPaytm() throws Exception {
        login("3"); // EWallet 300
        WallettoPaytm screen = start(WallettoPaytm.class, amount("300"));
        type(screen, "100");
        waitFor(() -> pretty() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cash_req).replace("%500%", "100"), prettyMessage());
        assertEquals("200", backend.user("3").get("EWallet").getAsString());
        JsonObject request = requests().get(0).getAsJsonObject();
        assertEquals("cash", request.get("type").getAsString());
        assertEquals("100", request.get("amount").getAsString());
        assertEquals("pending", request.get("status").getAsString());
        prettyOk();
        assertTrue(screen.isFinishing());
    }

    /**
     * Each local case only toasts and sends nothing. The three later cases reach the backend and
     * are refused through a PrettyDialog, by codes 4, 2 and 3 in turn.
     */
    @Test
    public void walletToPaytmRefusals() throws Exception {
        login("3");
        WallettoPaytm screen = start(WallettoPaytm.class, amount("300"));
        String[][] local = {{"", "You have to specify a valid amount to transfer"},
                {"abc", "You have to specify a valid amount to transfer"},
                {"40", "You can transfer only multiple of Rs. 50  to your paytm wallet."},
                {"350", "You don't have enough balance in your wallet"}};
        for (String[] c : local) {
            ShadowToast.reset();
            type(screen, c[0]);
            // The typed input is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], toast());
        }
        assertEquals(0, requests().size());

        type(screen, "75"); // passes the local check, not the backend's: code 4
        waitFor(() -> "You can transfer only multiple of Rs. 50  to your paytm wallet.".equals(prettyMessage()));
        backend.user("3").addProperty("EWallet", "100"); // spent meanwhile: code 2
        type(screen, "150");
        waitFor(() -> "You don't have enough balance in your wallet".equals(prettyMessage()));
        pending("3", "cash"); // code 3
        type(screen, "100");
        waitFor(() -> "Request Already submitted".equals(prettyMessage()));
        // After three backend refusals EWallet still holds the 100 set above, and requests holds
        // only the seeded pending one.
        assertEquals("100", backend.user("3").get("EWallet").getAsString());
        assertEquals(1, requests().size());
    }

    /**
     * With an empty mobile number the screen refuses as soon as it starts: it toasts, opens
     * EditProfileActivity and finishes, before any amount is typed.
     */
    @Test
    public void walletToPaytmWithoutAMobileOpensTheProfile() {
        login("3").setMobile("");
        WallettoPaytm screen = start(WallettoPaytm.class, amount("300"));
        assertEquals("You have not specified any Mobile no, please update your profile", toast());
        assertEquals(EditProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * Pinning the backend's today makes the new ValidTill fixed. Redeeming two of the three Hard
     * units leaves one, switches the user to Pro until fourteen days after that day, and stores
     * Pro in the local session too.
     */
    @Test
    public void unitsAreRedeemedForAPlan() throws Exception {
        backend.db().getAsJsonObject("settings").addProperty("today", "2026-12-13");
        backend.user("1").addProperty("Hard", "3");
        login("1"); // Free
        ReedemSubscription screen = start(ReedemSubscription.class, redeem("3"));
        ((EditText) screen.findViewById(R.id.edt_amount)).setText("2");
        screen.findViewById(R.id.redeembutton).performClick();
        waitFor(() -> "Subscription redeemed successfully".equals(toast()));
        // The SessionManager is built on the screen's context, so this checks what the screen
        // saved locally and not only what the backend stored.
        assertEquals("Pro", new talents.learnearn.Util.SessionManager(screen).getSubscription());
        assertTrue(screen.isFinishing());
        JsonObject user = backend.user("1");
        assertEquals("1", user.get("Hard").getAsString());
        assertEquals("Pro", user.get("Subscription").getAsString());
        assertEquals("2026-12-27", user.get("ValidTill").getAsString());
    }

    /**
     * Blank, zero, negative, non-numeric and over-limit inputs each toast before any request is
     * made.
     */
    @Test
    public void unitsRedeemRefusals() {
        backend.user("1").addProperty("Hard", "3");
        login("1");
        ReedemSubscription screen = start(ReedemSubscription.class, redeem("3"));
        String[][] cases = {{" ", "Please specify units to redeem"}, {"0", "Please specify valid units to redeem"},
                {"-5", "Please specify valid units to redeem"}, {"abc", "Please specify valid units to redeem"},
                {"4", "You have only 3 units to redeem"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            ((EditText) screen.findViewById(R.id.edt_amount)).setText(c[0]);
            screen.findViewById(R.id.redeembutton).performClick();
            assertEquals(c[0], c[1], toast());
        }
        // Idling runs whatever the clicks queued, so any request they sent would show up in the
        // backend checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", backend.user("1").get("Hard").getAsString());
        assertEquals("Free", backend.user("1").get("Subscription").getAsString());
        assertFalse(screen.isFinishing());
    }

    /**
     * The Stationery Kit costs 250, which is within the user's computed worth, and it is paid from
     * EWallet: 300 less 250 leaves 50, and one coupon request is stored.
     */
    @Test
    public void anAffordableCouponIsRedeemed() throws Exception {
        login("3"); // worth 300 + 800*0.01 + 1*10 + 2*20 = 358
        CouponsActivity screen = start(CouponsActivity.class, new Intent(RuntimeEnvironment.getApplication(), CouponsActivity.class));
        RecyclerView list = screen.findViewById(R.id.recycler_showresult);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Book Voucher", text(list.getChildAt(0), R.id.txtname));
        assertEquals("Stationery Kit", text(list.getChildAt(1), R.id.txtname));
        assertEquals("Mobile Recharge", text(list.getChildAt(2), R.id.txtname));
        assertEquals("\u20B9 250", text(list.getChildAt(1), R.id.txtdescription));
        tapOnceTheWalletHasLoaded(list.getChildAt(1).findViewById(R.id.redeembtn));
        waitFor(() -> "Coupon Redeemed Successfully, we will shortly send your coupon code".equals(toast()));
        assertEquals("50", backend.user("3").get("EWallet").getAsString());
        assertEquals("coupon", requests().get(0).getAsJsonObject().get("type").getAsString());
    }

    /**
     * The Book Voucher at 100 exceeds the worth and is refused on the screen. The Mobile Recharge
     * at 50 passes the screen's total, which was loaded while EWallet still held 45, so only the
     * backend refuses it.
     */
    @Test
    public void couponRefusals() throws Exception {
        backend.user("1").addProperty("EWallet", "45");
        login("1"); // worth 45 + 650*0.01 = 51.5
        CouponsActivity screen = start(CouponsActivity.class, new Intent(RuntimeEnvironment.getApplication(), CouponsActivity.class));
        RecyclerView list = screen.findViewById(R.id.recycler_showresult);
        waitFor(() -> list.getChildCount() == 3);
        tapOnceTheWalletHasLoaded(list.getChildAt(0).findViewById(R.id.redeembtn)); // 100
        assertTrue(toast(), toast().endsWith("which is not sufficient to Redeem this voucher"));
        assertEquals(0, requests().size());

        backend.user("1").addProperty("EWallet", "0"); // 50 looks affordable, but was spent meanwhile
        ShadowToast.reset();
        // No retry loop is needed here: the first tap already waited for the wallet answer, so the
        // screen's total is set.
        list.getChildAt(2).findViewById(R.id.redeembtn).performClick();
        waitFor(() -> "Insufficient balance in your wallets".equals(toast()));
        assertEquals(0, requests().size());
    }

    /** The screen is rotated while a redeem is on its way: its answer reaches a screen that has gone, without a crash. */
    @Test
    public void aRedeemAnsweredAfterARotationDoesNotCrash() throws Exception {
        login("3");
        ActivityController<CouponsActivity> c = Robolectric.buildActivity(CouponsActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.recycler_showresult);
        waitFor(() -> list.getChildCount() == 3);
        // The flag is taken before the tap so the RedeemCoupon answer cannot be missed. Once it is
        // set, the backend has deducted 250 even though the screen that asked is gone.
        AtomicBoolean answered = finished("RedeemCoupon");
        tapOnceTheWalletHasLoaded(list.getChildAt(1).findViewById(R.id.redeembtn));
        c.recreate();   // the answer, queued on the main looper, is handled only after the old screen is destroyed
        waitFor(answered::get);
        assertEquals("50", backend.user("3").get("EWallet").getAsString());
    }

    /** Until its wallet answer arrives the coupon screen counts a total of 0: tap again until it has. */
    private static void tapOnceTheWalletHasLoaded(View button) throws Exception {
        // Each round clears toasts and taps again. A total of 0 shows up as Rs.0.0 in the refusal
        // toast; any other outcome ends the wait, including no toast at all when the redeem goes
        // ahead.
        waitFor(() -> {
            ShadowToast.reset();
            button.performClick();
            String t = toast();
            return t == null || !t.contains("Rs.0.0 ");
        });
    }

    /**
     * Builds the intent a points tile sends, with the point count as text.
     */
    private static Intent points(String points) {
        return new Intent(RuntimeEnvironment.getApplication(), TransferToWallet.class).putExtra("points", points);
    }

    private static Intent amount(String amount) {
        // The cast picks the CharSequence overload of putExtra, so the amount travels as a
        // CharSequence extra.
        return new Intent(RuntimeEnvironment.getApplication(), WallettoPaytm.class).putExtra("amount", (CharSequence) amount);
    }

    /** As RewardFragment's Pro tile builds it. */
    private static Intent redeem(String units) {
        return new Intent(RuntimeEnvironment.getApplication(), ReedemSubscription.class)
                .putExtra("subtype", "Pro").putExtra("units", units).putExtra("points", "650");
    }

    /**
     * Used for both wallet screens, which share the amount field and transfer button ids. It types
     * the amount and taps in one step.
     */
    private static void type(Activity screen, String amount) {
        ((EditText) screen.findViewById(R.id.edt_amount)).setText(amount);
        screen.findViewById(R.id.transfer_wallet_button).performClick();
    }

    /**
     * Returns the stub's live requests array, so rows added here are seen by the backend, and rows
     * the backend adds are seen here.
     */
    private JsonArray requests() {
        return backend.db().getAsJsonArray("requests");
    }

    /**
     * Seeds a pending request of the given type for the user. The backend then answers that user's
     * next request of the same type with code 3.
     */
    private void pending(String userId, String type) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("UserID", userId);
        r.addProperty("amount", "500");
        r.addProperty("status", "pending");
        requests().add(r);
    }



    /**
     * Returns null unless the newest dialog is a PrettyDialog that is still showing, so waitFor
     * can poll it safely before any dialog appears.
     */
    private static PrettyDialog pretty() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof PrettyDialog && d.isShowing() ? (PrettyDialog) d : null;
    }

    /**
     * Returns null while no PrettyDialog is showing, so the equals checks inside waitFor just keep
     * polling.
     */
    private static String prettyMessage() {
        PrettyDialog d = pretty();
        return d == null ? null : ((TextView) d.findViewById(R.id.pdlg_message)).getText().toString();
    }

    /**
     * Clicks the first child of the dialog's button row, which these tests use as OK.
     */
    private static void prettyOk() {
        ((ViewGroup) pretty().findViewById(R.id.pdlg_buttons)).getChildAt(0).performClick();
    }
}
