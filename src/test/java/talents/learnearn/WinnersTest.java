package talents.learnearn;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import talents.learnearn.Activity.HomeActivity;
import talents.learnearn.Activity.WinnersFragment;
import talents.learnearn.Bonanza.BonanzaWinnerDialog;
import talents.learnearn.Fragment.FreeFragment;
import talents.learnearn.Fragment.NoviceFragment;
import talents.learnearn.Fragment.ProFragment;
import talents.learnearn.Util.SessionManager;

import static org.junit.Assert.assertEquals;

/** Bonanza winners, winners by plan (latest day and all time), banner rows. */
public class WinnersTest extends Harness {

    @Before
    public void freshResults() {
        // mode is static, so a value left by an earlier test would carry over; the last plan test
        // clicks the mode control, and this reset makes every test start in the same mode.
        WinnersFragment.mode = "normal";
        // Replacing the results table means only rows added by play in the same test are ranked.
        backend.db().add("results", new JsonArray());
        // deepCopy gives the seventh user its own object; renaming a shared object would also
        // change user 6's UserID and name.
        JsonObject neha = backend.user("6").deepCopy();
        neha.addProperty("UserID", "7");
        neha.addProperty("Name", "Neha Gupta");
        backend.db().getAsJsonArray("users").add(neha);
    }

    /** Stores a played quiz: the first `correct` of questions 1..5 answered right, the rest wrong. */
    private void play(String user, String title, String dated, String type, int correct, long ms) {
        JsonArray answers = new JsonArray();
        // Each question id 1..5 takes its right answer from the questions table; an id that is not
        // there leaves right as "".
        for (int q = 1; q <= 5; q++) {
            String right = "";
            for (JsonElement e : backend.db().getAsJsonArray("questions"))
                if (e.getAsJsonObject().get("questionid").getAsString().equals(String.valueOf(q)))
                    right = e.getAsJsonObject().get("answer").getAsString();
            JsonObject a = new JsonObject();
            a.addProperty("questionid", String.valueOf(q));
            // With correct = 3, questions 1 to 3 get the right answer and 4 and 5 get "no idea".
            a.addProperty("useranswer", q <= correct ? right : "no idea");
            answers.add(a);
        }
        JsonObject r = new JsonObject();
        r.addProperty("UserID", user);
        r.addProperty("Title", title);
        r.addProperty("Dated", dated);
        r.addProperty("Type", type);
        // TimeTaken is stored in milliseconds as a string; the lists in these tests show 20000 as
        // "20.0".
        r.addProperty("TimeTaken", String.valueOf(ms));
        r.add("answers", answers);
        backend.db().getAsJsonArray("results").add(r);
    }



