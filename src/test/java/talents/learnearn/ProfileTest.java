/*
 * Robolectric tests for the profile screen's subject grid, the edit-profile screen and the
 * change-password screen. Each runs against the backend object inherited from Harness, whose user
 * records the tests read and edit directly. A test logs in as a backend user, opens a screen and
 * touches its views as a user would. It then waits for the asynchronous answer and checks the
 * session, toasts, field errors and the backend record. The grid helpers force a layout so tiles
 * exist, and loaded waits until both the user and the four subjects are shown.
 */
package talents.learnearn;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import talents.learnearn.Activity.Change_Password;
import talents.learnearn.Activity.EditProfileActivity;
import talents.learnearn.Activity.ProfileActivity;
import talents.learnearn.Server.NetworkResponseListner;
import talents.learnearn.Server.VolleyRequest;
import talents.learnearn.Util.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile and subjects, edit profile, change password. */
public class ProfileTest extends Harness {



    /** The subject grid's tile for position i, laid out. */
    private static View tile(ProfileActivity p, int i) {
        // RecyclerView binds no view holders until it is measured and laid out, so the grid gets
        // an exact 1080 by 1920 pass first. findViewHolderForAdapterPosition returns null for a
        // position with no bound holder.
        RecyclerView rv = (RecyclerView) p.findViewById(R.id.recycler_catagories);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static boolean ticked(ProfileActivity p, int i) {
        // A tile counts as chosen when its tick image is visible.
        return tile(p, i).findViewById(R.id.userimage).getVisibility() == View.VISIBLE;
    }

    private static void tap(ProfileActivity p, int i) {
        // Taps the subject name, one of the two views that toggle a tile.
        tile(p, i).findViewById(R.id.txt_catagroies).performClick();
    }

    /** A ProfileActivity whose user and subjects have arrived. */
    private static ProfileActivity loaded(ActivityController<ProfileActivity> c, String name) throws Exception {
        final ProfileActivity p = c.setup().get();
        final RecyclerView rv = (RecyclerView) p.findViewById(R.id.recycler_catagories);
        // Waits until the grid holds four subjects and the shown name matches, so the caller sees
        // the user and the subjects both loaded.
        waitFor(() -> rv.getAdapter().getItemCount() == 4
                && name.equals(((TextView) p.findViewById(R.id.txt_username)).getText().toString()));
        assertEquals(View.VISIBLE, p.findViewById(R.id.txt_updatecategories).getVisibility());
        return p;
    }

    /**
     * Builds the expected Categories value; Gson compares JsonArrays element by element in order.
     */
    private static JsonArray ids(String... ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) a.add(id);
        return a;
    }

    @Test
    public void profileLoadsTheUserAndSavesAChoiceOfAtLeastTheMinimum() throws Exception {
        SessionManager s = login("2");                      // Novice, MinimumSub 3, subjects 1,2,3
        // Editing the backend record before opening the screen shows that the profile reads the
        // server's values and copies them into the session.
        JsonObject u = backend.user("2");
        u.addProperty("Name", "Ravi K");
        u.addProperty("Mobile", "9812340000");
        u.addProperty("imgPath", "u5.png");
        ProfileActivity p = loaded(Robolectric.buildActivity(ProfileActivity.class), "Ravi K");
        assertEquals("Ravi K", s.getUsername());
        assertEquals("9812340000", s.getMobile());
        assertEquals("u5.png", s.getImage());
        // Subjects 1 to 3 are chosen, so tiles 0 to 2 are ticked and tile 3 is not.
        for (int i = 0; i < 4; i++)
            assertEquals("subject " + i, i < 3, ticked(p, i));
        assertEquals("Science", ((TextView) tile(p, 2).findViewById(R.id.txt_catagroies)).getText().toString());

        tap(p, 2);                                          // untick Science: two left, under the minimum
        assertFalse(ticked(p, 2));
        // Two subjects against a minimum of 3: the select_category message with "3" is shown and
        // the screen stays open.
        p.findViewById(R.id.txt_updatecategories).performClick();
        assertEquals(p.getString(R.string.select_category, "3"), toast());
        idle();
        // After idle() the backend must still hold 1, 2, 3.
        assertEquals(ids("1", "2", "3"), u.get("Categories"));
        assertFalse(p.isFinishing());

        tile(p, 3).findViewById(R.id.userimage).performClick();   // the tick itself toggles too
        assertTrue(ticked(p, 3));
        p.findViewById(R.id.txt_updatecategories).performClick();
        // Tiles 0, 1 and 3 are three subjects, meeting the minimum, so the save goes through and
        // the screen closes.
        waitFor(p::isFinishing);
        assertEquals("Subjects Updated Successfully", toast());
        // Tile positions 0, 1 and 3 map to subject ids 1, 2 and 4.
        assertEquals(ids("1", "2", "4"), u.get("Categories"));
    }

