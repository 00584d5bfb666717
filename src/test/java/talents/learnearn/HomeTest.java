/*
 * Drives a logged-in HomeActivity under Robolectric through its drawer list, navigation menu and
 * dashboard tiles, and checks that each choice opens the expected screen, either as a fragment in
 * frame_main or as a started activity intent. It also covers the logout confirmation, the
 * invitation text with the user's short URL, the account page, the info pages' web URLs and
 * offline toast, and the question paper viewer. Helpers idle the main looper after clicks so
 * fragment transactions and queued work finish before a screen is checked; user ids name rows in
 * the backend's data file.
 */
package talents.learnearn;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

import talents.learnearn.Activity.Change_Password;
import talents.learnearn.Activity.EditProfileActivity;
import talents.learnearn.Activity.FAQActivity;
import talents.learnearn.Activity.Forum;
import talents.learnearn.Activity.HomeActivity;
import talents.learnearn.Activity.InviteEarn;
import talents.learnearn.Activity.Login_Activity;
import talents.learnearn.Activity.Privacy_PolicyActivity;
import talents.learnearn.Activity.ProfileActivity;
import talents.learnearn.Activity.StartGameActivity;
import talents.learnearn.Activity.WinnersFragment;
import talents.learnearn.Bonanza.BonanzaGameActivity;
import talents.learnearn.Bonanza.BonanzaWinnerDialog;
import talents.learnearn.Fragment.Aboutus;
import talents.learnearn.Fragment.Contactus;
import talents.learnearn.Fragment.Dashboard;
import talents.learnearn.Fragment.Help;
import talents.learnearn.Fragment.MyAccountFragment;
import talents.learnearn.Fragment.MySubscription;
import talents.learnearn.Fragment.PaperFragment;
import talents.learnearn.Fragment.PaperViewFragment;
import talents.learnearn.Fragment.PassResultFragment;
import talents.learnearn.Fragment.PricingPolicy;
import talents.learnearn.Fragment.PrivacyPolicy;
import talents.learnearn.Fragment.Refund;
import talents.learnearn.Fragment.RewardFragment;
import talents.learnearn.Fragment.TermsConditions;
import talents.learnearn.Util.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer, dashboard, invite, my account, info pages and question papers, from a logged-in HomeActivity. */
public class HomeTest extends Harness {