    /** Each row of the list as the app's adapter binds it: "ad" or "rank|name|time|amount". */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView rv) {
        RecyclerView.Adapter a = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // A fresh holder is built for each position with that position's view type, so ad rows
            // and result rows get their own layouts; a row is reported as "ad" when its view holds
            // an adView.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            View v = h.itemView;
            out.add(v.findViewById(R.id.adView) != null ? "ad" : text(v, R.id.txtrank) + "|" + text(v, R.id.txtname)
                    + "|" + text(v, R.id.txttimetaken) + "|" + text(v, R.id.txtamount));
        }
        return out;
    }

    private static String podium(View root) {
        // Empty places give bare " " pieces, so a podium with only one winner reads "name amount,
        // ,  ".
        return text(root, R.id.firsttext) + " " + text(root, R.id.firstamounttext) + ", "
                + text(root, R.id.secondtext) + " " + text(root, R.id.secondamounttext) + ", "
                + text(root, R.id.thirdtext) + " " + text(root, R.id.thirdtextamount);
    }

    /**
     * Opens the winners screen's session slowly: its request reads the session on Volley's thread,
     * so a session opened after the request starts is missed. Every test has it (robolectric.properties):
     * a shadow of its own would give this class another sandbox, where the backend can't bind again.
     */
    @Implements(SessionManager.class)
    public static class SlowSession {
        @RealObject SessionManager real;

        @Implementation
        protected void __constructor__(Context context) throws InterruptedException {
            // Only a BonanzaWinnerDialog context waits 300 ms; every other SessionManager is built
            // at once.
            if (context instanceof BonanzaWinnerDialog) Thread.sleep(300);
            // After the delay the real constructor runs, so the session otherwise behaves as in
            // the app.
            Shadow.invokeConstructor(SessionManager.class, real, ReflectionHelpers.ClassParameter.from(Context.class, context));
        }
    }

    @Test
    public void bonanzaWinnersShowThePodiumAndTheRankedListOfTheSessionsBonanza() throws Exception {
        JsonArray pay = backend.db().getAsJsonObject("payouts").getAsJsonArray("Bonanza"); // 2000, 1000, 500
        pay.add("300");
        pay.add("200");
        // Ranking is by answers right, then by shortest time: user 3 (5), user 2 (4 in 30 s), user
        // 5 (4 in 45 s), user 1 (3 in 20 s), user 6 (3 in 25.5 s), user 4 (2), user 7 (1). Ranks 1
        // to 3 fill the podium and ranks 4 to 7 fill the list.
        play("4", "Sunday Bonanza", "2026-12-20", "Bonanza", 2, 10000);
        play("3", "Sunday Bonanza", "2026-12-20", "Bonanza", 5, 90000);
        play("1", "Sunday Bonanza", "2026-12-20", "Bonanza", 3, 20000);
        play("5", "Sunday Bonanza", "2026-12-20", "Bonanza", 4, 45000);
        play("7", "Sunday Bonanza", "2026-12-20", "Bonanza", 1, 5000);
        play("2", "Sunday Bonanza", "2026-12-20", "Bonanza", 4, 30000);
        play("6", "Sunday Bonanza", "2026-12-20", "Bonanza", 3, 25500);
        play("4", "Diwali Bonanza", "2026-12-21", "Bonanza", 5, 1000); // another event: not listed

        HomeActivity home = home("1");
        home.findViewById(R.id.layout_winner).performClick();
        // The intent must name the dialog; it is then used to start that activity so the test can
        // inspect it.
        Intent i = nextStarted();
        assertEquals(BonanzaWinnerDialog.class.getName(), i.getComponent().getClassName());
        BonanzaWinnerDialog w = start(BonanzaWinnerDialog.class, i);
        // The results come from a background request, so the test waits for the first name before
        // reading the screen.
        waitFor(() -> text(w.getWindow().getDecorView(), R.id.firsttext).length() > 0);

        View root = w.getWindow().getDecorView();
        String rs = w.getString(R.string.Rs);
        assertEquals("Meera Nair " + rs + " 2000, Ravi Kumar " + rs + " 1000, Priya Das " + rs + " 500", podium(root));
        // With winners present, the no-winner text stays INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.tv_no_winner).getVisibility());
        // ranks 4..7 in the list (an unpaid "0.0" shows no amount); ads first and, with 5 to 9 rows, last
        List<String> expected = new ArrayList<>();
        expected.add("ad");
        expected.add("4|Asha Verma|20.0|" + rs + " 300");
        expected.add("5|Vikram Rao|25.5|" + rs + " 200");
        expected.add("6|Karan Singh|10.0|");
        expected.add("7|Neha Gupta|5.0|");
        expected.add("ad");
        assertEquals(expected, rows((RecyclerView) root.findViewById(R.id.recycler_showresult)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anUnpaidWinnerInARowReusedFromAPaidOneShowsNoAmount() throws Exception {
        backend.db().getAsJsonObject("payouts").getAsJsonArray("Bonanza").add("300"); // ranks 1 to 4 paid
        // All times are equal, so rank follows answers right alone: rank 4 is user 5 (paid 300)
        // and rank 5 is user 2, who is unpaid.
        play("4", "Sunday Bonanza", "2026-12-20", "Bonanza", 5, 10000);
        play("3", "Sunday Bonanza", "2026-12-20", "Bonanza", 4, 10000);
        play("1", "Sunday Bonanza", "2026-12-20", "Bonanza", 3, 10000);
        play("5", "Sunday Bonanza", "2026-12-20", "Bonanza", 2, 10000);
        play("2", "Sunday Bonanza", "2026-12-20", "Bonanza", 1, 10000);
        login("1");
        BonanzaWinnerDialog w = start(BonanzaWinnerDialog.class);
        waitFor(() -> text(w.getWindow().getDecorView(), R.id.firsttext).length() > 0);
        RecyclerView rv = w.findViewById(R.id.recycler_showresult);
        RecyclerView.Adapter a = rv.getAdapter();
        // A single holder of view type 0 is bound twice, so the second bind reuses views the first
        // one filled. Position 0 is the ad, so positions 1 and 2 are ranks 4 and 5.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, 0);
        a.bindViewHolder(h, 1);                            // rank 4, paid
        assertEquals(w.getString(R.string.Rs) + " 300", text(h.itemView, R.id.txtamount));
        a.bindViewHolder(h, 2);                            // rank 5, "0.0", in the same holder
        assertEquals("5|Ravi Kumar|", text(h.itemView, R.id.txtrank) + "|" + text(h.itemView, R.id.txtname)
                + "|" + text(h.itemView, R.id.txtamount));
    }

    @Test
    public void aBonanzaTitleWithNoResultsShowsTheNoWinnerText() throws Exception {
        play("3", "Sunday Bonanza", "2026-12-20", "Bonanza", 5, 90000);
        HomeActivity home = home("1");
        // The session's bonanza title is changed before the click, so the dialog asks for an event
        // with no results.
        new SessionManager(home).setBonanzaTitle("Diwali Bonanza");
        home.findViewById(R.id.layout_winner).performClick();
        BonanzaWinnerDialog w = start(BonanzaWinnerDialog.class, nextStarted());
        View none = w.findViewById(R.id.tv_no_winner);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("", text(w.getWindow().getDecorView(), R.id.firsttext));
        assertEquals(1, w.<RecyclerView>findViewById(R.id.recycler_showresult).getAdapter().getItemCount()); // the ad row
    }

    private WinnersFragment openWinners() throws Exception {
        HomeActivity home = home("1");
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The winners screen is reached through the drawer's menu item, as a user would open it.
        nav.getMenu().performIdentifierAction(R.id.nav_winners, 0);
        Intent i = nextStarted();
        assertEquals(WinnersFragment.class.getName(), i.getComponent().getClassName());
        return start(WinnersFragment.class, i);
    }

    private static <T extends Fragment> View tab(WinnersFragment a, Class<T> c) throws Exception {
        // A one-element array lets the polling lambda hand the found view back to the method.
        View[] found = new View[1];
        waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (c.isInstance(f) && f.getView() != null && text(f.getView(), R.id.firsttext).length() > 0) {
                    found[0] = f.getView();
                    return true;
                }
            return false;
        });
        return found[0];
    }

    @Test
    public void winnersByPlanListEachPlansLatestDayAndSwitchToAllTime() throws Exception {
        backend.db().getAsJsonObject("payouts").getAsJsonArray("Free").add("10"); // 100, 50, 25, 10
        // Only the latest Free day, 2026-12-20, counts: user 6 (5), then user 4 and user 1 (both
        // 4, 40 s before 50 s), then user 2 (3). User 5's 2026-12-19 result is left out until all
        // time is chosen.
        play("5", "Daily Quiz 2026-12-19", "2026-12-19", "Free", 5, 1000);
        play("1", "Daily Quiz 2026-12-20", "2026-12-20", "Free", 4, 50000);
        play("2", "Daily Quiz 2026-12-20", "2026-12-20", "Free", 3, 10000);
        play("6", "Daily Quiz 2026-12-20", "2026-12-20", "Free", 5, 90000);
        play("4", "Daily Quiz 2026-12-20", "2026-12-20", "Free", 4, 40000);
        play("2", "Daily Quiz 2026-12-20", "2026-12-20", "Novice", 2, 30000);
        play("5", "Daily Quiz 2026-12-20", "2026-12-20", "Novice", 3, 60000);
        play("3", "Daily Quiz 2026-12-18", "2026-12-18", "Pro", 4, 42000);

        WinnersFragment w = openWinners();
        TabLayout tabs = w.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Free Novice Pro", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        String rs = w.getString(R.string.Rs);
        View free = tab(w, FreeFragment.class);
        assertEquals("Vikram Rao " + rs + " 100, Karan Singh " + rs + " 50, Asha Verma " + rs + " 25", podium(free));
        List<String> list = rows((RecyclerView) free.findViewById(R.id.recycler_showresult));
        assertEquals("[ad, 4|Ravi Kumar|10.0|" + rs + " 10]", list.toString());
        View novice = tab(w, NoviceFragment.class);
        // Novice has only two players that day, so third place stays empty.
        assertEquals("Priya Das " + rs + " 500, Ravi Kumar " + rs + " 250,  ", podium(novice));

        ViewPager pager = w.findViewById(R.id.viewpager);
        // Moving to the third page shows the Pro list, whose latest day is 2026-12-18, and the
        // activity title follows that date.
        pager.setCurrentItem(2);
        View pro = tab(w, ProFragment.class);
        assertEquals("Meera Nair " + rs + " 1000,  ,  ", podium(pro));
        assertEquals("Winners/2026-12-18", w.getTitle().toString());

        // the mode control: all time adds up every day, so Priya's earlier 5 in 1 s comes first
        pager.setCurrentItem(0);
        TextView mode = w.findViewById(R.id.btn_mode);
        assertEquals(w.getString(R.string.winners_all_time), mode.getText().toString());
        // Clicking the mode control swaps its label to the latest-day text and reloads the lists
        // for all time.
        mode.performClick();
        assertEquals(w.getString(R.string.winners_latest), mode.getText().toString());
        View allTime = tab(w, FreeFragment.class);
        assertEquals("Priya Das " + rs + " 100, Vikram Rao " + rs + " 50, Karan Singh " + rs + " 25", podium(allTime));
        waitFor(() -> w.getTitle().toString().equals("Winners/All Time"));
    }

    @Test
    public void bannerRowsLoadOnTheAdStandInWhichNeverFills() throws Exception {
        // A single result fills only first place, so the list holds nothing but the ad row.
        play("1", "Daily Quiz 2026-12-20", "2026-12-20", "Free", 4, 50000);
        View free = tab(openWinners(), FreeFragment.class);
        List<String> list = rows((RecyclerView) free.findViewById(R.id.recycler_showresult));
        assertEquals("[ad]", list.toString());
        // The test passes once the app logs the banner failure under the tag "TAG".
        waitFor(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.equals("failed to load add:3")));
    }
}
