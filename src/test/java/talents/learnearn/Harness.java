package talents.learnearn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.backend.Backend;
import stubs.backend.Handler;
import talents.learnearn.Activity.HomeActivity;
import talents.learnearn.Util.SessionManager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in on the tests' own data file, and waits for the app's answers on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(new File(Harness.class.getResource("/backend-data.json").toURI()).getPath());
    }

    private final Map<String, Handler> rerouted = new HashMap<>();

    /** For this test only, the endpoint path (as Backend.route names it) answers with h. */
    protected void reroute(String path, Handler h) {
        Handler own = backend.route(path, h);                // load() keeps the routes: the stand-in's own is put back after the test
        rerouted.putIfAbsent(path, own);
    }

    /** Set once the pinned queue has finished (answered and handled, or dropped) a request to a URL ending so. */
    protected static AtomicBoolean finished(String urlEnd) {
        AtomicBoolean done = new AtomicBoolean();
        LearnEarn.pinnedRequestQueue().addRequestEventListener((r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && r.getUrl().endsWith(urlEnd))
                done.set(true);
        });
        return done;
    }

    @After
    public void restoreRoutes() {
        rerouted.forEach(backend::route);
    }

    /** Logs a user of the data file in the way Login_Activity stores it. */
    protected SessionManager login(String userId) {
        com.google.gson.JsonObject u = backend.user(userId);
        SessionManager s = new SessionManager(RuntimeEnvironment.getApplication());
        s.setUserID(userId);
        s.setUsername(u.get("Name").getAsString());
        s.setMobile(u.get("Mobile").getAsString());
        s.setGender(u.get("Gender").getAsString());
        s.setImage(u.get("imgPath").getAsString());
        s.setSubscription(u.get("Subscription").getAsString());
        s.setMinimumSub(u.get("MinimumSub").getAsInt());
        s.setShorturl(u.get("ShortUrl").getAsString());
        s.setBonanza(u.get("IsBonanza").getAsBoolean());
        s.setBonanzaTitle(u.get("BonanzaTitle").getAsString());
        s.setLoginWith(0);
        s.setLoggedIn(true);
        return s;
    }

    /** A logged-in user's HomeActivity, with what it started by itself (bonanza winners on Mon/Tue) cleared. */
    protected HomeActivity home(String userId) {
        login(userId);
        HomeActivity home = start(HomeActivity.class);
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds (Volley answers there), failing after 20 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for the app");
    }
}
