/*
 * Plays the daily and bonanza quizzes end to end under Robolectric against the test backend: tests
 * log in, set the server's date in the settings record, start a game activity, answer by matching
 * the shown question text with the backend's question list, then read the stored results back to
 * check answers and score. Alerts are tracked through ShadowDialog's latest dialog, so a test
 * notes the dialog before an action and waits for a different one. LearnEarn.BONANZA_Day is a
 * static that some tests overwrite and @After resets after each test. The last tests hold the
 * backend's lock to hold back its answer while checking back-press and stop or restart during
 * loading.
 */
package talents.learnearn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import talents.learnearn.Activity.HomeActivity;
import talents.learnearn.Activity.ProfileActivity;
import talents.learnearn.Activity.StartGameActivity;
import talents.learnearn.Bonanza.BonanzaGameActivity;
import talents.learnearn.Bonanza.BonanzaGameDialog;
import talents.learnearn.Fragment.MySubscription;
import talents.learnearn.Modules.QuestionBankInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talents.learnearn.LoginTest.started;

/** The daily quiz, the bonanza quiz and the rewarded video that never fills. */
public class QuizTest extends Harness {
    /**
     * Index-aligned with CARDS: CARDS[i] wraps OPTIONS[i], so the 50/50 check reads visibility
     * from the card and text from the option at the same index.
     */
    private static final int[] OPTIONS = {R.id.txt_ansA, R.id.txt_ansB, R.id.txt_ansC, R.id.txt_ansD};
    private static final int[] CARDS = {R.id.cardansa, R.id.cardansb, R.id.cardansc, R.id.cardansd};

    @After
    public void restoreBonanzaDay() {
        // Being static, a changed bonanza day would otherwise carry into the next test.
        LearnEarn.BONANZA_Day = Calendar.SUNDAY;
    }

    private void serverDay(String day) {
        // The backend's "today" setting decides the daily quiz title, which has the form "Daily
        // Quiz " plus the day, and whether the server counts the day as bonanza day.
        backend.db().getAsJsonObject("settings").addProperty("today", day);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The data file's question shown now, found by its text. */
    private JsonObject shown(Activity a) {
        // The question view carries a numbering prefix; the regex strips leading digits, a dot and
        // a space, so "3. Text" becomes "Text", which must then equal a stored "que" exactly.
        String q = text(a, R.id.txt_ouestion).replaceFirst("^\\d+\\. ", "");
        for (JsonElement e : backend.db().getAsJsonArray("questions")) {
            if (e.getAsJsonObject().get("que").getAsString().equals(q)) return e.getAsJsonObject();
        }
        throw new AssertionError("unknown question " + q);
    }

    /** Taps the right option (or the first wrong one), returns its text. */
    private String answer(Activity a, boolean right) {
        String correct = shown(a).get("answer").getAsString();
        for (int id : OPTIONS) {
            // The first three characters of an option are a label ahead of the option text,
            // dropped before comparing with the stored answer.
            String option = text(a, id).substring(3);
            // Options hidden by 50/50 are skipped; with right false the first shown option that
            // isn't the answer is taken, so if B is correct and A is shown, A is picked.
            if (option.equals(correct) == right && a.findViewById(id).isShown()) {
                click(a, id);
                return option;
            }
        }
        throw new AssertionError("no option to pick");
    }

    /** True once an alert other than the one seen before is the latest dialog. */
    private static boolean newAlert(Dialog before) {
        // Compared by identity, so any newly created alert counts; with null as before, any latest
        // AlertDialog counts.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != before && d instanceof AlertDialog;
    }

    private static AlertDialog alert() {
        // Fails when the latest dialog is of another kind or is no longer showing.
        assertTrue("an alert is shown", newAlert(null) && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the alert; its listener runs on the main looper. */
    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling runs work the listener posted, so finishing and results can be asserted right
        // after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The user's stored results of that quiz. */
    private List<JsonObject> results(String userId, String title) {
        List<JsonObject> out = new ArrayList<>();
        // Keeps backend order, so get(0) and get(1) pick results by the order the backend stored
        // them.
        for (JsonElement e : backend.db().getAsJsonArray("results")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("UserID").getAsString().equals(userId) && r.get("Title").getAsString().equals(title)) out.add(r);
        }
        return out;
    }

    private static List<String> given(JsonObject result) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : result.getAsJsonArray("answers"))
            out.add(e.getAsJsonObject().get("useranswer").getAsString());
        return out;
    }

    /**
     * Both questionid and useranswer are compared with JsonElement.equals, so types must match as
     * well as values; an empty answer matches no question.
     */
    private int correct(JsonObject result) {
        int n = 0;
        for (JsonElement e : result.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            for (JsonElement q : backend.db().getAsJsonArray("questions"))
                if (q.getAsJsonObject().get("questionid").equals(a.get("questionid"))
                        && q.getAsJsonObject().get("answer").equals(a.get("useranswer"))) n++;
        }
        return n;
    }

