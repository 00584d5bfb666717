/*
 * Exercises the subscription screen's three plan tabs and the buy flow against the backend stub.
 * list() finds a tab's fragment in the screen's fragment manager and returns its recycler, and
 * titles() reads that recycler's rows. Buying goes through confirm(), which answers the
 * AlertDialog, then through a payment whose outcome the static PaidPayments flag decides. With the
 * flag unset, the order is stored as failed and the user's plan stays; with it set, the order is
 * stored as paid and the plan starts. onlyOrder() then checks the backend's orders array.
 */
package talents.learnearn;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.paytm.pgsdk.PaidPayments;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talents.learnearn.Activity.HomeActivity;
import talents.learnearn.Fragment.MySubscription;
import talents.learnearn.Fragment.NSubscriptions;
import talents.learnearn.Fragment.PSubscriptions;
import talents.learnearn.Fragment.ServicesSpecialSubscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plans and buying one. */
public class SubscriptionTest extends Harness {

    /**
     * All three tabs load their plans: two Novice, two Pro and one special. The Pro Yearly row
     * shows its price and validity as formatted text.
     */
    @Test
    public void eachTabListsItsPlans() throws Exception {
        login("1");
        HomeActivity home = start(HomeActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // Monday's winners
        ((ExpandableListView) home.findViewById(R.id.navigationmenu)).performItemClick(null, 2, 2);
        // The drawer click only records the intent, so the test starts MySubscription from it.
        Intent i = nextStarted();
        assertEquals(MySubscription.class.getName(), i.getComponent().getClassName());
        MySubscription screen = start(MySubscription.class, i);

        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        RecyclerView n = list(screen, NSubscriptions.class), p = list(screen, PSubscriptions.class),
                s = list(screen, ServicesSpecialSubscriptions.class);
        // The counts are of attached rows, so the wait ends only once every tab's adapter has laid
        // out its plans.
        waitFor(() -> n.getChildCount() == 2 && p.getChildCount() == 2 && s.getChildCount() == 1);
        assertEquals(Arrays.asList("Novice Monthly", "Novice Quarterly"), titles(n));
        assertEquals(Arrays.asList("Pro Monthly", "Pro Yearly"), titles(p));
        assertEquals(Arrays.asList("Sunday Bonanza Pass"), titles(s));
        assertEquals("Rs.999", text(p.getChildAt(1), R.id.txtamount));
        assertEquals("Validity 365 days", text(p.getChildAt(1), R.id.txtvalidity));
    }

    /**
     * The special extra selects the third page. With no active network, each of the three tabs
     * toasts the nointernet text and loads nothing.
     */
    @Test
    public void specialOpensTheLastTabAndOfflineEachTabSaysNoInternet() {
        login("1");
        MySubscription special = start(MySubscription.class,
                new Intent(RuntimeEnvironment.getApplication(), MySubscription.class).putExtra("special", true));
        assertEquals(2, ((ViewPager) special.findViewById(R.id.viewpager)).getCurrentItem());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowToast.reset();
        MySubscription offline = start(MySubscription.class);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nointernet), toast());
        assertEquals(0, list(offline, PSubscriptions.class).getAdapter().getItemCount());
    }

    /**
     * With PaidPayments left unset the payment fails. After the change-plan question, the order
     * for plan 3 at 99 is stored as failed, and user 2 keeps Novice with its old ValidTill.
     */
    @Test
    public void buyingAPlanEndsUnpaidAndThePlanStays() throws Exception {
        login("2"); // Novice till 2030-12-31
        RecyclerView p = list(start(MySubscription.class), PSubscriptions.class);
        waitFor(() -> p.getChildCount() == 2);
        p.getChildAt(0).findViewById(R.id.btnsub).performClick(); // Pro Monthly, 99
        assertEquals("Are you sure to change your existing subscrition from Novice to  Pro, this will remove the Novice subscription",
                confirm());
        waitFor(() -> "Payment failed, your plan is unchanged".equals(toast()));
        JsonObject user = backend.user("2");
        assertEquals("Novice", user.get("Subscription").getAsString());
        assertEquals("2030-12-31", user.get("ValidTill").getAsString());
        JsonObject order = onlyOrder();
        assertEquals("failed", order.get("status").getAsString());
        assertEquals("3", order.get("planid").getAsString());
        assertEquals("99", order.get("TXN_AMOUNT").getAsString());
        assertEquals("2", order.get("UserID").getAsString());
    }

    /**
     * Fixing today makes the end date predictable: the 30-day Novice plan bought on that day ends
     * 30 days later, and its order is marked paid.
     */
    @Test
    public void aPaidOrderActivatesThePlan() throws Exception {
        backend.db().getAsJsonObject("settings").addProperty("today", "2026-12-13");
        login("1"); // Free
        RecyclerView n = list(start(MySubscription.class), NSubscriptions.class);
        waitFor(() -> n.getChildCount() == 2);
        // The flag is static, so finally resets it; otherwise payments in later tests would
        // succeed too.
        PaidPayments.set(true);
        try {
            n.getChildAt(0).findViewById(R.id.btnsub).performClick(); // Novice Monthly, 30 days
            assertEquals("Are you sure buy this subscription", confirm());
            waitFor(() -> "Subscription activated".equals(toast()));
        } finally {
            PaidPayments.set(false);
        }
        assertEquals("Novice", backend.user("1").get("Subscription").getAsString());
        assertEquals("2027-01-12", backend.user("1").get("ValidTill").getAsString());
        assertEquals("paid", onlyOrder().get("status").getAsString());
    }

    /**
     * A view holder bound after a newer one was created must still buy the plan it is bound to:
     * plan 4 at 999, not the plan of the row created last.
     */
    @Test
    public void aReboundProRowBuysItsOwnPlan() throws Exception {
        login("1");
        RecyclerView p = list(start(MySubscription.class), PSubscriptions.class);
        waitFor(() -> p.getChildCount() == 2);
        @SuppressWarnings("rawtypes") RecyclerView.Adapter adapter = p.getAdapter();
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(p, 0);
        adapter.createViewHolder(p, 0); // created after it, so no longer the last row created
        adapter.bindViewHolder(recycled, 1); // Pro Yearly, 999
        recycled.itemView.findViewById(R.id.btnsub).performClick();
        confirm();
        waitFor(() -> "Payment failed, your plan is unchanged".equals(toast()));
        assertEquals("4", onlyOrder().get("planid").getAsString());
        assertEquals("999", onlyOrder().get("TXN_AMOUNT").getAsString());
    }

    /** Every tab's plan list comes back as an error page: each tab's dialog closes and says so. */
    @Test
    public void aBrokenPlanListClosesEachTabsDialog() throws Exception {
        // Every tab calls this endpoint, so all three dialogs must open and then close, with three
        // toasts following.
        reroute("subscriptions/getallsubscriptions", (p, b) -> "<html><body>Service Unavailable</body></html>");
        login("1");
        start(MySubscription.class);
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 3
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Server Not Responding", toast());
    }

    /** The buy button's question: its message, answered OK. */
    private static String confirm() throws Exception {
        // The dialog appears asynchronously after the click, so the wait checks both its type and
        // that it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    /**
     * Fails unless exactly one order was stored, so both a duplicate and a missing order are
     * caught.
     */
    private JsonObject onlyOrder() {
        JsonArray orders = backend.db().getAsJsonArray("orders");
        assertEquals(1, orders.size());
        return orders.get(0).getAsJsonObject();
    }

    /**
     * Searches the fragments the manager holds. A tab whose fragment is not attached fails with an
     * AssertionError rather than returning null.
     */
    private static RecyclerView list(MySubscription screen, Class<? extends Fragment> tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f.getClass() == tab)
                return f.getView().findViewById(R.id.recycler_showresult);
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /**
     * Reads the name of each attached row in layout order, so only the laid-out rows are compared.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(text(list.getChildAt(i), R.id.txtname));
        return out;
    }

}