    @Test
    public void freeUserCannotChangeSubjects() throws Exception {
        login("1");                                         // Free, subjects 1,2
        ProfileActivity p = loaded(Robolectric.buildActivity(ProfileActivity.class), "Asha Verma");
        // For a Free user neither kind of tap changes anything: tile 0 stays ticked and tile 2
        // stays unticked.
        tap(p, 2);
        tile(p, 0).findViewById(R.id.userimage).performClick();
        assertTrue(ticked(p, 0));
        assertFalse(ticked(p, 2));
    }

    @Test
    public void editProfileFromTheProfileSavesAndShowsTheNewName() throws Exception {
        SessionManager s = login("2");
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class);
        ProfileActivity p = loaded(c, "Ravi Kumar");
        p.findViewById(R.id.btn_editProfile).performClick();
        // The edit screen is started from the intent fired by the profile's button, so any extras
        // it carries reach the edit screen.
        EditProfileActivity e = start(EditProfileActivity.class, nextStarted());
        assertEquals("Ravi Kumar", ((EditText) e.findViewById(R.id.edt_name)).getText().toString());
        assertEquals("9812345678", ((EditText) e.findViewById(R.id.edt_mobile)).getText().toString());
        assertTrue(((android.widget.RadioButton) e.findViewById(R.id.rb_male)).isChecked());

        e.findViewById(R.id.edt_dob).performClick();
        idle();
        // The picker is a DialogFragment tagged datePicker; idle lets its transaction run before
        // it is looked up.
        DialogFragment picker = (DialogFragment) e.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog d = (DatePickerDialog) picker.getDialog();
        // Calendar.MAY is month index 4, so the field must read 7/5/2000: day first, with the
        // month counted from 1.
        d.updateDate(2000, Calendar.MAY, 7);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("7/5/2000", ((EditText) e.findViewById(R.id.edt_dob)).getText().toString());

        ((EditText) e.findViewById(R.id.edt_name)).setText(" Ravi Sharma ");
        ((EditText) e.findViewById(R.id.edt_mobile)).setText("9812345000");
        ((android.widget.RadioButton) e.findViewById(R.id.rb_female)).setChecked(true);
        e.findViewById(R.id.btn_update).performClick();
        waitFor(e::isFinishing);
        // The name was typed with spaces around it and must be stored trimmed.
        assertEquals("Ravi Sharma", s.getUsername());
        assertEquals("9812345000", s.getMobile());
        JsonObject u = backend.user("2");
        assertEquals("Ravi Sharma", u.get("Name").getAsString());
        assertEquals("9812345000", u.get("Mobile").getAsString());
        // The gender must match between session and backend, while the case check accepts either
        // Female or female.
        assertEquals(s.getGender(), u.get("Gender").getAsString());
        assertTrue(s.getGender().equalsIgnoreCase("Female"));
        assertEquals("7/5/2000", u.get("DOB").getAsString());

