/*
 * Routes once at launch and finishes itself, so Back from Home or from the login screen does not
 * come back to the splash.
 */
package talents.learnearn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import talents.learnearn.Activity.HomeActivity;
import talents.learnearn.Activity.Login_Activity;
import talents.learnearn.Util.SessionManager;

/**
 * Launcher. Opens Home for a logged-in session and the login screen otherwise.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Filled by LearnEarn.onCreate from ANDROID_ID. Being static, it can be read anywhere in the
     * process without this activity running.
     */
    public static String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (new SessionManager(this).isLoggedIn()) {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        } else {
            startActivity(new Intent(SplashActivity.this, Login_Activity.class));
        }
        finish();
    }
}
