/*
 * Runs the forum, reply and FAQ screens under Robolectric against the backend that Harness starts,
 * checking what each list binds and what tapping or submitting does. The forum and FAQ are reached
 * as a user reaches them, through the dashboard tile and the drawer, while the replies screen is
 * started with the extras the forum passes. Network answers are awaited with waitFor, which runs
 * the main looper. Submissions are checked by reading the last row the backend stored, and lists
 * are reopened to show which entries count and appear.
 */
package talents.learnearn;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talents.learnearn.Activity.FAQActivity;
import talents.learnearn.Activity.Forum;
import talents.learnearn.Activity.ForumReplies;
import talents.learnearn.Activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum, a thread's replies, and the FAQ. */
public class ForumTest extends Harness {


    /**
     * Logs in user 1, taps the dashboard tile that leads to Forum, checks the started intent and
     * starts Forum from it, then waits until the thread list has a row so callers can read the
     * rows at once.
     */
    private Forum openForum() throws Exception {
        home("1").findViewById(R.id.layout_rateus).performClick();
        Intent i = nextStarted();
        assertEquals(Forum.class.getName(), i.getComponent().getClassName());
        Forum forum = start(Forum.class, i);
        waitFor(() -> list(forum).getAdapter().getItemCount() > 0);
        return forum;
    }

    /**
     * All three screens here use the recycler_showresult id for their list, so one lookup serves
     * each of them.
     */
    private static RecyclerView list(android.app.Activity a) {
        return a.findViewById(R.id.recycler_showresult);
    }