    private static <T extends Activity> T startFrom(Class<T> c, Intent i) throws Exception {
        // The prior dialog is noted first so a leftover alert from an earlier game isn't taken for
        // this start's outcome; the wait ends on any of three outcomes: the activity finishing,
        // the first question showing, or a new alert.
        Dialog before = ShadowDialog.getLatestDialog();
        T a = start(c, i);
        waitFor(() -> a.isFinishing() || text(a, R.id.txt_questioncount).startsWith("1/") || newAlert(before));
        return a;
    }

    /**
     * Dashboard's start tile opens the daily quiz; four questions are answered
     * (the fourth left to its timer, which moves on by itself), the last one finishes; the backend
     * keeps the result with its score; the quiz ends without an ad; a second game that day is refused.
     */
    @Test
    public void dailyQuizFromDashboardIsScoredAndOnlyOncePerDay() throws Exception {
        serverDay("2026-12-15");
        login("1");
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> home.findViewById(R.id.layout_startexam) != null);
        click(home, R.id.layout_startexam);
        Intent intent = started(StartGameActivity.class);
        // The dashboard tile must start the daily quiz with "Easy" in the "catageroies" extra.
        assertEquals("Easy", intent.getStringExtra("catageroies"));

        StartGameActivity game = startFrom(StartGameActivity.class, intent);
        assertEquals("1/5", text(game, R.id.txt_questioncount));
        List<String> picked = new ArrayList<>();
        picked.add(answer(game, true));
        click(game, R.id.btn_next);
        assertEquals("2/5", text(game, R.id.txt_questioncount));
        picked.add(answer(game, true));
        click(game, R.id.btn_next);
        picked.add(answer(game, false));
        click(game, R.id.btn_next);
        assertEquals("4/5", text(game, R.id.txt_questioncount));
        boolean maths = shown(game).get("categoryid").getAsString().equals("1");
        // The per-question time is 45 seconds in category 1 and 30 otherwise, as the title states.
        assertEquals("Quiz :: " + (maths ? 45 : 30) + " seconds", game.getTitle().toString());
        // Idling two seconds past the limit lets the timer expire: 47 seconds for category 1, 32
        // for the rest.
        idleFor(maths ? 47 : 32);                          // the timer runs out: unanswered, next question
        // A question the timer moved past is stored with an empty answer.
        picked.add("");
        assertEquals("5/5", text(game, R.id.txt_questioncount));
        // On the last question only finish is offered; next is gone.
        assertEquals(View.GONE, game.findViewById(R.id.btn_next).getVisibility());
        picked.add(answer(game, true));
        Dialog before = ShadowDialog.getLatestDialog();
        click(game, R.id.btn_finish);
        waitFor(() -> newAlert(before));
        JsonObject result = results("1", "Daily Quiz 2026-12-15").get(0);
        assertEquals(picked, given(result));
        // Worked: right, right, wrong, timed out, right gives 3 correct.
        assertEquals(3, correct(result));
        assertEquals("Free", result.get("Type").getAsString());
        AlertDialog done = alert();
        assertEquals(game.getString(R.string.submit_message), message(done));
        // With no ad loaded the negative button just ends the quiz.
        press(done, AlertDialog.BUTTON_NEGATIVE);   // no ad was loaded: the quiz just ends
        assertTrue(game.isFinishing());

        // The same intent started again on the same server day must be refused.
        StartGameActivity again = startFrom(StartGameActivity.class, intent);
        AlertDialog refused = alert();
        assertEquals(again.getString(R.string.already_played_quiz), message(refused));
        press(refused, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
        // The refused game adds no second result.
        assertEquals(1, results("1", "Daily Quiz 2026-12-15").size());
    }