    /**
     * Idles first so a pending fragment transaction has been applied before frame_main is read.
     */
    private static Fragment shown(HomeActivity h) {
        idle();
        return h.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    private static ExpandableListView drawerList(HomeActivity h) {
        return (ExpandableListView) h.findViewById(R.id.navigationmenu);
    }

    /** Clicks a drawer group, or (child >= 0) opens group 9 and clicks its child, as a tap on the list does. */
    private static void clickDrawer(HomeActivity h, int group, int child) {
        ExpandableListView list = drawerList(h);
        // A group's flat position equals its number only while no group above it is expanded,
        // which the collapse check below keeps true.
        list.performItemClick(null, group, group);
        if (child >= 0) {
            assertTrue(list.isGroupExpanded(group));
            // Group 9's children sit right after its header, so child n is at flat position group
            // + 1 + n; for example, child 5 of group 9 is at position 15.
            list.performItemClick(null, group + 1 + child, child);
            // Picking a child must collapse the group again, so later group numbers still match
            // their flat positions.
            assertFalse(list.isGroupExpanded(group));
        }
        idle();
    }

    /** Checks that the click opened the expected screen: a fragment in frame_main or a started activity. */
    private static void assertOpened(HomeActivity h, Class<?> screen, String what) {
        // A fragment class is looked for in the container and must be resumed; any other class is
        // compared with the component of the next started intent.
        if (Fragment.class.isAssignableFrom(screen)) {
            Fragment f = shown(h);
            assertNotNull(what, f);
            assertEquals(what, screen, f.getClass());
            assertTrue(what, f.isResumed());
        } else {
            Intent i = nextStarted();
            assertNotNull(what + " started nothing", i);
            assertEquals(what, screen.getName(), i.getComponent().getClassName());
        }
    }

    private static void goOffline() {
        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static android.support.v7.app.AlertDialog logoutQuestion(HomeActivity h) {
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The message text tells the logout question apart from other dialogs.
        assertEquals(h.getString(R.string.logout_message),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        return ask;
    }

    /** The invitation chooser's ACTION_SEND text. */
    private static String sentInvitation() {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void everyDrawerGroupAndSettingsChildOpensItsScreen() {
        HomeActivity h = home("1");
        // Each row is group, child (-1 for none) and the expected class; the rows run in this
        // order on one activity, so each screen opens after the previous one.
        Object[][] table = {
                {1, -1, MyAccountFragment.class}, {0, -1, Dashboard.class}, {2, -1, MySubscription.class},
                {3, -1, StartGameActivity.class}, {4, -1, PassResultFragment.class}, {6, -1, RewardFragment.class},
                {7, -1, BonanzaWinnerDialog.class}, {8, -1, Forum.class}, {10, -1, Contactus.class},
                {9, 0, Aboutus.class}, {9, 1, PrivacyPolicy.class}, {9, 2, PricingPolicy.class},
                {9, 3, TermsConditions.class}, {9, 4, Refund.class}, {9, 5, FAQActivity.class}, {9, 6, Help.class},
        };
        for (Object[] row : table) {
            clickDrawer(h, (Integer) row[0], (Integer) row[1]);
            assertOpened(h, (Class<?>) row[2], "group " + row[0] + " child " + row[1]);
            // My account also sets the toolbar title.
            if (row[2] == MyAccountFragment.class) {
                assertEquals(h.getString(R.string.my_account), ((Toolbar) h.findViewById(R.id.toolbar)).getTitle().toString());
            }
        }
        // Group 5 is the invite dialog (see invitationCarriesTheShortUrl); 11 asks, then logs out.
        clickDrawer(h, 11, -1);
        android.support.v7.app.AlertDialog ask = logoutQuestion(h);
        // Confirming starts Login_Activity, finishes home and clears the session's login flag.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertOpened(h, Login_Activity.class, "logout");
        assertTrue(h.isFinishing());
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void everyNavigationMenuItemOpensItsScreen() {
        HomeActivity h = home("1");
        NavigationView nav = (NavigationView) h.findViewById(R.id.nav_view);
        // Menu ids open the same screens as the drawer, except that invite starts InviteEarn and
        // winners opens WinnersFragment.
        Object[][] table = {
                {R.id.nav_myaccount, MyAccountFragment.class}, {R.id.nav_myhome, Dashboard.class},
                {R.id.nav_mysubscription, MySubscription.class}, {R.id.nav_startexam, StartGameActivity.class},
                {R.id.nav_passresult, PassResultFragment.class}, {R.id.nav_invite, InviteEarn.class},
                {R.id.nav_rewards, RewardFragment.class}, {R.id.nav_winners, WinnersFragment.class},
                {R.id.nav_forum, Forum.class}, {R.id.nav_faq, FAQActivity.class}, {R.id.nav_contact, Contactus.class},
                {R.id.nav_aboutus, Aboutus.class}, {R.id.nav_privacy_policy, PrivacyPolicy.class},
                {R.id.nav_terms_conditions, TermsConditions.class}, {R.id.nav_refund, Refund.class},
                {R.id.nav_help, Help.class},
        };
        for (Object[] row : table) {
            // The resource entry name labels each failure message.
            String name = h.getResources().getResourceEntryName((Integer) row[0]);
            // performIdentifierAction returns false when no menu item has the id, so a missing
            // entry fails here.
            assertTrue(name, nav.getMenu().performIdentifierAction((Integer) row[0], 0));
            idle();
            assertOpened(h, (Class<?>) row[1], name);
        }
        assertTrue(nav.getMenu().performIdentifierAction(R.id.nav_logout, 0));
        idle();
        // Here the logout item is only checked to ask; the question is not confirmed.
        logoutQuestion(h);
    }

    @Test
    public void dashboardShowsTheUserAndEachTileOpensItsScreen() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // With the bonanza day set to today and user 2's session marked as bonanza, the bonanza
        // card is visible.
        LearnEarn.BONANZA_Day = today;
        HomeActivity h = home("2");
        View dash = shown(h).getView();
        assertEquals("Ravi Kumar", ((TextView) dash.findViewById(R.id.txt_username)).getText().toString());
        // The avatar is the session's image from the backend (the placeholder is not a PicassoDrawable).
        final android.widget.ImageView avatar = (android.widget.ImageView) dash.findViewById(R.id.imageView);
        waitFor(() -> avatar.getDrawable() != null
                && avatar.getDrawable().getClass().getName().equals("com.squareup.picasso.PicassoDrawable"));
        assertEquals(View.VISIBLE, dash.findViewById(R.id.cv_paper).getVisibility());

        Object[][] tiles = {
                {R.id.layout_startexam, StartGameActivity.class}, {R.id.layout_pastresults, MySubscription.class},
                {R.id.layout_rateus, Forum.class}, {R.id.layout_subject, ProfileActivity.class},
                {R.id.cv_paper, BonanzaGameActivity.class}, {R.id.layout_winner, BonanzaWinnerDialog.class},
        };
        // Each tile is clicked on the same dashboard view, with idle and a check after each one.
        for (Object[] row : tiles) {
            dash.findViewById((Integer) row[0]).performClick();
            idle();
            assertOpened(h, (Class<?>) row[1], h.getResources().getResourceEntryName((Integer) row[0]));
        }
        // layout_exit opens the share dialog rather than leaving, and it is cancelled before the
        // next tile.
        dash.findViewById(R.id.layout_exit).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertNotNull(share.findViewById(R.id.iv_share));
        share.findViewById(R.id.iv_cancel).performClick();
        dash.findViewById(R.id.layout_rewards).performClick();
        assertOpened(h, RewardFragment.class, "layout_rewards");
        // Back returns to the dashboard fragment so its my-account tile can be clicked.
        h.onBackPressed();
        idle();
        shown(h).getView().findViewById(R.id.layout_myaccount).performClick();
        assertOpened(h, MyAccountFragment.class, "layout_myaccount");

        // Another day, or the same day without a bonanza in the session: the card stays hidden.
        LearnEarn.BONANZA_Day = today % 7 + 1;
        HomeActivity other = home("2");
        assertEquals(View.GONE, shown(other).getView().findViewById(R.id.cv_paper).getVisibility());
        LearnEarn.BONANZA_Day = today;
        // Changes the backend's user row, so the next login stores IsBonanza as false.
        backend.user("2").addProperty("IsBonanza", false);
        HomeActivity noBonanza = home("2");
        assertEquals(View.GONE, shown(noBonanza).getView().findViewById(R.id.cv_paper).getVisibility());
    }

    @Test
    public void invitationCarriesTheShortUrl() {
        HomeActivity h = home("3");
        // The invitation message resource, a space, then user 3's short URL.
        String expected = h.getString(R.string.invitation_message) + " https://www.quizapp.example/invite/u3";
        clickDrawer(h, 5, -1);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Sharing closes the dialog and starts a chooser.
        share.findViewById(R.id.iv_share).performClick();
        assertFalse(share.isShowing());
        assertEquals(expected, sentInvitation());

        // The menu's invite item reaches the same text through InviteEarn's button.
        assertTrue(((NavigationView) h.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_invite, 0));
        InviteEarn invite = start(InviteEarn.class, nextStarted());
        invite.findViewById(R.id.btn_invite).performClick();
        assertEquals(expected, sentInvitation());
    }

    @Test
    public void myAccountShowsTheUserAndLeadsToEditAndPassword() {
        HomeActivity h = home("2");
        clickDrawer(h, 1, -1);
        View v = shown(h).getView();
        // User 2's values as login stored them in the session.
        assertEquals("Ravi Kumar", ((TextView) v.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("9812345678", ((TextView) v.findViewById(R.id.txt_mobile)).getText().toString());
        assertEquals("Novice", ((TextView) v.findViewById(R.id.txt_subscription)).getText().toString());
        v.findViewById(R.id.btn_edit_profile).performClick();
        assertOpened(h, EditProfileActivity.class, "edit profile");
        v.findViewById(R.id.btn_change_password).performClick();
        assertOpened(h, Change_Password.class, "change password");
    }

    private static WebView pageOf(HomeActivity h) {
        return (WebView) shown(h).getView().findViewById(R.id.txt_content);
    }

    @Test
    public void infoPagesLoadTheirOwnPageAndShowNoInternetOffline() throws Exception {
        HomeActivity h = home("1");
        // Each row is a settings child number, or -1 for the contact group 10, with the URL its
        // web view must load.
        Object[][] pages = {
                {0, "https://admin.quizportal.example/pages/Aboutus.htm"},
                {1, "https://admin.quizportal.example/pages/Privacy.htm"},
                {2, "https://admin.quizportal.example/pages/PrizingPolicy.htm"},
                {3, "https://admin.quizportal.example/pages/Terms.htm"},
                {4, "https://admin.quizportal.example/pages/Refund.htm"},
                {6, "https://admin.quizhub.example/pages/Help.htm"},
                {-1, "https://admin.quizportal.example/pages/Contactus.htm"},
        };
        for (Object[] row : pages) {
            int child = (Integer) row[0];
            clickDrawer(h, child < 0 ? 10 : 9, child);
            assertEquals(row[1], shadowOf(pageOf(h)).getLastLoadedUrl());
            // The URL is also fetched, to show the backend serves it.
            assertServed((String) row[1]);
        }
        // The standalone privacy activity loads its page from a different host than the drawer's
        // privacy fragment.
        Privacy_PolicyActivity privacy = start(Privacy_PolicyActivity.class);
        String url = shadowOf((WebView) privacy.findViewById(R.id.txt_content)).getLastLoadedUrl();
        assertEquals("https://admin.quizforum.example/pages/Privacy.htm", url);
        assertServed(url);

        // A page error in these three pages shows a toast and does not crash.
        for (int child : new int[]{1, 2, 4}) {
            clickDrawer(h, 9, child);
            WebView web = pageOf(h);
            // Calls the client's error callback directly; the toast is "Oh no! " followed by the
            // description.
            shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net down " + child, "https://x");
            assertEquals("Oh no! net down " + child, toast());
        }

        goOffline();
        for (Object[] row : pages) {
            // Toasts are reset on each pass so an earlier toast cannot satisfy the check.
            ShadowToast.reset();
            int child = (Integer) row[0];
            clickDrawer(h, child < 0 ? 10 : 9, child);
            assertEquals("offline " + row[1], h.getString(R.string.nointernet), toast());
        }
    }

    /** The backend stand-in serves the page as HTML. */
    private static void assertServed(String url) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        // The \A delimiter reads the whole body as one token, and a '<' in it counts as HTML.
        assertTrue(url, new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("<"));
        c.disconnect();
    }

    @Test
    public void questionPaperCardsOpenTheirPaper() {
        HomeActivity h = home("1");
        for (int paper = 1; paper <= 2; paper++) {
            // commitNow puts in a fresh PaperFragment synchronously on each pass, so the second
            // card is clicked on a new list and not on the viewer left by the first.
            h.getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, new PaperFragment()).commitNow();
            shown(h).getView().findViewById(paper == 1 ? R.id.cv_paper1 : R.id.cv_paper2).performClick();
            Fragment f = shown(h);
            assertEquals(PaperViewFragment.class, f.getClass());
            WebView web = (WebView) f.getView().findViewById(R.id.web);
            // Each card's PDF opens through an embedded document viewer URL ending in paper1 or
            // paper2.
            assertEquals("https://docs.google.com/gview?embedded=true&url=http://quizportal.example/upsc/2018/paper"
                    + paper + ".pdf", shadowOf(web).getLastLoadedUrl());
        }
    }
}