        c.pause().resume();                                 // back on the profile
        // Resuming reloads the profile, so the new name must appear on this same screen instance.
        waitFor(() -> "Ravi Sharma".equals(((TextView) p.findViewById(R.id.txt_username)).getText().toString()));
    }

    @Test
    public void editProfileRefusesBadInputAndKeepsWhatWasNotEdited() throws Exception {
        SessionManager s = login("3");
        JsonObject u = backend.user("3");
        EditProfileActivity e = start(EditProfileActivity.class);
        EditText name = (EditText) e.findViewById(R.id.edt_name), mobile = (EditText) e.findViewById(R.id.edt_mobile);

        // A name of spaces only counts as empty.
        name.setText("  ");
        e.findViewById(R.id.btn_update).performClick();
        assertEquals(e.getString(R.string.home_name_error), name.getError().toString());
        name.setText("Meera N");
        mobile.setText("5812345678");                       // first digit must be 6-9
        e.findViewById(R.id.btn_update).performClick();
        assertEquals(e.getString(R.string.home_mobile_error), mobile.getError().toString());
        // After idle() neither refused save has reached the backend, and the screen stays open.
        idle();
        assertEquals("Meera Nair", u.get("Name").getAsString());
        assertFalse(e.isFinishing());

        mobile.setText("9876543210");                       // user 1's number
        e.findViewById(R.id.btn_update).performClick();
        // The server refuses a number another user holds, and the record keeps its old name.
        waitFor(() -> "This number is already registered, please use another number.".equals(toast()));
        assertEquals("Meera Nair", u.get("Name").getAsString());

        // Saving without picking a date keeps the date of birth the backend holds.
        mobile.setText("9900112233");
        e.findViewById(R.id.btn_update).performClick();
        waitFor(e::isFinishing);
        assertEquals("Meera N", u.get("Name").getAsString());
        assertEquals("Meera N", s.getUsername());
        // The backend keeps its stored date of birth in its own yyyy-MM-dd form, since no date was
        // picked.
        assertEquals("2000-01-25", u.get("DOB").getAsString());
    }

    /**
     * Fills all three fields and clears their errors before submitting, so any error read
     * afterwards comes from this submit alone.
     */
    private static void submit(Change_Password c, String old, String newPassword, String confirm) {
        ((EditText) c.findViewById(R.id.edt_oldpassword)).setText(old);
        ((EditText) c.findViewById(R.id.edt_newpassword)).setText(newPassword);
        ((EditText) c.findViewById(R.id.edt_confirmpassword)).setText(confirm);
        ((EditText) c.findViewById(R.id.edt_oldpassword)).setError(null);
        ((EditText) c.findViewById(R.id.edt_newpassword)).setError(null);
        ((EditText) c.findViewById(R.id.edt_confirmpassword)).setError(null);
        c.findViewById(R.id.btn_submit).performClick();
    }

    private static String error(Change_Password c, int field) {
        CharSequence e = ((EditText) c.findViewById(field)).getError();
        // The field's error text, or null when none is set.
        return e == null ? null : e.toString();
    }

    @Test
    public void changePasswordChecksInOrder() {
        login("2");
        Change_Password c = start(Change_Password.class);
        // The checks stop at the first failing field: a blank old password, then an empty new one
        // (leaving confirm clear), then an empty confirmation.
        submit(c, " ", "abcdef", "abcdef");
        assertEquals(c.getString(R.string.oldpass), error(c, R.id.edt_oldpassword));
        submit(c, "ravi@123", "", "");
        assertEquals(c.getString(R.string.newpass), error(c, R.id.edt_newpassword));
        assertNull(error(c, R.id.edt_confirmpassword));
        submit(c, "ravi@123", "abc", "");
        assertEquals(c.getString(R.string.confirmpass), error(c, R.id.edt_confirmpassword));
        // " abc12 " is 7 characters with its spaces, yet it fails the minimum length, so the
        // spaces are not counted.
        submit(c, "ravi@123", " abc12 ", "abc12");
        assertEquals(c.getString(R.string.password_minleagth), error(c, R.id.edt_newpassword));
        assertNull(error(c, R.id.edt_confirmpassword));
        // A mismatch is reported on the confirm field only.
        submit(c, "ravi@123", "abcdef1", "abcdef2");
        assertEquals(c.getString(R.string.passerror), error(c, R.id.edt_confirmpassword));
        assertNull(error(c, R.id.edt_newpassword));

        // With no active network, the otherwise valid submit stops at the no-internet toast, and
        // the backend password stays unchanged.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        submit(c, "ravi@123", "abcdef1", "abcdef1");
        assertEquals(c.getString(R.string.nointernet), toast());
        idle();
        assertEquals("ravi@123", backend.user("2").get("Password").getAsString());
    }

    /** Logs in through the app's own Users/Login request and gives back the answer. */
    private static JSONObject loginWith(String mobile, String password) throws Exception {
        // A one-element array lets the anonymous listener store the answer; waitFor holds until
        // either callback fills it.
        final String[] answer = new String[1];
        // 7 is the request id passed back to the listener, and nothing here checks it.
        VolleyRequest.Login(RuntimeEnvironment.getApplication(), 7, mobile, password, new NetworkResponseListner() {
            @Override
            public void OnResponse(int requestid, String response, Map<String, String> query) {
                answer[0] = response;
            }

            @Override
            public void OnError(int requestid, VolleyError error) {
                // An error becomes a string that is not JSON, so the JSONObject constructor below
                // throws and the test fails.
                answer[0] = "error " + error;
            }
        });
        waitFor(() -> answer[0] != null);
        return new JSONObject(answer[0]);
    }

    @Test
    public void changePasswordNeedsTheOldOneAndTheNewOneLogsIn() throws Exception {
        login("2");
        Change_Password c = start(Change_Password.class);
        submit(c, "wrong-pass", "newpass1", "newpass1");
        // The server refuses a wrong old password; the screen stays open and the stored password
        // is unchanged.
        waitFor(() -> "Old Password does not match.".equals(toast()));
        assertFalse(c.isFinishing());
        assertEquals("ravi@123", backend.user("2").get("Password").getAsString());

        submit(c, "ravi@123", "newpass1", "newpass1");
        waitFor(c::isFinishing);
        assertEquals("Password successfully changed", toast());
        assertEquals("newpass1", backend.user("2").get("Password").getAsString());
        // The new password logs in, and the old one is refused with ErrorCode 15.
        assertTrue(loginWith("9812345678", "newpass1").getBoolean("output"));
        JSONObject old = loginWith("9812345678", "ravi@123");
        assertFalse(old.getBoolean("output"));
        assertEquals(15, old.getInt("ErrorCode"));
    }

    @Test
    public void comingBackToTheProfileStartsNoMoreRequestThreads() throws Exception {
        login("2");
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class);
        loaded(c, "Ravi Kumar");
        // The number of live Volley dispatcher threads before the resumes must equal the number
        // after.
        long threads = dispatchers();
        for (int i = 0; i < 3; i++) c.pause().resume();    // each resume loads the user again
        assertEquals(threads, dispatchers());
    }

    private static long dispatchers() {
        // Thread.getAllStackTraces covers every live thread, and only NetworkDispatcher instances
        // are counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }
}
