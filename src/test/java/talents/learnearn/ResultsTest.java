package talents.learnearn;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.backend.Handler;
import talents.learnearn.Activity.HomeActivity;
import talents.learnearn.Activity.ResultActivity;
import talents.learnearn.Fragment.ShowResultFragment;
import talents.learnearn.Modules.QuestionBankInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Past results, their details and the expandable result list. */
public class ResultsTest extends Harness {


    /** The intent as the system hands it to the started screen: written to a parcel and read back. */
    private static Intent delivered(Intent i) {
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        copy.setExtrasClassLoader(ResultsTest.class.getClassLoader());
        return copy;
    }

    /** A finger tap on a row, as RecyclerTouchListener sees it. */
    private static void tap(RecyclerView list, int position) {
        touch(list, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The same tap, leaving what it queued on the main looper unhandled. */
    private static void touch(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int drawable(View v) {
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private void seedResult(String userId, String day) {
        JsonObject r = backend.db().getAsJsonArray("results").get(2).getAsJsonObject().deepCopy();  // user 2's 2026-11-29 game
        r.addProperty("UserID", userId);
        r.addProperty("Title", "Daily Quiz " + day);
        r.addProperty("Dated", day);
        backend.db().getAsJsonArray("results").add(r);
    }

    /**
     * Past Results (drawer group 4) lists user 2's five games newest first with date, score and
     * rank; the newest opens its details ("4 of 5" and each question), a question shows the right
     * option and the user's wrong one; the fifth row only says why it has no details.
     */
    @Test
    public void pastResultsListAndDetails() throws Exception {
        seedResult("2", "2026-12-01");
        seedResult("2", "2026-12-02");
        login("2");
        HomeActivity home = start(HomeActivity.class);
        ExpandableListView drawer = home.findViewById(R.id.navigationmenu);
        drawer.performItemClick(null, 4, 4);
        waitFor(() -> {
            RecyclerView l = home.findViewById(R.id.recycler_showresult);
            return l != null && l.getAdapter().getItemCount() == 5 && l.getChildCount() > 0;
        });
        RecyclerView list = home.findViewById(R.id.recycler_showresult);
        View newest = list.getLayoutManager().findViewByPosition(0);
        assertEquals("2026-12-14", text(newest, R.id.txtname));
        assertEquals("4/5", text(newest, R.id.txt_catagroies));
        assertEquals("1", text(newest, R.id.txtrank));
        assertEquals("2026-12-13", text(list.getLayoutManager().findViewByPosition(1), R.id.txtname));

        tap(list, 0);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent details = nextStarted();
        assertEquals(ShowResultFragment.class.getName(), details.getComponent().getClassName());
        ShowResultFragment result = start(ShowResultFragment.class, delivered(details));
        assertEquals("4 of 5", text(result.getWindow().getDecorView(), R.id.txt_result));
        RecyclerView questions = result.findViewById(R.id.recycler_result);
        assertEquals(5, questions.getAdapter().getItemCount());
        View third = questions.getLayoutManager().findViewByPosition(2);
        assertEquals("3. Which is the largest ocean on Earth?", text(third, R.id.txt_question));
        assertEquals("Your answer: Atlantic Ocean", text(third, R.id.txt_useranswer));
        assertEquals("Right answer: Pacific Ocean", text(third, R.id.txt_rightanswer));

        third.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View declaration = result.findViewById(R.id.frame_declaration);
        assertEquals("Which is the largest ocean on Earth?", text(declaration, R.id.txt_ouestion));
        assertEquals("Pacific Ocean", text(declaration, R.id.txt_ansC));
        assertEquals(R.drawable.rightanswerbackground, drawable(declaration.findViewById(R.id.txt_ansC)));
        assertEquals(R.drawable.wronganswerbackground, drawable(declaration.findViewById(R.id.txt_ansA)));
        assertEquals(0, drawable(declaration.findViewById(R.id.txt_ansB)));

        tap(list, 4);
        assertEquals("Details are shown only for last 4 games.", toast());
        assertNull(nextStarted());
    }

    /**
     * The screen is rotated while the details of a tapped result are on their way: the answer,
     * handled after the old screen has gone, starts nothing and does not crash the app.
     */
    @Test
    public void detailsArrivingAfterARotationAreDropped() throws Exception {
        login("2");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        openPastResults(c.get());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AtomicBoolean answered = finished("getUserQuizDetails");
        touch(c.get().findViewById(R.id.recycler_showresult), 0);
        c.recreate();   // the answer, queued on the main looper, is handled only after the old screen is destroyed
        waitFor(answered::get);
        assertNull(nextStarted());
    }

    /** Opens Past Results from the drawer and waits for user 2's three games. */
    private static void openPastResults(HomeActivity home) throws Exception {
        ((ExpandableListView) home.findViewById(R.id.navigationmenu)).performItemClick(null, 4, 4);
        waitFor(() -> {
            RecyclerView l = home.findViewById(R.id.recycler_showresult);
            return l != null && l.getAdapter().getItemCount() == 3 && l.getChildCount() > 0;
        });
    }

    private static final String ERROR_PAGE = "<html><body><h1>502 Bad Gateway</h1></body></html>";

    /** Past Results gets an error page for the list: its dialog closes and the user is told. */
    @Test
    public void aBrokenResultListClosesTheDialog() throws Exception {
        reroute("userquiz/getuserquiz", (p, b) -> ERROR_PAGE);
        HomeActivity home = home("2");
        int before = ShadowDialog.getShownDialogs().size();
        ((ExpandableListView) home.findViewById(R.id.navigationmenu)).performItemClick(null, 4, 4);
        waitFor(() -> ShadowDialog.getShownDialogs().size() > before && !ShadowDialog.getShownDialogs().get(before).isShowing());
        assertEquals("Server Not Responding", toast());
    }

    /**
     * A tapped result's details fail with a server error, then come back as an error page: each
     * time the dialog closes, the user is told and no result screen opens.
     */
    @Test
    public void aFailedOrBrokenDetailAnswerClosesTheDialog() throws Exception {
        HomeActivity home = home("2");
        openPastResults(home);
        for (Handler h : new Handler[]{(p, b) -> { throw new IllegalStateException("down"); }, (p, b) -> ERROR_PAGE}) {
            reroute("userquiz/getuserquizdetails", h);
            ShadowToast.reset();
            touch(home.findViewById(R.id.recycler_showresult), 0);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            waitFor(() -> !progress.isShowing());
            assertEquals("Server Not Responding", toast());
        }
        assertNull(nextStarted());
    }

    /** ResultActivity, started with a result list, shows one group per question through CustomAdapter. */
    @Test
    public void resultActivityGroupsTheQuestions() {
        ArrayList<QuestionBankInfo> list = new ArrayList<>();
        for (String q : new String[]{"What is 12 x 12?", "How many continents are there?", "What is 12 x 12?"}) {
            QuestionBankInfo info = new QuestionBankInfo();
            info.setQuestion(q);
            list.add(info);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putParcelableArrayListExtra("result", list);
        ResultActivity a = start(ResultActivity.class, delivered(i));
        ExpandableListView groups = a.findViewById(R.id.simpleExpandableListView);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0));
        View second = groups.getExpandableListAdapter().getGroupView(1, false, null, groups);
        assertEquals("How many continents are there?", text(second, R.id.heading));
        groups.performItemClick(null, 0, 0);
        assertEquals(" Header is :: What is 12 x 12?", toast());
    }
}