    /** The backend's refusals of a daily quiz: subscription expired (8), too few subjects (10), no quiz (33). */
    @Test
    public void dailyQuizRefusals() throws Exception {
        serverDay("2026-12-15");
        Intent intent = daily();

        // User 5's subscription has already run out by the server date set above.
        login("5");                                        // Novice, valid till 2026-11-30
        StartGameActivity expired = startFrom(StartGameActivity.class, intent);
        assertEquals(expired.getString(R.string.sub_expired), message(alert()));

        // A new empty array replaces the user's subjects before one is added.
        backend.user("1").add("Categories", new JsonArray());
        backend.user("1").getAsJsonArray("Categories").add("1");   // one subject, two needed
        login("1");
        StartGameActivity few = startFrom(StartGameActivity.class, intent);
        AlertDialog select = alert();
        // The message is formatted with "2", the number of subjects required.
        assertEquals(few.getString(R.string.select_category, "2"), message(select));
        assertNotEquals("INVALID GAME", toast());
        press(select, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(few.isFinishing());
        // Leaving the refusal sends the user to the profile to pick subjects.
        started(ProfileActivity.class);

        backend.user("1").getAsJsonArray("Categories").add("2");
        // Moving every question to category 4 leaves nothing in subjects 1 and 2, so the server
        // has no quiz to give.
        for (JsonElement q : backend.db().getAsJsonArray("questions")) {
            q.getAsJsonObject().addProperty("categoryid", "4");  // nothing left in subjects 1 and 2
        }
        StartGameActivity none = startFrom(StartGameActivity.class, intent);
        assertTrue(none.isFinishing());
        assertEquals("Quiz not available", toast());
        // None of the refusals stores a result.
        assertTrue(results("1", "Daily Quiz 2026-12-15").isEmpty());
    }

    private BonanzaGameDialog bonanzaDialog(HomeActivity home) throws Exception {
        // Waits until the dialog's view exists, since the test clicks inside it; the second scan
        // returns the first BonanzaGameDialog found and yields null only if none is attached
        // anymore.
        waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments())
                if (f instanceof BonanzaGameDialog && f.getView() != null) return true;
            return false;
        });
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof BonanzaGameDialog) return (BonanzaGameDialog) f;
        return null;
    }

    /**
     * On bonanza day HomeActivity's dialog plays the bonanza quiz; 50/50 leaves the
     * right option and one wrong one; flip (after the 50/50) swaps in another question under the same number, all options back; the
     * finished game is kept under the bonanza title without the flipped question, and ends with no ad.
     */
    @Test
    public void bonanzaQuizFromHomeDialogWithFiftyFiftyAndFlip() throws Exception {
        serverDay("2026-12-20");                           // a Sunday
        // The client's bonanza day is set to today's weekday, so the dialog treats today as
        // bonanza day whatever the server date.
        LearnEarn.BONANZA_Day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        login("2");
        HomeActivity home = start(HomeActivity.class);
        bonanzaDialog(home).getView().findViewById(R.id.btn_play_bonnaza).performClick();
        BonanzaGameActivity game = startFrom(BonanzaGameActivity.class, started(BonanzaGameActivity.class));
        assertEquals("1/5", text(game, R.id.txt_questioncount));
        // The right answer is read before 50/50, so the two options left can be checked for it.
        String right = shown(game).get("answer").getAsString();

        click(game, R.id.img_fifty_fifty);
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("Do You want use 50/50 help line ?", ((TextView) help.findViewById(R.id.txt_message)).getText().toString());
        help.findViewById(R.id.txt_ok).performClick();
        List<String> left = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (game.findViewById(CARDS[i]).getVisibility() == View.VISIBLE) left.add(text(game, OPTIONS[i]).substring(3));
        }
        assertEquals("50/50 leaves two options", 2, left.size());
        assertTrue("the right one among them: " + left, left.contains(right));

        // The id of the question shown before the flip; afterwards the count must still read 1/5
        // with a different id and all four cards visible again.
        String flipped = shown(game).get("questionid").getAsString();   // flipped after its 50/50
        click(game, R.id.img_dobledip);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertEquals("1/5", text(game, R.id.txt_questioncount));
        assertFalse(flipped.equals(shown(game).get("questionid").getAsString()));
        for (int card : CARDS) assertEquals(View.VISIBLE, game.findViewById(card).getVisibility());
        List<String> picked = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            assertEquals(i + "/5", text(game, R.id.txt_questioncount));
            // Every answer is right except the third, which gives the expected 4 correct.
            picked.add(answer(game, i != 3));
            if (i < 5) click(game, R.id.btn_next);
            else assertEquals(View.VISIBLE, game.findViewById(R.id.btn_finish).getVisibility());
        }
        Dialog before = ShadowDialog.getLatestDialog();
        click(game, R.id.btn_finish);
        waitFor(() -> newAlert(before));
        // get(1): the test expects one earlier bonanza result for user 2 to come before this
        // game's.
        JsonObject result = results("2", "Sunday Bonanza").get(1);
        assertEquals("2026-12-20", result.get("Dated").getAsString());
        assertEquals("Bonanza", result.get("Type").getAsString());
        assertEquals(picked, given(result));
        // The flipped question's id must not appear anywhere in the stored result.
        assertFalse(result.toString().contains("\"" + flipped + "\""));
        assertEquals(4, correct(result));
        press(alert(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(game.isFinishing());
    }

    /**
     * Bonanza branches: off bonanza day the dialog opens the special plans; the server refuses
     * when its day is not Sunday (32); back asks, and YES submits the game as it stands.
     */
    @Test
    public void bonanzaOffDayAndBackSubmits() throws Exception {
        // Gives the next weekday in Calendar's 1 to 7 numbering, so the client's bonanza day is
        // never today: Saturday (7) becomes 1, Wednesday (4) becomes 5.
        LearnEarn.BONANZA_Day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;
        login("3");
        HomeActivity home = start(HomeActivity.class);
        bonanzaDialog(home).getView().findViewById(R.id.btn_play_bonnaza).performClick();
        // Off bonanza day the dialog opens the subscription screen with the special flag set.
        assertTrue(started(MySubscription.class).getBooleanExtra("special", false));

        serverDay("2026-12-19");                           // a Saturday
        // The client lets the game start, but a server day that is not Sunday makes the backend
        // refuse and the activity close with a toast.
        BonanzaGameActivity refused = startFrom(BonanzaGameActivity.class, new Intent(home, BonanzaGameActivity.class));
        assertTrue(refused.isFinishing());
        assertEquals("Sorry, Today is not bonanza day", toast());

        serverDay("2026-12-20");
        BonanzaGameActivity game = startFrom(BonanzaGameActivity.class, new Intent(home, BonanzaGameActivity.class));
        String first = answer(game, true);
        game.onBackPressed();
        AlertDialog ask = alert();
        assertEquals(game.getString(R.string.exit_from_game), message(ask));
        // Yes submits the game as it stands: one answer given, the other four empty.
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
        // A size of 2 means one earlier result for user 3 under this title is expected to exist.
        waitFor(() -> results("3", "Sunday Bonanza").size() == 2);
        assertEquals(Arrays.asList(first, "", "", "", ""), given(results("3", "Sunday Bonanza").get(1)));
    }

    private static Intent daily() {
        // The same extra the dashboard tile sends.
        return new Intent(RuntimeEnvironment.getApplication(), StartGameActivity.class).putExtra("catageroies", "Easy");
    }

    /** An answer records the time it took, in ms like the quiz's own time taken. */
    @Test
    public void anAnswerRecordsTheTimeItTook() throws Exception {
        serverDay("2026-12-15");
        login("1");
        StartGameActivity game = startFrom(StartGameActivity.class, daily());
        // The first question's object is kept; the test moves past it once, waits five seconds on
        // the next one, answers and moves on, then expects the kept object's timerecord to read
        // "5000", five seconds in milliseconds.
        QuestionBankInfo second = BonanzaGameActivity.questionList.get(0);
        click(game, R.id.btn_next);
        idleFor(5);
        answer(game, true);
        click(game, R.id.btn_next);
        assertEquals("5000", second.getTimerecord());
    }

    /** Back and YES while the questions are still on their way leaves the quiz. */
    @Test
    public void backWhileTheQuestionsLoadLeavesTheQuiz() throws Exception {
        serverDay("2026-12-15");
        login("1");
        // The flag is set once the backend has finished handling the questions request.
        AtomicBoolean handled = finished("/getQuestions");
        ActivityController<StartGameActivity> c = Robolectric.buildActivity(StartGameActivity.class, daily());
        // Holding the backend's lock keeps it from answering until the block ends, so back and Yes
        // happen while the questions are still pending.
        synchronized (backend) {                            // the backend can't answer meanwhile
            c.setup().get().onBackPressed();
            press(alert(), AlertDialog.BUTTON_POSITIVE);
        }
        assertTrue(c.get().isFinishing());
        // The activity is fully destroyed before the delayed request is allowed to finish.
        c.pause().stop().destroy();
        waitFor(handled::get);
    }

    /** The questions that come while the quiz is stopped show on return; so does a submission due meanwhile. */
    @Test
    public void aStoppedQuizGetsItsQuestionsAndIsSubmittedOnReturn() throws Exception {
        serverDay("2026-12-15");
        login("1");
        AtomicBoolean handled = finished("/getQuestions");
        ActivityController<StartGameActivity> c = Robolectric.buildActivity(StartGameActivity.class, daily());
        // Setup, pause and stop all run under the lock, so the questions arrive only once the
        // activity is stopped.
        synchronized (backend) {                            // the questions come only once it is stopped
            c.setup().pause().stop();
        }
        waitFor(handled::get);
        c.restart().resume();
        waitFor(() -> text(c.get(), R.id.txt_questioncount).startsWith("1/"));

        c.pause().stop();
        // 300 seconds is more than five questions at 45 seconds each (225), so every timer runs
        // out while stopped, yet nothing may be submitted before the quiz is resumed.
        idleFor(300);                                       // every question's timer runs out meanwhile
        assertTrue(results("1", "Daily Quiz 2026-12-15").isEmpty());
        c.restart().resume();
        // On resume the due submission goes out, storing exactly one result.
        waitFor(() -> results("1", "Daily Quiz 2026-12-15").size() == 1);
    }
}
