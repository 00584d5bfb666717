package stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;
import talents.learnearn.R;
import talents.learnearn.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host: the backend stand-in with a data file (-Ddata, default
 * stubs/backend/data.json), then SplashActivity, printing each screen reached. With -Dmobile and -Dpassword it
 * logs in through the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start(System.getProperty("data", System.getProperty("backend.dir") + "/data.json"));
        // setup() takes the splash through create, start and resume, so next() needs the splash to
        // have started an activity by then.
        Activity screen = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        print(screen);
        String mobile = System.getProperty("mobile"), password = System.getProperty("password");
        // The login is only tried when both properties are given and the first screen has a login
        // button.
        if (mobile == null || password == null || screen.findViewById(R.id.btn_login) == null) return;
        ((TextView) screen.findViewById(R.id.et_mobile)).setText(mobile);
        ((TextView) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.btn_login).performClick();
        // The login answer arrives asynchronously, so the main looper is idled every 20 ms to run
        // posted callbacks. peek leaves the intent in place for next() to take.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && shadowOf(screen).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (shadowOf(screen).peekNextStartedActivity() == null) {
            // The latest toast is printed as the reason, or null if no toast was shown.
            System.out.println("Login refused: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        print(next(screen));
    }

    private static Activity next(Activity from) {
        // This takes the intent off the started-activity queue, so each intent is followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The activity is built with the intent that started it, so it gets that intent's
            // extras.
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity screen) {
        // Idling first lets work posted during setup fill the views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View v) {
        // A view that is not visible is skipped along with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields extend TextView, so their text is printed as well.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("   " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