    /** Each row as the screen's adapter binds it, the given views' texts joined with "|". */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView rv, int... ids) {
        RecyclerView.Adapter a = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // A fresh holder is created and bound per position, so every row is read through the
            // adapter's own binding code, including rows the screen has not laid out.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            StringBuilder s = new StringBuilder();
            for (int id : ids)
                s.append(s.length() == 0 ? "" : "|").append(text(h.itemView, id));
            out.add(s.toString());
        }
        return out;
    }

    /** Taps a row of the list with a down and up touch, as a finger does. */
    private static void tap(RecyclerView rv, int position) {
        // A row that has never been laid out has no view, so the list is measured and laid out at
        // 480 by 3000 pixels first to create the row views.
        if (rv.getLayoutManager().findViewByPosition(position) == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 3000);
        }
        View row = rv.getLayoutManager().findViewByPosition(position);
        // Touching the row's centre lands inside the row whatever its size, and the up event 50 ms
        // after the down keeps the gesture a tap rather than a long press.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private JsonObject last(String table) {
        JsonArray t = backend.db().getAsJsonArray(table);
        // The last element is the newest row, the one a submission has just added.
        return t.get(t.size() - 1).getAsJsonObject();
    }

    @Test
    public void forumListsApprovedThreadsAndATappedThreadOpensItsReplies() throws Exception {
        Forum forum = openForum();
        // Three threads listed newest first, each as date, title, author and the answers and views
        // line; position 2 is the thread with id 1.
        assertEquals(Arrays.asList(
                "2026-12-12|Good books for general knowledge|Vikram Rao|0 Answers | 5 Views",
                "2026-12-11|How to manage time in the quiz|Meera Nair|1 Answers | 9 Views",
                "2026-12-10|Quick way to find squares?|Ravi Kumar|2 Answers | 14 Views"),
                rows(list(forum), R.id.txtname, R.id.txt_catagroies, R.id.txt_username, R.id.txt_answers));

        tap(list(forum), 2);
        // Tapping a thread first shows its description in an alert, and only the positive button
        // goes on to the replies screen.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Is there a trick to square two-digit numbers in my head?", text(d.getWindow().getDecorView(), android.R.id.message));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so anything the button queued runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = nextStarted();
        assertEquals(ForumReplies.class.getName(), i.getComponent().getClassName());
        // These three extras are the same ones the replies test below starts ForumReplies with.
        assertEquals("1", i.getStringExtra("threadid"));
        assertEquals("Quick way to find squares?", i.getStringExtra("question"));
        assertEquals("Maths", i.getStringExtra("category"));
    }

    @Test
    public void askingAQuestionNeedsTitleDescriptionAndSubjectAndIsKeptForApproval() throws Exception {
        Forum forum = openForum();
        Dialog[] ask = new Dialog[1];
        // the subject spinner copies the subjects loaded so far when the dialog opens
        waitFor(() -> {
            if (ask[0] != null) ask[0].dismiss();
            forum.findViewById(R.id.addquestion).performClick();
            ask[0] = ShadowDialog.getLatestDialog();
            // More than one entry means real subjects follow the placeholder at index 0.
            return ((Spinner) ask[0].findViewById(R.id.spinner_categories)).getCount() > 1;
        });
        Dialog d = ask[0];
        Spinner subject = d.findViewById(R.id.spinner_categories);
        assertEquals("---Please Select---", subject.getSelectedItem());
        View submit = d.findViewById(R.id.txt_submit);

        // Empty fields are checked in the order title, description, subject, one toast per submit,
        // and the dialog stays open after each failure.
        submit.performClick();
        assertEquals("Please specify the Title ", toast());
        ((EditText) d.findViewById(R.id.editTitle)).setText("Trick for percentages?");
        submit.performClick();
        assertEquals("Please specify the description to your question", toast());
        ((EditText) d.findViewById(R.id.editDescription)).setText("How do I find 15% of a number quickly?");
        submit.performClick();
        assertEquals("Please specify the subject", toast());
        assertTrue(d.isShowing());
        // The data file holds four threads while only three are listed, so one stored thread is
        // unapproved already.
        int before = backend.db().getAsJsonArray("threads").size();
        assertEquals(4, before);

        // Index 1 is the first real subject, after the placeholder at 0.
        subject.setSelection(1);
        assertEquals("Maths", subject.getSelectedItem());
        submit.performClick();
        // A valid submit closes the dialog at once; the success toast comes only after the backend
        // answers, hence waitFor.
        assertFalse(d.isShowing());
        waitFor(() -> "Question Submitted, please wait for approval".equals(toast()));
        JsonObject t = last("threads");
        assertEquals(before + 1, backend.db().getAsJsonArray("threads").size());
        // The stored fields, joined with "|": title, description, user 1 from the session, the
        // category by name, and Approved false.
        assertEquals("Trick for percentages?|How do I find 15% of a number quickly?|1|Maths|false",
                t.get("Title").getAsString() + "|" + t.get("Description").getAsString() + "|" + t.get("UserID").getAsString()
                        + "|" + t.get("CategoryID").getAsString() + "|" + t.get("Approved").getAsBoolean());

        // not listed until approved
        Forum again = start(Forum.class);
        waitFor(() -> list(again).getAdapter().getItemCount() > 0);
        // Still three rows: the new thread is stored but not approved.
        assertEquals(3, list(again).getAdapter().getItemCount());
    }

    @Test
    public void askingBeforeTheSubjectsHaveLoadedAsksForASubject() {
        login("1");
        // created only: the main looper has not run, so the subjects' answer is not in yet
        Forum forum = Robolectric.buildActivity(Forum.class).create().get();
        forum.findViewById(R.id.addquestion).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // With no subjects in yet the spinner is empty, not even the placeholder, and a submit is
        // still refused without a subject.
        assertEquals(0, ((Spinner) d.findViewById(R.id.spinner_categories)).getCount());
        ((EditText) d.findViewById(R.id.editTitle)).setText("Trick for percentages?");
        ((EditText) d.findViewById(R.id.editDescription)).setText("How do I find 15% of a number quickly?");
        d.findViewById(R.id.txt_submit).performClick();
        assertEquals("Please specify the subject", toast());
        assertTrue(d.isShowing());
    }

    @Test
    public void repliesShowTheThreadAndItsApprovedRepliesAndANewReplyIsKeptForApproval() throws Exception {
        login("1");
        // Started directly with the extras the forum passes, so no forum list has to load first.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ForumReplies.class)
                .putExtra("threadid", "1").putExtra("question", "Quick way to find squares?").putExtra("category", "Maths");
        ForumReplies replies = start(ForumReplies.class, i);
        waitFor(() -> list(replies).getAdapter().getItemCount() > 0);
        // The header repeats the question and category extras.
        assertEquals("Quick way to find squares?", text(replies.getWindow().getDecorView(), R.id.txt_question));
        assertEquals("Maths", text(replies.getWindow().getDecorView(), R.id.category));
        // The two approved replies, oldest first, each as author, date and text.
        assertEquals(Arrays.asList(
                "Meera Nair|2026-12-10|For numbers ending in 5: multiply the tens digit by the next number and add 25. 35 x 35 = 3 x 4 = 12, then 1225.",
                "Asha Verma|2026-12-11|Thanks! That works for 45 x 45 too."),
                rows(list(replies), R.id.txt_username, R.id.txtname, R.id.txt_catagroies));

        replies.findViewById(R.id.addbutton).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txt_reply)).setText("Try (a+b)^2 = a^2 + 2ab + b^2.");
        d.findViewById(R.id.save_button).performClick();
        assertFalse(d.isShowing());
        waitFor(() -> "Reply Submitted, please wait for approval".equals(toast()));
        JsonObject r = last("replies");
        // The new reply is stored against thread 1 and user 1 and waits for approval.
        assertEquals("1|1|Try (a+b)^2 = a^2 + 2ab + b^2.|false", r.get("ThreadID").getAsString() + "|" + r.get("UserID").getAsString()
                + "|" + r.get("Reply").getAsString() + "|" + r.get("Approved").getAsBoolean());

        // the thread's answer count follows its approved replies only
        Forum forum = start(Forum.class);
        waitFor(() -> list(forum).getAdapter().getItemCount() > 0);
        // Row 2 is thread 1, which still shows 2 answers while the new reply is unapproved.
        assertTrue(rows(list(forum), R.id.txt_answers).get(2).startsWith("2 Answers |"));
        // The row returned by last() is the backend's stored object, so approving it here is seen
        // by the next Forum started.
        r.addProperty("Approved", true);
        Forum later = start(Forum.class);
        waitFor(() -> list(later).getAdapter().getItemCount() > 0);
        assertTrue(rows(list(later), R.id.txt_answers).get(2).startsWith("3 Answers |"));
    }

    @Test
    public void faqListsNumberedQuestionsAndATappedOneOpensItsAnswer() throws Exception {
        HomeActivity home = home("1");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_faq, 0);
        assertEquals(FAQActivity.class.getName(), nextStarted().getComponent().getClassName());
        ExpandableListView drawer = home.findViewById(R.id.navigationmenu);
        // Group 9 is expanded first so that its child 5 has a flat position to click.
        drawer.expandGroup(9);
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(9, 5)), 0);
        Intent i = nextStarted();
        assertEquals(FAQActivity.class.getName(), i.getComponent().getClassName());

        FAQActivity faq = start(FAQActivity.class, i);
        // Only an adapter is awaited; its rows are then read through rows().
        waitFor(() -> list(faq).getAdapter() != null);
        assertEquals(Arrays.asList("1. How do I play the daily quiz?", "2. How is the rank decided?",
                "3. What are the 50/50 and flip help lines?", "4. How do I move my reward points to the wallet?"),
                rows(list(faq), R.id.txtname));

        // Position 1 is the second question; its dialog shows the question without its number, and
        // the answer.
        tap(list(faq), 1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("How is the rank decided?", text(d.getWindow().getDecorView(), R.id.txtQuestion));
        assertEquals("Players with more correct answers rank higher; with the same score the one who took less time ranks higher.",
                text(d.getWindow().getDecorView(), R.id.txtUseranswer));
        // The OK button closes the answer dialog.
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
    }
}
